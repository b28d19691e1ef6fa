/*
 * Lists the device's Google accounts. A tap stores the chosen name under
 * DeviceRegistrar.ACCOUNT_NAME, starts GCM registration and closes the screen. The account has to
 * be saved first, because GCMIntentService.onRegistered calls DeviceRegistrar.registerWithServer,
 * which reads it and sends it with the new id.
 */
package com.ixverex.powerdictionary;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gcm.GCMRegistrar;
import com.ixverex.powerdictionary.chrome.DeviceRegistrar;
import com.ixverex.powerdictionary.chrome.Prefs;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick the Google account that Chrome sends documents to. The choice is kept and
 * GCM registration starts.
 */
public class SetupActivity extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Choose the account Chrome sends documents to");
		List<String> names = new ArrayList<String>();
		// With no Google account on the device the list stays empty and nothing can be chosen.
		for (Account account : AccountManager.get(this).getAccountsByType("com.google")) {
			names.add(account.name);
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// commit writes the preference synchronously, so the account is stored before registration
		// starts.
		Prefs.get(this).edit().putString(DeviceRegistrar.ACCOUNT_NAME, (String) l.getItemAtPosition(position)).commit();
		GCMRegistrar.register(getApplicationContext(), GCMIntentService.SENDER_ID);
		finish();
	}
}
