/*
 * Small working replacement for android-viewpagerextensions' tab adapter: gives the tab view
 * for each page.
 */
package com.astuetz.viewpager.extensions;

import android.view.View;

public interface TabsAdapter {
    View getView(int position);
}
