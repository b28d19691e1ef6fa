/*
 * Single callback that receives the WordGroup being edited.
 */
package com.ixverex.powerdictionary.pager;

import com.ixverex.powerdictionary.model.WordGroup;

public interface IWordGroupEdit {

	void onWordGroupEditing(WordGroup edittingGroup);

}
