/*
 * Extends ISpeakWordListener with access to the TextToSpeech engine.
 */
package com.ixverex.powerdictionary;

import android.speech.tts.TextToSpeech;

import com.ixverex.powerdictionary.pager.ISpeakWordListener;

public interface ISpeakProvider extends ISpeakWordListener{
	public TextToSpeech getmTts();
}
