/*
 * Small working replacement for android-viewpagerextensions' ViewPager: the support library's
 * pager, whose page changes go to every listener set on it, through the given ViewPagerObserver.
 */
package com.astuetz.viewpager.extensions;

import android.content.Context;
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
}
