/*
 * Abstract FragmentPagerAdapter that adds only a constructor; subclasses still supply getItem and
 * getCount.
 */
package com.ixverex.powerdictionary.pager;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public abstract class SmartFragmentStatePagerAdapter extends
		FragmentPagerAdapter {

	public SmartFragmentStatePagerAdapter(FragmentManager fragmentManager) {
		super(fragmentManager);
	}
}
