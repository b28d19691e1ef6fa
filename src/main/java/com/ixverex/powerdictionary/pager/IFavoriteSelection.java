/*
 * Callback MainMenuFragment fires when its buttonFavorite view is clicked.
 */
package com.ixverex.powerdictionary.pager;

public interface IFavoriteSelection {
	void onFavoriteSelection();
}
