/*
 * Single callback with no arguments and no return value.
 */
package com.ixverex.powerdictionary.pager;

public interface IShowWordGroupMenu {

	void onShow();

}
