/*
 * Small working replacement for android-viewpagerextensions' ViewPager: the support library's
 * pager, whose page changes go to every listener set on it, through the given ViewPagerObserver;
 * it starts on its first page each time it is rebuilt.
 */
package com.astuetz.viewpager.extensions;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;

public class ViewPager extends android.support.v4.view.ViewPager {
    private final ViewPagerObserver observer = new ViewPagerObserver();

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnPageChangeListener(observer);
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        observer.addListener(listener);
    }

    /**
     * The pager is rebuilt for each word shown, so no page position is restored into it (restoring
     * one would run the fragment manager's transactions from inside its own).
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(BaseSavedState.EMPTY_STATE);
    }
}
