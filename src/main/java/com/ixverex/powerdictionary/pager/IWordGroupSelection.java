/*
 * Callback MainMenuFragment fires when its buttonGroups view is clicked.
 */
package com.ixverex.powerdictionary.pager;

public interface IWordGroupSelection {

	void onWordGroupSelection();

}
