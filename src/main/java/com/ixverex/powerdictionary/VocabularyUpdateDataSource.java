/*
 * Stores and reads the app's dictionary data in SQLite: search history with favorite flags, saved
 * vocabulary entries, the order and on/off state of dictionaries, and named word groups whose
 * entries point at history rows. Callers must call open() before any query so that the database
 * field is set, and close() when done. The delete methods for history, groups and group entries
 * instead wrap their own work in open() and close(). Each read turns cursor rows into model
 * objects through private mappers that read columns by position, so the column arrays and mappers
 * must stay in the same order.
 */
package com.ixverex.powerdictionary;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ixverex.powerdictionary.model.WordGroup;
import com.ixverex.powerdictionary.model.WordGroupDetail;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class VocabularyUpdateDataSource {

    /**
     * Global flags that every history or favorite change sets to true; nothing in this class
     * clears them, so readers elsewhere can use them to know a list must be reloaded.
     */
    public static boolean refreshFavorite = true;
    public static boolean refreshHistory = true;
    private SQLiteDatabase database;
    private MySQLiteUpdateHelper dbHelper;
    /**
     * The order of each column array fixes the index that the matching cursorTo mapper reads, for
     * example index 3 of the history array is "favorite".
     */
    private String[] allColumns = { "id", "word", "meaning"};
    private String[] allWordHistoryColumns = { "id", "word" , "search_date", "favorite" };
    private String[] allDictOrderColumns = { "id", "d_order" , "d_check" };
    private String[] allWordGroupColumns = { "id", "title" , "description", "date_create", "url"};
    private String[] allWordGroupDetailColumns = { "id", "group_id" , "word", "note", "date_create" };

    public VocabularyUpdateDataSource(Context context) {
        dbHelper = new MySQLiteUpdateHelper(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
        // Runs the helper's upgrade step on every open
        dbHelper.onUpgrade(database, 1, 2);
    }

    public void close() {
        dbHelper.close();
    }

    public HistoryWord createWordHistory(String word) {
        // Looks up the word by exact match first, so a word searched twice keeps only its first
        // history row and its first search_date.
        Cursor existing = database.query("history",allWordHistoryColumns, "word = ?", new String[] { word }, null, null, null);
        existing.moveToFirst();
        boolean isAdded = !existing.isAfterLast();
        existing.close();


        HistoryWord newHis = null;
        // An existing word returns null, so callers get a HistoryWord only for a new row.
        if(!isAdded) {

            ContentValues values = new ContentValues();
            values.put("word", word);
            values.put("search_date", Calendar.getInstance().getTimeInMillis());
            long insertId = database.insert("history", null, values);
            // Reads the new row back by the id that insert returned, so the result carries the id
            // the database gave it and the columns the database filled in.
            Cursor cusor = database.query("history",allWordHistoryColumns, "id = " + insertId, null, null, null, null);
            cusor.moveToFirst();
            newHis = cursorToHistoryWord(cusor);
            cusor.close();

            refreshFavorite = refreshHistory = true;
        }
        return newHis;
    }

    /**
     * Sets or clears the favorite flag on every history row with this exact word, storing 1 or 0
     * because the mapper treats only 1 as favorite.
     */
    public void updateFavorite(String word, boolean isFavorite) {
        ContentValues args = new ContentValues();
        args.put("favorite", isFavorite ? 1 : 0);
        database.update("history", args, "word = ?", new String[] { word });
        refreshFavorite = refreshHistory = true;
    }

    public void deleteWordHistory(HistoryWord voca) {
        long id = voca.getId();
        // Group entries store the history row id in their "word" column, so the entries that point
        // at this row are removed before the row itself.
        open();
        database.delete("word_group_detail", "word = " + id, null);
        database.delete("history", "id = " + id, null);
        close();
        refreshFavorite = refreshHistory = true;
    }

    /**
     * Adds a word and its meaning to the vocabularies table and returns the stored row, reread by
     * the new id as in createWordHistory.
     */
    public VocabularyRecord createVoca(String word, String meaning) {
        ContentValues values = new ContentValues();
        values.put("word", word);
        values.put("meaning", meaning);
        long insertId = database.insert("vocabularies", null, values);
        Cursor cusor = database.query("vocabularies",allColumns, "id = " + insertId, null, null, null, null);
        cusor.moveToFirst();
        VocabularyRecord newVoca = cursorToVoca(cusor);
        cusor.close();
        return newVoca;
    }

    public void deleteVoca(VocabularyRecord voca) {
        long id = voca.getId();
        database.delete("vocabularies", "id = " + id, null);
    }

    public void deleteWordGroup(WordGroup group) {
        long id = group.getId();
        // Removes the group's entries before the group row, so no entry is left pointing at a
        // group id that no longer exists.
        open();
        database.delete("word_group_detail", "group_id = " + id, null);
        database.delete("word_group", "id = " + id, null);
        close();
    }

    public void deleteWordGroupDetail(WordGroupDetail word) {
        open();
        // Matches on both the history id and the group id, so the same word stays in any other
        // group that holds it.
        database.delete("word_group_detail", "word = " + word.getId() + " and group_id=" + word.getGroupId(), null);
        close();
    }

    public List<HistoryWord> getAllWordHistories() {
        List<HistoryWord> vocas = new ArrayList<HistoryWord>();

        // Newest searches come first because rows are sorted by search_date, which holds epoch
        // milliseconds.
        Cursor cursor = database.query("history",  allWordHistoryColumns, null, null, null, null, "search_date DESC");

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            HistoryWord voca = cursorToHistoryWord(cursor);
            vocas.add(voca);
            cursor.moveToNext();
        }

        cursor.close();
        return vocas;
    }

    public List<HistoryWord> getAllFavoriteWords() {
        List<HistoryWord> vocas = new ArrayList<HistoryWord>();

        // Same query as the full history but keeps only rows whose favorite column is 1, newest
        // first.
        Cursor cursor = database.query("history",  allWordHistoryColumns, "favorite= "+1, null, null, null, "search_date DESC");

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            HistoryWord voca = cursorToHistoryWord(cursor);
            vocas.add(voca);
            cursor.moveToNext();
        }

        cursor.close();
        return vocas;
    }

    public List<VocabularyRecord> getAllVocas() {
        List<VocabularyRecord> vocas = new ArrayList<VocabularyRecord>();

        Cursor cursor = database.query("vocabularies",  allColumns, null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            VocabularyRecord voca = cursorToVoca(cursor);
            vocas.add(voca);
            cursor.moveToNext();
        }

        cursor.close();
        return vocas;
    }

    /**
     * Returns null when no row has this id, because the cursor is already past the last row after
     * moveToFirst.
     */
    public VocabularyRecord getVocaById(long id) {
        Cursor cursor = database.query("vocabularies",  allColumns, "id="+id, null, null, null, null);
        cursor.moveToFirst();
        VocabularyRecord voca = null;
        if (!cursor.isAfterLast()) {
            voca = cursorToVoca(cursor);
        }
        cursor.close();
        return voca;
    }

    public HistoryWord getHistoryWordById(long id) {
        Cursor cursor = database.query("history",  allWordHistoryColumns, "id="+id, null, null, null, null);
        cursor.moveToFirst();
        HistoryWord voca = null;
        if (!cursor.isAfterLast()) {
            voca = cursorToHistoryWord(cursor);
        }
        cursor.close();
        return voca;
    }



    private HistoryWord cursorToHistoryWord(Cursor cursor) {
        HistoryWord voca = new HistoryWord();
        // Reads id, word, search_date and favorite by position in the order of
        // allWordHistoryColumns; only a stored 1 counts as favorite.
        voca.setId(cursor.getLong(0));
        voca.setWord(cursor.getString(1));
        voca.setTime(cursor.getLong(2));
        voca.setFavorite(cursor.getLong(3) == 1);
        return voca;
    }

    private VocabularyRecord cursorToVoca(Cursor cursor) {
        VocabularyRecord voca = new VocabularyRecord();
        voca.setId(cursor.getLong(0));
        voca.setWord(cursor.getString(1));
        voca.setMeaning(cursor.getString(2));
        return voca;
    }

    ///////  DICTIONARY ORDER

    public void createDictOrder(int id, int order) {
        // Writes the caller's id as the row id and marks the dictionary as checked (1) from the
        // start.
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("d_order", order);
        values.put("d_check", 1);
        database.insert("dict_order", null, values);
    }

    public void createNewDictOrder(int id) {

        // The row count becomes the new order value, so orders stay 0-based and contiguous as long
        // as rows are only added: with orders 0, 1 and 2 stored, the new dictionary gets order 3
        // and goes to the end.
        Cursor cursor = database.query("dict_order",  allDictOrderColumns, null, null, null, null, null);
        int total = cursor.getCount();
        cursor.close();
        createDictOrder(id, total);
    }

    public void moveDictUp(int idInDict) {
        Cursor cursor = database.query("dict_order",  allDictOrderColumns, "id="+idInDict, null, null, null, null);

        cursor.moveToFirst();
        DictOrder dictOder1 = cursorToDictOrder(cursor);
        cursor.close();

        // A dictionary at order 0 is already first and is left alone; otherwise it swaps places
        // with the row one step above, for example order 3 becomes 2 and the row that held 2
        // becomes 3.
        if(dictOder1.getOrder() - 1 >= 0) {
            // Relies on exactly one row holding the order just above; the mapper reads the first
            // match.
            Cursor cursor1 = database.query("dict_order",  allDictOrderColumns, "d_order="+(dictOder1.getOrder() - 1), null, null, null, null);

            cursor1.moveToFirst();
            DictOrder dictOder2 = cursorToDictOrder(cursor1);
            cursor1.close();

            String strFilter = "id=" + dictOder1.getId();
            ContentValues args = new ContentValues();
            args.put("d_order", dictOder1.getOrder() - 1);
            // Both updates target rows by id, not by order, so after the first update the two rows
            // can briefly share an order value without the second update touching the wrong row.
            database.update("dict_order", args, strFilter, null);

            strFilter = "id=" + dictOder2.getId();
            args = new ContentValues();
            args.put("d_order", dictOder1.getOrder());
            database.update("dict_order", args, strFilter, null);
        }
    }

    public void swapDict(int idInDict1, int idInDict2) {
        Cursor cursor = database.query("dict_order",  allDictOrderColumns, "id="+idInDict1, null, null, null, null);

        cursor.moveToFirst();
        DictOrder dictOder1 = cursorToDictOrder(cursor);
        cursor.close();

        cursor = database.query("dict_order",  allDictOrderColumns, "id="+idInDict2, null, null, null, null);

        cursor.moveToFirst();
        DictOrder dictOder2 = cursorToDictOrder(cursor);
        cursor.close();

        String strFilter = "id=" + dictOder1.getId();
        ContentValues args = new ContentValues();
        // Each row takes the other's order value; both were read before either update, so the swap
        // works in either order.
        args.put("d_order", dictOder2.getOrder());
        database.update("dict_order", args, strFilter, null);

        strFilter = "id=" + dictOder2.getId();
        args = new ContentValues();
        args.put("d_order", dictOder1.getOrder());
        database.update("dict_order", args, strFilter, null);
    }

    public void checkDict(int idInDict) {
        Cursor cursor = database.query("dict_order",  allDictOrderColumns, "id="+idInDict, null, null, null, null);

        cursor.moveToFirst();
        DictOrder dictOder = cursorToDictOrder(cursor);
        cursor.close();

        String strFilter = "id=" + dictOder.getId();
        ContentValues args = new ContentValues();
        // Flips the checked state: a checked dictionary is stored as 0 and an unchecked one as 1.
        args.put("d_check", dictOder.isCheck() ? 0 : 1);
        database.update("dict_order", args, strFilter, null);
    }

    public List<DictOrder> getAllDictOrder() {
        List<DictOrder> dictOrders = new ArrayList<DictOrder>();

        // No sort order is given, so rows come back in the table's stored order and not by
        // d_order; callers that need display order must sort by getOrder().
        Cursor cursor = database.query("dict_order",  allDictOrderColumns, null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            DictOrder dictOrder = cursorToDictOrder(cursor);
            dictOrders.add(dictOrder);
            cursor.moveToNext();
        }

        cursor.close();
        return dictOrders;
    }

    private DictOrder cursorToDictOrder(Cursor cursor) {
        DictOrder dictOrder = new DictOrder();
        // Columns are read as id, d_order and d_check, the order of allDictOrderColumns; d_check
        // is passed on as a raw int.
        dictOrder.setId(cursor.getInt(0));
        dictOrder.setOrder(cursor.getInt(1));
        dictOrder.setCheck(cursor.getInt(2));
        return dictOrder;
    }

    // WORD LIST

    public long insertWordGroup(String title, String des) {
        // Stamps the group with the current time in epoch milliseconds and returns the row id from
        // insert, which callers pass to insertWordToGroup as group_id. The url column is never
        // written here.
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("description", des);
        values.put("date_create", Calendar.getInstance().getTimeInMillis());
        return database.insert("word_group", null, values);
    }

    public List<WordGroup> getAllWordGroup() {
        List<WordGroup> groups = new ArrayList<WordGroup>();

        Cursor cursor = database.query("word_group",  allWordGroupColumns, null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Fills each group's word list while the group cursor is still open, so one query runs
            // per group plus one history lookup per entry.
            WordGroup group = cursorToWordGroup(cursor);
            fetchWordList(group);
            groups.add(group);
            cursor.moveToNext();
        }

        cursor.close();
        return groups;
    }

    private WordGroup cursorToWordGroup(Cursor cursor) {
        WordGroup group = new WordGroup();
        // Reads only id, title and description; date_create and url are selected but not mapped.
        group.setId(cursor.getInt(0));
        group.setTitle(cursor.getString(1));
        group.setDescription(cursor.getString(2));
        return group;
    }

    private WordGroupDetail cursorToWordGroupDetail(Cursor cursor, long groupId) {
        // Column 2 of an entry holds a history row id, not word text, so the word is resolved by a
        // separate lookup. A null result is still wrapped if the history row no longer exists.
        int wordId = cursor.getInt(2);
        HistoryWord historyWord = getHistoryWordById(wordId);
        WordGroupDetail detail = new WordGroupDetail(historyWord, groupId);
        detail.setCreateTime(cursor.getLong(4));
        detail.setNote(cursor.getString(3));
        return detail;
    }

    public void fetchWordList(WordGroup group) {
        List<WordGroupDetail> vocas = new ArrayList<WordGroupDetail>();


        // Entries are listed newest first by the time they were added to the group.
        Cursor cursor = database.query("word_group_detail",  allWordGroupDetailColumns, "group_id="+group.getId(), null, null, null, "date_create DESC");

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            WordGroupDetail voca = cursorToWordGroupDetail(cursor, group.getId());
            voca.setGroupId(group.getId());
            vocas.add(voca);
            cursor.moveToNext();
        }

        cursor.close();

        // Replaces the group's word list rather than appending to it, so calling this again on the
        // same group does not duplicate entries.
        group.setWords(vocas);

    }

    public List<WordGroup> getAllWordGroup(String query) {
        List<WordGroup> groups = new ArrayList<WordGroup>();

        // The text is wrapped in % signs and passed as a bound argument, so "cat" matches a title
        // such as "Wildcat words"; matching is by substring anywhere in the title.
        Cursor cursor = database.query("word_group",  allWordGroupColumns, "title like ?", new String[] { "%" + query + "%" }, null, null, null);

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
     * The word argument must be a history row id, since cursorToWordGroupDetail later resolves it
     * through getHistoryWordById. The same word can be added to a group more than once.
     */
    public void insertWordToGroup(long group_id, long word, String note) {
        ContentValues values = new ContentValues();
        values.put("group_id", group_id);
        values.put("word", word);
        values.put("note", note);
        values.put("date_create", Calendar.getInstance().getTimeInMillis());
        database.insert("word_group_detail", null, values);
    }
}
