/*
 * Opens word_groups.db in a powerdict folder on external storage instead of the app's private
 * database folder. The constructor passes a ContextWrapper whose openOrCreateDatabase redirects to
 * that file, and getWritableDatabase is overridden to open the same file directly. Neither
 * onCreate nor onUpgrade does anything, so this helper creates no tables and relies on whatever
 * schema the file already has.
 */
package com.ixverex.powerdictionary;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;

public class MySQLiteUpdateHelper extends SQLiteOpenHelper {

	public static final String TABLE_VOCABULARIES = "vocabularies";
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_DESCRIPTION = "description";

	public static final String COLUMN_WORD = "word";
	public static final String COLUMN_MEANING = "meaning";
	public static final String COLUMN_ADD_DATE = "add_date";
	public static final String COLUMN_SEARCH_DATE = "search_date";
	public static final String COLUMN_IS_FAVORITE = "favorite";
	public static final String COLUMN_DICT_ORDER = "d_order";
	public static final String COLUMN_DICT_CHECK = "d_check";
	/**
	 * Resolved once when the class loads, so the external storage directory is read only at that
	 * moment.
	 */
	private static final String UPDATE_DATABASE_PATH = Environment.getExternalStorageDirectory() + "/powerdict";
	
	private static final String DATABASE_NAME = "word_groups.db";

	private static final int DATABASE_VERSION = 1;

	// Database creation sql statement
	public static final String TABLE_HISTORY = "history";
	/**
	 * Unlike MySQLiteHelper's history table, this one has no language column; likewise word_group
	 * here lacks url while word_group_detail has it, the reverse of MySQLiteHelper.
	 */
	public static final String TABLE_HISTORY_CREATE = "create table if not exists " + TABLE_HISTORY + "(" + COLUMN_ID + " integer primary key autoincrement, "
			+ COLUMN_WORD + " text not null, " + COLUMN_SEARCH_DATE + " integer," + COLUMN_IS_FAVORITE + " integer default 0" + ");";

	public static final String TABLE_DICT_ORDER = "dict_order";

	
	public static final String TABLE_WORD_GROUP = "word_group";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_DATE_CREATE = "date_create";
	public static final String COLUMN_URL = "url";
	public static final String TABLE_WORD_GROUP_CREATE = "create table if not exists " + TABLE_WORD_GROUP + "(" + COLUMN_ID
			+ " integer primary key autoincrement, " + COLUMN_TITLE + " text not null, " + COLUMN_DESCRIPTION 
			 + " text not null, " + COLUMN_DATE_CREATE + " integer" + ");";
	
	
	public static final String TABLE_WORD_GROUP_DETAIL = "word_group_detail";
	public static final String COLUMN_NOTE = "note";
	public static final String COLUMN_GROUP_ID = "group_id";
	public static final String TABLE_WORD_GROUP_DETAIL_CREATE = "create table if not exists " + TABLE_WORD_GROUP_DETAIL + "(" + COLUMN_ID
			+ " integer primary key autoincrement, " + COLUMN_GROUP_ID + " integer not null, " + COLUMN_WORD 
			 + " integer not null, " + COLUMN_NOTE + " integer," + COLUMN_DATE_CREATE + " integer, " + COLUMN_URL + " text" + ");";
	
	public static final String LIBRARY_ID = "library_id";
	public static final String LIBRARY_NAME = "library_name";
	public static final String WORD_ID = "word_id";
	
	
	//new create table
	public static final String TABLE_WORD_GROUP_ORDER  = "word_group_order";
	public static final String TABLE_WORD_GROUP_ORDER_CREATE = "create table if not exists" + TABLE_WORD_GROUP_ORDER + "(" + COLUMN_ID
			+ " integer primary key," + COLUMN_DICT_ORDER + " integer not null," + COLUMN_DICT_CHECK + " integer not null" + ");";
	

	public MySQLiteUpdateHelper(final Context context) {
		// the database lives on external storage instead of the app's private folder
		super(new ContextWrapper(context) {
			@Override
			public SQLiteDatabase openOrCreateDatabase(String name,
					int mode, SQLiteDatabase.CursorFactory factory) {
				// The name, mode and factory arguments are ignored, so every open through this
				// context goes to the external file after its folder is created.
				File pathFile = new File(UPDATE_DATABASE_PATH);
				if(!pathFile.exists()){
					pathFile.mkdirs();
				}
				return SQLiteDatabase.openDatabase(UPDATE_DATABASE_PATH + "/" + DATABASE_NAME, null, SQLiteDatabase.CREATE_IF_NECESSARY);
			}
		}, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	

	/**
	 * Replaces SQLiteOpenHelper's version, which keeps one cached database and runs
	 * onCreate/onUpgrade; each call here opens and returns a new connection, which the caller has
	 * to close.
	 */
	@Override
	public SQLiteDatabase getWritableDatabase(){
		File pathFile = new File(UPDATE_DATABASE_PATH);
		if(!pathFile.exists()){
			pathFile.mkdirs();
		}
		return SQLiteDatabase.openDatabase(UPDATE_DATABASE_PATH + "/" + DATABASE_NAME, null, SQLiteDatabase.CREATE_IF_NECESSARY);
	}

}
