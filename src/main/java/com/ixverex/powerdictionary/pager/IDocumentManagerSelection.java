/*
 * Callback MainMenuFragment fires when its buttonDocuments view is clicked.
 */
package com.ixverex.powerdictionary.pager;

public interface IDocumentManagerSelection {
	void onDocumentManagerSelection();
}
