/*
 * Callback MainMenuFragment fires when its buttonHistory view is clicked.
 */
package com.ixverex.powerdictionary.pager;

public interface IHistorySelection {

	void onHistorySelection();
}
