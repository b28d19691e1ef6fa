/*
 * Opens the app's private SharedPreferences file named CTP_PREFS, so every caller shares one
 * store.
 */
package com.ixverex.powerdictionary.chrome;

import android.content.Context;
import android.content.SharedPreferences;

public final class Prefs {
    public static SharedPreferences get(Context context) {
        return context.getSharedPreferences("CTP_PREFS", Context.MODE_PRIVATE);
    }
}
