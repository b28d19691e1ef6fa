/*
 * Callback MainMenuFragment fires when its buttonDictOrder view is clicked.
 */
package com.ixverex.powerdictionary.pager;

public interface IDictOrderSelection {
	void onDictDownloadSelection();
}
