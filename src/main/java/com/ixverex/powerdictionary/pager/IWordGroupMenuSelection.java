/*
 * Callback taking an int menu type; the constants define 1 and 2.
 */
package com.ixverex.powerdictionary.pager;

public interface IWordGroupMenuSelection {

	public static final int MENU_TYPE_MY_GROUP = 1;
	public static final int MENU_TYPE_LEARNING_GROUP = 2;

	void onMenuSelection(int type);

}
