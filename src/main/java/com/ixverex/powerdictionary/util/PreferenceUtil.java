/*
 * Reads and writes the app's language choice, ad setting and update base URL in the activity's
 * shared preferences file through the application context, so any class can call it. Each setter
 * commits synchronously. When a key is unset the defaults are ENGLISH for language, 0 for ads, and
 * a fixed base URL ending in a slash, to which callers append file names.
 */
package com.ixverex.powerdictionary.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixverex.powerdictionary.MainDictionaryActivity;

public class PreferenceUtil {
	/**
	 * Values stored under the "language" key; the pager's toggle switches between exactly these
	 * two.
	 */
	public static int ENGLISH = 0;
	public static int VIETNAMESE = 1;
	
	public static void setLanguagePref(int language) {
		SharedPreferences settings = MainDictionaryActivity.getAppContext().getSharedPreferences(MainDictionaryActivity.PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("language", language);
		editor.commit();
	}

	public static int getLanguagePref() {
		SharedPreferences settings = MainDictionaryActivity.getAppContext().getSharedPreferences(MainDictionaryActivity.PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getInt("language", ENGLISH);
	}

	public static void setAdPref(int ad) {
		SharedPreferences settings = MainDictionaryActivity.getAppContext().getSharedPreferences(MainDictionaryActivity.PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("ads", ad);
		editor.commit();
	}

	public static int getAdPref() {
		SharedPreferences settings = MainDictionaryActivity.getAppContext().getSharedPreferences(MainDictionaryActivity.PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getInt("ads", 0);
	}
	
	public static String getURLPref() {
		SharedPreferences settings = MainDictionaryActivity.getAppContext().getSharedPreferences(MainDictionaryActivity.PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getString("url", "http://updates.example/dicts/");
	}
	
	/**
	 * Called by the update task with the address from the version reply; callers append file names
	 * directly, so the stored value needs its trailing slash.
	 */
	public static void setURLPref(String url) {
		SharedPreferences settings = MainDictionaryActivity.getAppContext().getSharedPreferences(MainDictionaryActivity.PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("url", url);
		editor.commit();
	}
}
