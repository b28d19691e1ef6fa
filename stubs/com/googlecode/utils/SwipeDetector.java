/*
 * Small working replacement for the SwipeDetector helper: a touch listener that tells whether the
 * last touch was a left-to-right (LR) or right-to-left (RL) swipe of at least 100 pixels, and
 * passes the touch on.
 */
package com.googlecode.utils;

import android.view.MotionEvent;
import android.view.View;

public class SwipeDetector implements View.OnTouchListener {

    public enum Action {
        LR, RL, None
    }

    private static final int MIN_DISTANCE = 100;
    private float downX;
    private Action action = Action.None;

    public boolean swipeDetected() {
        return action != Action.None;
    }

    public Action getAction() {
        return action;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downX = event.getX();
            action = Action.None;
            break;
        case MotionEvent.ACTION_MOVE:
            float dx = event.getX() - downX;
            if (Math.abs(dx) > MIN_DISTANCE) {
                action = dx > 0 ? Action.LR : Action.RL;
            }
            break;
        }
        return false;
    }
}
