/*
 * Small working replacement for the StaggeredGridView library: only the members the app calls.
 * It scrolls vertically and lays the adapter's items out in columns (numColumns, from the given
 * library R), each item going to the shortest column; tapping an item calls the item click
 * listener with its position.
 */
package com.selretro.library.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;

import com.selretro.library.R;

public class StaggeredGridView extends ScrollView {

    public interface OnItemClickListener {
        void onItemClick(StaggeredGridView parent, View view, int position, long id);
    }

    private final LinearLayout columns;
    private int numColumns = 2;
    private int itemMargin;
    private ListAdapter adapter;
    private OnItemClickListener onItemClickListener;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }
    };

    public StaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StaggeredGridView);
        numColumns = Math.max(1, a.getInteger(R.styleable.StaggeredGridView_numColumns, numColumns));
        a.recycle();
        columns = new LinearLayout(context);
        columns.setOrientation(LinearLayout.HORIZONTAL);
        addView(columns, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setItemMargin(int margin) {
        itemMargin = margin;
        populate();
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        populate();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    private void populate() {
        columns.removeAllViews();
        if (adapter == null) {
            return;
        }
        int[] heights = new int[numColumns];
        LinearLayout[] column = new LinearLayout[numColumns];
        for (int c = 0; c < numColumns; c++) {
            column[c] = new LinearLayout(getContext());
            column[c].setOrientation(LinearLayout.VERTICAL);
            columns.addView(column[c], new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        int width = getWidth() > 0 ? getWidth() / numColumns : 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            int shortest = 0;
            for (int c = 1; c < numColumns; c++) {
                if (heights[c] < heights[shortest]) {
                    shortest = c;
                }
            }
            final int position = i;
            final View item = adapter.getView(i, null, column[shortest]);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(StaggeredGridView.this, item, position, adapter.getItemId(position));
                    }
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(itemMargin / 2, itemMargin / 2, itemMargin / 2, itemMargin / 2);
            column[shortest].addView(item, params);
            item.measure(MeasureSpec.makeMeasureSpec(width, width > 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            heights[shortest] += item.getMeasuredHeight() + itemMargin;
        }
    }
}
