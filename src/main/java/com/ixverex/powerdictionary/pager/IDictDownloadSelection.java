/*
 * Callback MainMenuFragment fires when its buttonDownload view is clicked.
 */
package com.ixverex.powerdictionary.pager;

public interface IDictDownloadSelection {
	void onDictDownloadSelection();
}
