/*
 * Builds swipe tab buttons titled with the upper-cased dictionary names stored by updateDicts.
 */
package com.ixverex.powerdictionary.pager;

import android.view.LayoutInflater;
import android.view.View;

import com.astuetz.viewpager.extensions.SwipeyTabButton;
import com.astuetz.viewpager.extensions.TabsAdapter;
import com.googlecode.mirezo.StarDict;
import com.ixverex.powerdictionary.R;

import java.util.List;

public class SwipeyTabsAdapter implements TabsAdapter {

	private String[] mTitles;
	private LayoutInflater mInflater;
	
	public SwipeyTabsAdapter(LayoutInflater inflater) {
		mInflater = inflater;
	}

	@Override
	public View getView(int pos) {
		// A new tab is inflated on each call, and a position past the title array gets an untitled
		// tab. getView needs updateDicts to have run first, since mTitles starts null.
		SwipeyTabButton tab = (SwipeyTabButton) mInflater.inflate(R.layout.tab_swipey, null);

		if (pos < mTitles.length) { // Just to be safe :-)
			tab.setText(mTitles[pos]);
		}

		return tab;
	}

	public void updateDicts(List<StarDict> dicts) {
		mTitles = new String[dicts.size()];
		int i = 0;
		for (StarDict dict : dicts) {
			// Titles follow the list's order, so a tab position matches the dicts index.
			mTitles[i] = dict.getDictInfo().getName().toUpperCase();
			i++;
		}
		
	}

}
