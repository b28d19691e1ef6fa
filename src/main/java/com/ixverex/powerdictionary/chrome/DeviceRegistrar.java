package com.ixverex.powerdictionary.chrome;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;
import com.ixverex.powerdictionary.GCMIntentService;
import com.ixverex.powerdictionary.util.PreferenceUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Keeps the chosen account and tells the app's server, at the "register" address under the URL
 * setting, which device registration belongs to it.
 */
public class DeviceRegistrar {
	public static final String ACCOUNT_NAME = "accountName";
	/** An older C2DM registration id, kept by earlier versions. */
	private static final String C2DM_REGISTRATION_ID = "deviceRegistrationID";

	/**
	 * True when an older C2DM registration was found: it is dropped and a GCM registration takes
	 * its place.
	 */
	public static boolean updateC2DM(Context context) {
		if (Prefs.get(context).getString(C2DM_REGISTRATION_ID, null) == null) {
			return false;
		}
		Prefs.get(context).edit().remove(C2DM_REGISTRATION_ID).commit();
		GCMRegistrar.register(context, GCMIntentService.SENDER_ID);
		return true;
	}

	public static String getAccountName(Context context) {
		return Prefs.get(context).getString(ACCOUNT_NAME, null);
	}

	/**
	 * Posts the registration id and the account on a thread of its own; the registration is marked
	 * as on the server only when the server answers 200.
	 */
	public static void registerWithServer(final Context context, final String regId) {
		final String account = getAccountName(context);
		final String address = PreferenceUtil.getURLPref() + "register";
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = connection.getOutputStream();
					out.write(("devregid=" + URLEncoder.encode(regId, "UTF-8") + "&account="
							+ URLEncoder.encode(account == null ? "" : account, "UTF-8")).getBytes("UTF-8"));
					out.close();
					boolean registered = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
					connection.disconnect();
					GCMRegistrar.setRegisteredOnServer(context, registered);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
