/*
 * Static helpers that show or hide the activity's ad banner while adjusting the bottom margin of
 * its fragment container, check network connectivity, and close streams quietly. The ad methods
 * read the activity's static banner and fragmentContainer fields, and they do nothing while banner
 * is null. Closing failures are printed and never rethrown.
 */
package com.ixverex.powerdictionary.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.ixverex.powerdictionary.MainDictionaryActivity;

import java.io.Closeable;
import java.io.IOException;

public class CommonUtil {

	public static void hideAdvertising() {
        // Runs only when the banner exists and has zero height; the container's margins are then
        // reset to zero so it extends to the bottom.
        if (MainDictionaryActivity.banner != null && MainDictionaryActivity.banner.getHeight() == 0) {
            MainDictionaryActivity.banner.hideBanner();

            RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams)MainDictionaryActivity.fragmentContainer.getLayoutParams();
            layoutparams.setMargins(0, 0, 0, 0);
        }
	}

	public static void showAdvertising(Context context) {
        // Runs only when the banner has a positive height and both static fields are set.
        if (MainDictionaryActivity.banner != null && MainDictionaryActivity.fragmentContainer != null && MainDictionaryActivity.banner.getHeight() > 0) {
            RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams)MainDictionaryActivity.fragmentContainer.getLayoutParams();
            // Converts 50dp to pixels for the screen density, for example 75 px at density 1.5, to
            // reserve room below the container for the banner.
            int px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50F, context.getResources().getDisplayMetrics());
            layoutparams.setMargins(0, 0, 0, px);
            MainDictionaryActivity.banner.showBanner();
        }		
	}

	/**
	 * True while mobile data or Wi-Fi is connected or connecting. A missing ConnectivityManager, or
	 * a device without a mobile or Wi-Fi network type, counts as off.
	 */
	public static boolean isOnline(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return (mobile != null && mobile.isConnectedOrConnecting()) || (wifi != null && wifi.isConnectedOrConnecting());
	}

	/**
	 * Closes a stream that may be null; a failure to close is only printed.
	 */
	public static void close(Closeable stream) {
		try {
			if (stream != null) {
				stream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
