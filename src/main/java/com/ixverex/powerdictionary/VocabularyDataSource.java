/*
 * Stores and reads a dictionary app's SQLite data: looked-up word history with favorite marks, a
 * vocabulary table, per-dictionary display order and enabled flags, and user word groups holding
 * history words. One shared database handle serves every query; some methods open and close it
 * themselves, while the others expect the caller to have called open() first. Methods that change
 * history raise two static refresh flags so other code can tell its lists are stale. Word groups
 * are built by reading group rows, then their detail rows, then the history row each detail points
 * to.
 */
package com.ixverex.powerdictionary;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ixverex.powerdictionary.model.WordGroup;
import com.ixverex.powerdictionary.model.WordGroupDetail;
import com.ixverex.powerdictionary.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class VocabularyDataSource {

	private SQLiteDatabase database;

	private MySQLiteHelper dbHelper;
	
	/**
	 * Set to true after any change to the history table; nothing in this class ever sets them back
	 * to false.
	 */
	public static boolean refreshFavorite = true;
	public static boolean refreshHistory = true;

	/**
	 * Column order in these arrays fixes the indexes the cursorTo* mappers read, so reordering one
	 * means changing its mapper too.
	 */
	private String[] allColumns = { "id", "word", "meaning" };
	private String[] allWordHistoryColumns = {"id", "word", "search_date", "favorite", "language"};
	private String[] allDictOrderColumns = {"id", "d_order", "d_check"};
	private String[] allWordGroupColumns = {"id", "title", "description", "date_create", "url"};
	private String[] allWordGroupDetailColumns = {"id", "group_id", "word", "note", "date_create"};


	/**
	 * Only builds the helper; no database is available until open() is called.
	 */
	public VocabularyDataSource(Context context) {
		dbHelper = new MySQLiteHelper(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
		// schema upgrade is run on every open
		dbHelper.onUpgrade(database, 1, 2);
	}
	
	/**
	 * Opens and closes the connection itself, so calling it between a caller's open() and later
	 * queries leaves the handle closed.
	 */
	public void cleanUpDictOrder(){
		open();
		dbHelper.cleanUpDictOrder(database);
		close();
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Looks the word up first, so each word has at most one history row. An existing row comes
	 * back unchanged: its search date is not refreshed and the refresh flags are not touched.
	 */
	public HistoryWord createWordHistory(String word) {
		// check if existed
		Cursor cursor = database.query("history", allWordHistoryColumns, "word = ?", new String[] { String.valueOf(word) }, null, null, null);
		boolean isAdded = true;
		cursor.moveToFirst();
		// A fresh cursor over zero rows reports isAfterLast() even after moveToFirst(), which
		// marks the word as new.
		if (cursor.isAfterLast()) {
			isAdded = false;
		}
		// return if added else insert
		if (isAdded) {
			HistoryWord newVoca = cursorToHistoryWord(cursor);
			cursor.close();

			return newVoca;
		} else {
			cursor.close();
			ContentValues values = new ContentValues();
			values.put("word", word);
			// Stored as epoch milliseconds; getAllWordHistories sorts on this value.
			values.put("search_date", Calendar.getInstance().getTimeInMillis());
			values.put("language", PreferenceUtil.getLanguagePref());
			long insertId = database.insert("history", null, values);

			// Reads the row back by its generated id, so the returned object carries the id and
			// the default favorite value assigned by the table.
			cursor = database.query("history", allWordHistoryColumns, "id = " + insertId, null, null, null, null);
			cursor.moveToFirst();
			HistoryWord newVoca = cursorToHistoryWord(cursor);
			cursor.close();
			refreshFavorite = true;
			refreshHistory = true;
			return newVoca;
		}

	}
	
	/**
	 * Applies to every history row with that word; since createWordHistory keeps words unique,
	 * this is normally one row.
	 */
	public void updateFavorite(String word, boolean isFavorite){
		ContentValues cv = new ContentValues();
		cv.put("favorite", isFavorite ? 1 : 0);
		database.update("history", cv, "word = ?", new String[] { String.valueOf(word) });
		refreshFavorite = true;
		refreshHistory = true;
	}

	/**
	 * Group detail rows store the history id in their word column, so they are removed first,
	 * leaving no group entry pointing at a missing word.
	 */
	public void deleteWordHistory(HistoryWord voca) {
		long id = voca.getId();
		open();
		database.delete("word_group_detail", "word = " + id, null);
		database.delete("history", "id = " + id, null);
		close();
		refreshFavorite = true;
		refreshHistory = true;
	}

	public VocabularyRecord createVoca(String word, String meaning) {
		ContentValues values = new ContentValues();
		values.put("word", word);
		values.put("meaning", meaning);
		long insertId = database.insert("vocabularies", null, values);

		Cursor cursor = database.query("vocabularies", allColumns, "id = " + insertId, null, null, null, null);
		cursor.moveToFirst();
		VocabularyRecord newVoca = cursorToVoca(cursor);
		cursor.close();
		return newVoca;
	}

	public void deleteVoca(VocabularyRecord voca) {
		long id = voca.getId();
		database.delete("vocabularies", "id = " + id, null);
	}
	
	/**
	 * Removes the group's detail rows before the group itself, so no detail is left orphaned.
	 */
	public void deleteWordGroup(WordGroup group){
		long id = group.getId();
		open();
		database.delete("word_group_detail", "group_id = " + id, null);
		database.delete("word_group", "id = " + id, null);
		close();
	}
	
	public void updateWordGroupTitle(WordGroup wordGroup){
		open();
		ContentValues cv = new ContentValues();
		cv.put("title", wordGroup.getTitle());
		database.update("word_group", cv, "id="+wordGroup.getId(), null);
		close();
	}
	
	public void deleteWordGroupDetail(WordGroupDetail word){
		open();
		// Both the history id and the group id must match, so the same word in other groups stays.
		database.delete("word_group_detail", "word = " + word.getId() + " and group_id=" + word.getGroupId(), null);
		close();
	}

	/**
	 * Newest lookups come first because of the descending search_date sort; an empty table gives
	 * an empty list, never null.
	 */
	public List<HistoryWord> getAllWordHistories() {
		List<HistoryWord> vocas = new ArrayList<HistoryWord>();

		Cursor cursor = database.query("history", allWordHistoryColumns, null, null, null, null, "search_date DESC");

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			HistoryWord voca = cursorToHistoryWord(cursor);
			vocas.add(voca);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return vocas;
	}
	
	public List<HistoryWord> getAllFavoriteWords() {
		List<HistoryWord> vocas = new ArrayList<HistoryWord>();

		Cursor cursor = database.query("history", allWordHistoryColumns, "favorite= 1", null, null, null, "search_date DESC");
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			HistoryWord voca = cursorToHistoryWord(cursor);
			vocas.add(voca);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return vocas;
	}

	public List<VocabularyRecord> getAllVocas() {
		List<VocabularyRecord> vocas = new ArrayList<VocabularyRecord>();

		Cursor cursor = database.query("vocabularies", allColumns, null, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			VocabularyRecord voca = cursorToVoca(cursor);
			vocas.add(voca);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return vocas;
	}
	
	/**
	 * Returns null when no row has this id.
	 */
	public VocabularyRecord getVocaById(long id){
		
		Cursor cursor = database.query("vocabularies", allColumns, "id=" + id, null, null, null, null);
		
		cursor.moveToFirst();
		VocabularyRecord result = null;
		if(!cursor.isAfterLast()){
			result = cursorToVoca(cursor);
		}
		cursor.close();
		return result;
	}
	
	public HistoryWord getHistoryWordById(long id){
		Cursor cursor = database.query("history", allWordHistoryColumns, "id=" + id, null, null, null, null);
		
		cursor.moveToFirst();
		HistoryWord result = null;
		if(!cursor.isAfterLast()){
			result = cursorToHistoryWord(cursor);
		}
		cursor.close();
		return result;
	}
	
	/**
	 * Searches detail rows of every group, not one group. There is no moveToFirst(): a fresh
	 * cursor sits before the first row, so isAfterLast() is true only when there are zero rows,
	 * giving false; any match gives true.
	 */
	public boolean checkWordGroupItemExist(long id){
		Cursor cursor = database.query("word_group_detail", allWordGroupDetailColumns, "word=" + id, null, null, null, null);
		boolean result = !cursor.isAfterLast();
		cursor.close();
		return result;
	}

	private HistoryWord cursorToHistoryWord(Cursor cursor) {
		HistoryWord voca = new HistoryWord();
		voca.setId(cursor.getLong(0));
		voca.setWord(cursor.getString(1));
		voca.setTime(cursor.getLong(2));
		// Any stored value other than 1, including 0, reads as not favorite.
		voca.setFavorite(cursor.getLong(3) == 1);
		voca.setLanguage((int) cursor.getLong(4));
		return voca;
	}

	private VocabularyRecord cursorToVoca(Cursor cursor) {
		VocabularyRecord voca = new VocabularyRecord();
		voca.setId(cursor.getLong(0));
		voca.setWord(cursor.getString(1));
		voca.setMeaning(cursor.getString(2));
		return voca;
	}
	
	/**
	 * Deleting first replaces any old row for this dictionary, so each dictionary id has at most
	 * one order row; a new row always starts checked.
	 */
	public void createDictOrder(int dictId, int orderId){
		database.delete("dict_order", "id=" + dictId, null);
		ContentValues values = new ContentValues();
		values.put("id", dictId);
		values.put("d_order", orderId);
		values.put("d_check", 1);
		
		database.insert("dict_order", null, values);
	}
	
	/**
	 * The new row's order is the row count taken before createDictOrder deletes anything, e.g.
	 * three rows with orders 0, 1, 2 give the new dictionary order 3.
	 */
	public void createNewDictOrder(int dictId){
		Cursor cursor = database.query("dict_order", allDictOrderColumns, null, null, null, null, null);
		int orderId = cursor.getCount();
		cursor.close();
		createDictOrder(dictId, orderId);
	}
	
	/**
	 * Swaps this dictionary with the one ordered just above it; e.g. order 3 becomes 2 and the
	 * dictionary at 2 becomes 3. At order 0 nothing changes. The id must already have an order
	 * row, since the result of getDictOrder is used without a null check.
	 */
	public void moveDictUp(int dictId){
		DictOrder dictOder1 = getDictOrder(dictId);
		if(dictOder1.getOrder()-1 >= 0){
			Cursor cursor = database.query("dict_order", allDictOrderColumns, "d_order=" + (dictOder1.getOrder()-1), null, null, null, null);
			cursor.moveToFirst();
			DictOrder dictOder2 = cursorToDictOrder(cursor);
			cursor.close();
			String whereClause = "id="+dictOder1.getId();
			ContentValues valuesToUpdate = new ContentValues();
			valuesToUpdate.put("d_order", dictOder1.getOrder()-1);
			database.update("dict_order", valuesToUpdate, whereClause, null);
			
			whereClause = "id="+dictOder2.getId();
			valuesToUpdate = new ContentValues();
			// Uses the order held in memory from before the first update, so the neighbour takes
			// the moved dictionary's old slot.
			valuesToUpdate.put("d_order", dictOder1.getOrder());
			database.update("dict_order", valuesToUpdate, whereClause, null);
		}
	}
	
	/**
	 * Both ids must have order rows; the orders are read up front, so the second update still sees
	 * the first dictionary's original order.
	 */
	public void swapDict(int dictId1, int dictId2){
		
		DictOrder dictOder1 = getDictOrder(dictId1);
		DictOrder dictOder2 = getDictOrder(dictId2);
		
		
		String whereClause = "id="+dictOder1.getId();
		ContentValues valuesToUpdate = new ContentValues();
		valuesToUpdate.put("d_order", dictOder2.getOrder());
		database.update("dict_order", valuesToUpdate, whereClause, null);
		
		whereClause = "id="+dictOder2.getId();
		valuesToUpdate = new ContentValues();
		valuesToUpdate.put("d_order", dictOder1.getOrder());
		database.update("dict_order", valuesToUpdate, whereClause, null);
	}
	
	public void checkDict(int dictId){
		DictOrder dictOder = getDictOrder(dictId);
		String whereClause = "id="+dictOder.getId();
		ContentValues valuesToUpdate = new ContentValues();
		// Toggles the flag: a checked dictionary is stored as 0, an unchecked one as 1.
		valuesToUpdate.put("d_check", dictOder.isCheck()?0:1);
		database.update("dict_order", valuesToUpdate, whereClause, null);
	}
	
	/**
	 * Returns null when the dictionary has no order row.
	 */
	public DictOrder getDictOrder(int dictId){
		DictOrder result = null;
		Cursor cursor = database.query("dict_order", allDictOrderColumns, "id=" + dictId, null, null, null, null);
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			result = cursorToDictOrder(cursor);
		}
		cursor.close();
		return result;
	}
	
	/**
	 * No ORDER BY is given, so rows come in the database's own order, not sorted by d_order.
	 */
	public List<DictOrder> getAllDictOrder(){
		List<DictOrder> dictOrders = new ArrayList<DictOrder>();
		Cursor cursor = database.query("dict_order", allDictOrderColumns, null, null, null, null, null);
		cursor.moveToFirst();
		
		while (!cursor.isAfterLast()) {
			DictOrder dictOrder = cursorToDictOrder(cursor);
			dictOrders.add(dictOrder);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return dictOrders;
	}
	
	private DictOrder cursorToDictOrder(Cursor cursor){
		DictOrder dictOrder = new DictOrder();
		dictOrder.setId(cursor.getInt(0));
		dictOrder.setOrder(cursor.getInt(1));
		dictOrder.setCheck(cursor.getInt(2));
		return dictOrder;
	}
	
	
	/**
	 * Returns the id that SQLite assigns to the new row, or -1 if the insert fails.
	 */
	public long insertWordGroup(String title, String des){
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("description", des);
		values.put("date_create", Calendar.getInstance().getTimeInMillis());
		return database.insert("word_group", null, values);
	}
	
	public List<WordGroup> getAllWordGroup(String query){
		List<WordGroup> groups = new ArrayList<WordGroup>();
		// Substring match on the title; an empty query matches every non-null title, and a null
		// query becomes the literal text null through string concatenation.
		Cursor cursor = database.query("word_group", allWordGroupColumns, "title like ?", new String[] { "%" + query + "%" }, null, null, null);
		cursor.moveToFirst();
		
		while (!cursor.isAfterLast()) {
			WordGroup group = cursorToWordGroup(cursor);
			// Each group costs one more query for its details plus one per word, so large groups
			// make this slow.
			fetchWordList(group);
			groups.add(group);
			cursor.moveToNext();
		}
		cursor.close();
		return groups;
	}
	
	public List<WordGroup> getAllWordGroup(){
		List<WordGroup> groups = new ArrayList<WordGroup>();
		Cursor cursor = database.query("word_group", allWordGroupColumns, null, null, null, null, null);
		cursor.moveToFirst();
		
		while (!cursor.isAfterLast()) {
			WordGroup group = cursorToWordGroup(cursor);
			fetchWordList(group);
			groups.add(group);
			cursor.moveToNext();
		}
		cursor.close();
		return groups;
	}
	
	/**
	 * The date_create and url columns are selected but not mapped here.
	 */
	private WordGroup cursorToWordGroup(Cursor cursor){
		WordGroup group = new WordGroup();
		group.setId(cursor.getInt(0));
		group.setTitle(cursor.getString(1));
		group.setDescription(cursor.getString(2));
		
		return group;
	}
	
	/**
	 * Column 2 is the history id, 3 the note and 4 the creation time. The nested lookup runs while
	 * the caller's cursor is still open and gives a null word if the history row is gone.
	 */
	private WordGroupDetail cursorToWordGroupDetail(Cursor cursor, long groupId){
		int wordId = cursor.getInt(2);
		HistoryWord historyWord = getHistoryWordById(wordId);
		WordGroupDetail detail = new WordGroupDetail(historyWord, groupId);
		detail.setCreateTime(cursor.getLong(4));
		detail.setNote(cursor.getString(3));
		
		return detail;
	}
	
	/**
	 * Replaces the group's word list with its detail rows, newest first.
	 */
	public void fetchWordList(WordGroup group){
		List<WordGroupDetail> vocas = new ArrayList<WordGroupDetail>();
		Cursor cursor = database.query("word_group_detail", allWordGroupDetailColumns, "group_id=" + group.getId(), null, null, null, "date_create DESC");
		cursor.moveToFirst();
		
		while (!cursor.isAfterLast()) {
			WordGroupDetail voca = cursorToWordGroupDetail(cursor, group.getId());
			voca.setGroupId(group.getId());
			vocas.add(voca);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		group.setWords(vocas);
	}
	
	/**
	 * With needCheck set, a word already in any group is skipped and false is returned; otherwise
	 * a detail row is inserted and true is returned without checking the insert's result.
	 */
	public boolean insertWordToGroup(long group, long word, String note, boolean needCheck){
		boolean existed = false;
		if(needCheck){
			existed = checkWordGroupItemExist(word);
		}
		boolean result = false;
		if(!existed){
			ContentValues values = new ContentValues();
			values.put("group_id", group);
			values.put("word", word);
			values.put("note", note);
			values.put("date_create", Calendar.getInstance().getTimeInMillis());
			database.insert("word_group_detail", null, values);
			result = true;
		}
		return result;
	}
	
}
