/*
 * Small working replacement for android-viewpagerextensions' tab button: a button whose selected
 * state marks the current page.
 */
package com.astuetz.viewpager.extensions;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class SwipeyTabButton extends Button {
    public SwipeyTabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
