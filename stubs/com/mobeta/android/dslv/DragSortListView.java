/*
 * Small working replacement for the DragSortListView library: only the members the app calls.
 * A row pressed and dragged onto another row is dropped there (DropListener.drop(from, to)); a
 * row flung sideways by more than half the list's width is removed (RemoveListener.remove).
 * moveCheckState and removeCheckState keep the list's checked rows with their items.
 */
package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.widget.ListView;

public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    private DropListener dropListener;
    private RemoveListener removeListener;
    private int dragFrom = INVALID_POSITION;
    private float downX;
    private float downY;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setRemoveListener(RemoveListener listener) {
        removeListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dragFrom = pointToPosition((int) event.getX(), (int) event.getY());
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && dragFrom != INVALID_POSITION) {
            // a move of more than half a row's height or a quarter of the width starts a drag or a
            // removal
            int rowHeight = getChildCount() > 0 ? getChildAt(0).getHeight() : 0;
            return Math.abs(event.getY() - downY) > rowHeight / 2f || Math.abs(event.getX() - downX) > getWidth() / 4f;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragFrom != INVALID_POSITION && event.getAction() == MotionEvent.ACTION_UP) {
            int from = dragFrom;
            dragFrom = INVALID_POSITION;
            float dx = event.getX() - downX;
            if (Math.abs(dx) > getWidth() / 2f && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                if (removeListener != null) {
                    removeListener.remove(from);
                }
                return true;
            }
            int to = pointToPosition((int) downX, (int) event.getY());
            if (to != INVALID_POSITION && to != from) {
                if (dropListener != null) {
                    dropListener.drop(from, to);
                }
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /** The check state of row from moves to row to; the rows between shift by one. */
    public void moveCheckState(int from, int to) {
        SparseBooleanArray checked = getCheckedItemPositions();
        if (checked == null) {
            return;
        }
        boolean moving = checked.get(from);
        int step = from < to ? 1 : -1;
        for (int i = from; i != to; i += step) {
            setItemChecked(i, checked.get(i + step));
        }
        setItemChecked(to, moving);
    }

    /** Row which loses its check state; the rows below it move up by one. */
    public void removeCheckState(int which) {
        SparseBooleanArray checked = getCheckedItemPositions();
        if (checked == null) {
            return;
        }
        int count = getCount() + 1;
        for (int i = which; i < count - 1; i++) {
            setItemChecked(i, checked.get(i + 1));
        }
        setItemChecked(count - 1, false);
    }
}
