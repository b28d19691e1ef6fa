package com.ixverex.powerdictionary;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.ixverex.powerdictionary.chrome.DeviceRegistrar;
import com.ixverex.powerdictionary.chrome.HistoryDatabase;

/**
 * The app's GCM service: a new registration goes to the app's server, and a document sent from
 * Chrome (extras url, title and sel, the text) is stored and shown.
 */
public class GCMIntentService extends GCMBaseIntentService {
	/** The GCM project that Chrome's messages come from. */
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	public GCMIntentService() {
		super(SENDER_ID);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		DeviceRegistrar.registerWithServer(context, registrationId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		String url = intent.getStringExtra("url");
		HistoryDatabase.get(context).insertChromeDoc(url, intent.getStringExtra("title"), intent.getStringExtra("sel"));
		Intent processed = new Intent(MainDictionaryActivity.ResponseReceiver.ACTION_RESP);
		processed.setPackage(context.getPackageName());
		processed.putExtra("url", url);
		context.sendBroadcast(processed);
	}
}
