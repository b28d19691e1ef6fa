/*
 * Callback that receives a chosen word group with a request code, NEW_GROUP (1) or EDIT_GROUP (2).
 */
package com.ixverex.powerdictionary.pager;

import com.ixverex.powerdictionary.model.WordGroup;

public interface WordGroupSelectionListener{
	public static int NEW_GROUP=1;
	public static int EDIT_GROUP=NEW_GROUP+1;
	void onWordGroupSelect(WordGroup group, int requestCode);
}
