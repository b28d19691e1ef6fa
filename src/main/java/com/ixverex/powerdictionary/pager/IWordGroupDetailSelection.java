/*
 * Callback that receives a WordGroup plus a boolean edit-mode flag.
 */
package com.ixverex.powerdictionary.pager;

import com.ixverex.powerdictionary.model.WordGroup;

public interface IWordGroupDetailSelection {

	void onWordGroupSelection(WordGroup wordGroup, boolean editMode);
	
}
