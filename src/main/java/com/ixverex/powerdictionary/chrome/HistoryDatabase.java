/*
 * Stores the documents received from Chrome in the SQLite table docs and reads them back as
 * ChromeDocument objects. Each method opens the database and closes it before returning, because
 * get creates a new helper on every call.
 */
package com.ixverex.powerdictionary.chrome;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The documents received from Chrome, stored on the device in chrome_docs.db, newest first.
 */
public class HistoryDatabase extends SQLiteOpenHelper {
	public static HistoryDatabase get(Context context) {
		// Uses the application context, so a helper kept by a caller doesn't hold on to an
		// activity.
		return new HistoryDatabase(context.getApplicationContext());
	}

	private HistoryDatabase(Context context) {
		super(context, "chrome_docs.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table docs (id integer primary key autoincrement, url text, title text, content text, date integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void insertChromeDoc(String url, String title, String content) {
		ContentValues values = new ContentValues();
		values.put("url", url);
		values.put("title", title);
		values.put("content", content);
		// The receive time is written, but the list below is ordered by id.
		values.put("date", System.currentTimeMillis());
		getWritableDatabase().insert("docs", null, values);
		close();
	}

	public List<ChromeDocument> lookupChomeDocs() {
		List<ChromeDocument> docs = new ArrayList<ChromeDocument>();
		Cursor cursor = getReadableDatabase().query("docs", new String[] { "url", "title", "content" }, null, null,
				null, null, "id desc");
		while (cursor.moveToNext()) {
			docs.add(new ChromeDocument(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
		}
		cursor.close();
		// Closes the database only after the cursor has been read and closed.
		close();
		return docs;
	}
}
