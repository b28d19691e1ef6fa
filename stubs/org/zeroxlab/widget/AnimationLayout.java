/*
 * Small working replacement for the zeroxlab AnimationLayout: only the members the app calls. Its
 * first child is the sidebar and its second the content. Opening shows the sidebar and moves the
 * content aside by the sidebar's width; a touch on the content while open goes to the listener.
 */
package org.zeroxlab.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class AnimationLayout extends FrameLayout {

    public interface Listener {
        void onSidebarOpened();

        void onSidebarClosed();

        boolean onContentTouchedWhenOpening();
    }

    private Listener listener;
    private boolean open;

    public AnimationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getChildAt(0).setVisibility(View.GONE);
        // the content is drawn over the sidebar
        getChildAt(1).bringToFront();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void toggleSidebar() {
        if (open) {
            closeSidebar();
        } else {
            openSidebar();
        }
    }

    public void openSidebar() {
        View sidebar = getChildAt(0);
        sidebar.setVisibility(View.VISIBLE);
        getChildAt(1).setTranslationX(sidebar.getLayoutParams().width > 0 ? sidebar.getLayoutParams().width : getWidth() / 2);
        open = true;
        if (listener != null) {
            listener.onSidebarOpened();
        }
    }

    public void closeSidebar() {
        getChildAt(0).setVisibility(View.GONE);
        getChildAt(1).setTranslationX(0);
        open = false;
        if (listener != null) {
            listener.onSidebarClosed();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (open && event.getAction() == MotionEvent.ACTION_DOWN
                && event.getX() >= getChildAt(1).getTranslationX() && listener != null) {
            return listener.onContentTouchedWhenOpening();
        }
        return super.onInterceptTouchEvent(event);
    }
}
