/*
 * Small working replacement for android-viewpagerextensions' SwipeyTabsView: a row of tabs, one
 * per page of the pager, from the TabsAdapter. Tapping a tab selects its page, and the tab of the
 * page shown is the selected one as the pager moves.
 */
package com.astuetz.viewpager.extensions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class SwipeyTabsView extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    private final LinearLayout tabs;
    private ViewPager pager;
    private TabsAdapter adapter;

    public SwipeyTabsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tabs = new LinearLayout(context);
        addView(tabs);
    }

    public void setViewPager(ViewPager pager) {
        if (this.pager != pager) {
            this.pager = pager;
            pager.setOnPageChangeListener(this);
        }
    }

    public void setAdapter(TabsAdapter adapter) {
        this.adapter = adapter;
    }

    public void notifyDatasetChanged() {
        tabs.removeAllViews();
        if (pager == null || adapter == null || pager.getAdapter() == null) {
            return;
        }
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            final int position = i;
            View tab = adapter.getView(i);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            tabs.addView(tab);
        }
        onPageSelected(pager.getCurrentItem());
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
