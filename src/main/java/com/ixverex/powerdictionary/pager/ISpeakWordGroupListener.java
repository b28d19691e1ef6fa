/*
 * Single callback that receives one WordGroup and returns nothing.
 */
package com.ixverex.powerdictionary.pager;

import com.ixverex.powerdictionary.model.WordGroup;

public interface ISpeakWordGroupListener {
	void onSpeak(WordGroup wordGroup);
}
