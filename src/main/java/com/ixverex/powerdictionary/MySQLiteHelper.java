/*
 * Opens vocabularies.db in the app's private database folder at version 1 and creates the history,
 * dict_order, word_group and word_group_detail tables when the file is first created.
 * cleanUpDictOrder empties dict_order by dropping and recreating it. dumpDatabase copies the whole
 * database file into DictUtil.DICT_PATH as word_groups.db. The table and column name constants are
 * shared with code that queries these tables.
 */
package com.ixverex.powerdictionary;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.googlecode.mirezo.DictUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class MySQLiteHelper extends SQLiteOpenHelper {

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
	public static final String COLUMN_LANGUAGE = "language";

	private static final String DATABASE_NAME = "vocabularies.db";
	private static final int DATABASE_VERSION = 1;

	// Database creation sql statement
	public static final String TABLE_HISTORY = "history";
	/**
	 * History rows get favorite 0 and language 0 unless the insert supplies them.
	 */
	public static final String TABLE_HISTORY_CREATE = "create table if not exists " + TABLE_HISTORY + "(" + COLUMN_ID + " integer primary key autoincrement, "
			+ COLUMN_WORD + " text not null, " + COLUMN_SEARCH_DATE + " integer," + COLUMN_IS_FAVORITE + " integer default 0,"
			+ COLUMN_LANGUAGE + " integer default 0" + ");";

	public static final String TABLE_DICT_ORDER = "dict_order";
	/**
	 * id is a plain integer primary key without autoincrement, so each row takes the id given on
	 * insert, and inserting an id that already exists raises a constraint error.
	 */
	public static final String TABLE_DICT_ORDER_CREATE = "create table if not exists " + TABLE_DICT_ORDER + "(" + COLUMN_ID
			+ " integer primary key," + COLUMN_DICT_ORDER + " integer not null," + COLUMN_DICT_CHECK + " integer not null" + ");";

	
	public static final String TABLE_WORD_GROUP = "word_group";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_DATE_CREATE = "date_create";
	public static final String COLUMN_URL = "url";
	public static final String TABLE_WORD_GROUP_CREATE = "create table if not exists " + TABLE_WORD_GROUP + "(" + COLUMN_ID
			+ " integer primary key autoincrement, " + COLUMN_TITLE + " text not null, " + COLUMN_DESCRIPTION 
			 + " text not null, " + COLUMN_DATE_CREATE + " integer, " + COLUMN_URL + " text" + ");";
	
	
	public static final String TABLE_WORD_GROUP_DETAIL = "word_group_detail";
	public static final String COLUMN_NOTE = "note";
	public static final String COLUMN_GROUP_ID = "group_id";
	public static final String TABLE_WORD_GROUP_DETAIL_CREATE = "create table if not exists " + TABLE_WORD_GROUP_DETAIL + "(" + COLUMN_ID
			+ " integer primary key autoincrement, " + COLUMN_GROUP_ID + " integer not null, " + COLUMN_WORD 
			 + " integer not null, " + COLUMN_NOTE + " integer," + COLUMN_DATE_CREATE + " integer" + ");";
	
	public static final String LIBRARY_ID = "library_id";
	public static final String LIBRARY_NAME = "library_name";
	public static final String WORD_ID = "word_id";
	
	
	//new create table
	public static final String TABLE_WORD_GROUP_ORDER  = "word_group_order";
	public static final String TABLE_WORD_GROUP_ORDER_CREATE = "create table if not exists" + TABLE_WORD_GROUP_ORDER + "(" + COLUMN_ID
			+ " integer primary key," + COLUMN_DICT_ORDER + " integer not null," + COLUMN_DICT_CHECK + " integer not null" + ");";
	

	/**
	 * Dropping and recreating loses every stored order and check flag; the database passed in must
	 * be writable.
	 */
	public void cleanUpDictOrder(SQLiteDatabase db){
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_DICT_ORDER);
		db.execSQL(TABLE_DICT_ORDER_CREATE);
	}

	/**
	 * Copies byte by byte from the fixed path of this app's database to DICT_PATH/word_groups.db.
	 * Any error is printed and the method returns normally, leaving a partial copy if it stopped
	 * part way. Both streams are closed in finally and close errors are ignored.
	 */
	public static void dumpDatabase() {
		File dataDB= new File("/data/data/com.ixverex.powerdictionary/databases/" + DATABASE_NAME);
		FileOutputStream myOutput = null;
		FileInputStream myInput = null;
		try {
			myInput = new FileInputStream (dataDB);
			
			myOutput = new FileOutputStream (DictUtil.DICT_PATH +"word_groups"+ ".db");
		
			int i = -1;
			while((i = myInput.read()) != -1) {
				myOutput.write(i);
			}
			myOutput.flush();
		} catch(Exception e)
		{
			e.printStackTrace();

		}
		finally {
			try {
				if (myOutput != null) {
					myOutput.close();
				}
				if (myInput != null) {
					myInput.close();
				}
			} catch (IOException e) {
			}
		}
		
	}
	public MySQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs only when vocabularies.db does not exist yet; the "if not exists" clauses let the
	 * statements run again without error.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(TABLE_HISTORY_CREATE);
		database.execSQL(TABLE_DICT_ORDER_CREATE);
		database.execSQL(TABLE_WORD_GROUP_CREATE);
		database.execSQL(TABLE_WORD_GROUP_DETAIL_CREATE);
	}

	/**
	 * Empty: raising DATABASE_VERSION would call this and change nothing, so an existing database
	 * keeps its old tables.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
