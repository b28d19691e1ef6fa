package com.ixverex.powerdictionary.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.actionbarsherlock.internal.widget.IcsSpinner;

/**
 * ActionBarSherlock's spinner, usable in the app's own layouts.
 */
public class MyIcsSpinner extends IcsSpinner {
	public MyIcsSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
