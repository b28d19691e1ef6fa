/*
 * Single callback that receives one word string and returns nothing.
 */
package com.ixverex.powerdictionary.pager;

public interface ISpeakWordListener {
	void onSpeak(String word);
}
