/*
 * Callback for a word chosen in the pager; it receives the event along with its source.
 */
package com.ixverex.powerdictionary.pager;

public interface WordSelectionListener {

	public void onWordSelect(WordSelectionEvent e);
}
