/*
 * Fans out ViewPager page-change callbacks: an instance passes each scroll-state, scroll and
 * selection event unchanged to every listener added through addListener, in the order they were
 * added.
 */
package com.astuetz.viewpager.extensions;

import android.support.v4.view.ViewPager.OnPageChangeListener;

import java.util.ArrayList;

public class ViewPagerObserver implements OnPageChangeListener {

	private static final String TAG = "com.astuetz.viewpager.extensions";

	/**
	 * Listeners are never removed and duplicates are kept, so one added twice gets each event
	 * twice; adding a listener from inside a callback throws ConcurrentModificationException.
	 */
	private ArrayList<OnPageChangeListener> mListeners = new ArrayList<OnPageChangeListener>();

	public ViewPagerObserver() {
		super();
	}

	public void addListener(OnPageChangeListener l) {
		mListeners.add(l);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		for (OnPageChangeListener l : mListeners) {
			l.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		for (OnPageChangeListener l : mListeners) {
			l.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		for (OnPageChangeListener l : mListeners) {
			l.onPageSelected(position);
		}
	}
}
