/*
 * Robolectric tests for the word-group screens, the history and favourites lists, the speak
 * screen, the learning groups and the sliding menu. Before each test a four-word dictionary is
 * written and a VocabularyDataSource is opened on the app. Helpers seed groups and histories
 * straight into that database, drive the UI by clicking and then idling the main looper, and read
 * rows back from laid-out lists. Afterwards the stored groups are fetched again to check what each
 * UI step saved. Every database helper opens the source before its calls and closes it after them.
 */
package com.ixverex.powerdictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixverex.powerdictionary.model.WordGroup;
import com.ixverex.powerdictionary.pager.MainMenuFragment;
import com.ixverex.powerdictionary.pager.WordGroupDetailFragment;
import com.ixverex.powerdictionary.pager.WordGroupFragment;
import com.ixverex.powerdictionary.pager.WordGroupLearningFragment;
import com.ixverex.powerdictionary.pager.WordGroupSpeakFragment;
import com.ixverex.powerdictionary.pager.WordHistoryFragment;
import com.ixverex.powerdictionary.pager.WordListFragment;
import com.ixverex.powerdictionary.pager.WordPagerFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class GroupsTest extends AppTestBase {
    /**
     * Shared by the seeding and lookup helpers; it is opened and closed around each use and never
     * held open across a UI step.
     */
    private VocabularyDataSource data;

    @Before
    public void dictionaryAndWords() throws Exception {
        // After the dictionary name, the arguments alternate word and definition, so the
        // dictionary holds four entries from apple to date.
        writeDict("longman", "apple", "a fruit", "banana", "a long fruit", "cherry", "a small fruit", "date", "a sweet fruit");
        data = new VocabularyDataSource(app);
    }

    private void backToMenu() {
        // Presses back until the main menu shows, but at most six times, so a screen that never
        // reaches the menu ends the loop instead of hanging the test.
        for (int i = 0; i < 6 && !(shown() instanceof MainMenuFragment); i++) {
            activity.onBackPressed();
            idle();
        }
    }

    private void click(int id) {
        // The idle after the click runs the work the click posted, such as fragment transactions,
        // before the caller asserts.
        activity.findViewById(id).performClick();
        idle();
    }

    private ListView list(int id) {
        ListView list = (ListView) activity.findViewById(id);
        // A ListView has no child rows until it is laid out, so the helpers that read rows need
        // this call first.
        layout(list);
        return list;
    }

    /**
     * Reads only the rows that exist as children, in screen order, not every adapter item; indexOf
     * below scans the adapter for words that may have no row.
     */
    private static List<String> words(ListView list) {
        List<String> words = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            words.add(((TextView) list.getChildAt(i).findViewById(R.id.wordString)).getText().toString());
        }
        return words;
    }

    /** Binds the list's row at index again, as the list does when it scrolls the row back in. */
    private static void rebind(ListView list, int index) {
        // Passing the current child as the convert view makes the adapter bind that row again in
        // place, so a test can check that state set on the row survives a rebind.
        list.getAdapter().getView(index, list.getChildAt(index), list);
    }

    /** The grid's tile whose title is the given one. */
    private View tile(int gridId, String title) {
        // The grid's first child holds the columns, and each column holds tiles; the search walks
        // the columns in order and fails the test if no tile has the title.
        ViewGroup columns = (ViewGroup) ((ViewGroup) activity.findViewById(gridId)).getChildAt(0);
        for (int c = 0; c < columns.getChildCount(); c++) {
            ViewGroup column = (ViewGroup) columns.getChildAt(c);
            for (int i = 0; i < column.getChildCount(); i++) {
                TextView name = (TextView) column.getChildAt(i).findViewById(R.id.textGroupName);
                if (name.getText().toString().equals(title)) {
                    return column.getChildAt(i);
                }
            }
        }
        throw new AssertionError("no tile " + title);
    }

    /**
     * Seeds a group with an empty description; each word gets a new history entry, and that entry
     * is linked to the group. Returns the group's id.
     */
    private long group(String title, String... words) {
        data.open();
        long id = data.insertWordGroup(title, "");
        for (String w : words) {
            data.insertWordToGroup(id, data.createWordHistory(w).getId(), "", false);
            try {
                // The short sleep keeps the creation times of successive words apart, so the
                // newest-first orders asserted in the tests are well defined.
                Thread.sleep(3);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        data.close();
        return id;
    }

    /**
     * Returns the first group found for the title, or null when there is none; the tests use null
     * to confirm that a group was deleted.
     */
    private WordGroup stored(String title) {
        data.open();
        List<WordGroup> found = data.getAllWordGroup(title);
        data.close();
        return found.isEmpty() ? null : found.get(0);
    }

    private void swipe(View view) {
        long t = SystemClock.uptimeMillis();
        // Down at (20,20), move to (300,25) after 50 ms, then up: a 280-pixel drag to the right.
        // It reveals the history's delete buttons and drags the sliding menu open.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300, 25, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300, 25, 0));
        idle();
    }

    @Test
    public void historyListsNewestFirstKeepsFavouritesDeletesAndOpens() {
        activity = start();
        search(activity, "apple");
        search(activity, "banana");
        group("Fruits", "banana", "cherry");
        backToMenu();
        click(R.id.buttonHistory);
        ListView history = list(R.id.listViewGroup);
        // subList(1,3) of cherry, banana, apple is banana, apple, so the last two history rows
        // must be banana and then apple; cherry, seeded later by group, sits above them.
        assertEquals(list("cherry", "banana", "apple").subList(1, 3), words(history).subList(words(history).size() - 2, words(history).size()));
        assertEquals("banana", words(history).get(words(history).indexOf("apple") - 1));

        // Ticking the star on apple's row and then rebinding that row must leave apple as a stored
        // favourite.
        history.getChildAt(words(history).indexOf("apple")).findViewById(R.id.wordFavorite).performClick();
        rebind(history, words(history).indexOf("apple"));
        data.open();
        assertEquals("apple", data.getAllFavoriteWords().get(0).getWord());
        data.close();

        history.performItemClick(history.getChildAt(words(history).indexOf("apple")), words(history).indexOf("apple"), 0);
        idle();
        assertTrue(shown() instanceof WordPagerFragment);
        assertEquals("apple", MainDictionaryActivity.currentWord.word);

        backToMenu();
        click(R.id.buttonHistory);
        history = list(R.id.listViewGroup);
        swipe(history);
        layout(history);
        // After the swipe, the delete button on banana's row is visible. Deleting banana also
        // takes it out of Fruits, which drops from banana and cherry to one word.
        int banana = words(history).indexOf("banana");
        View delete = history.getChildAt(banana).findViewById(R.id.buttonDelete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        layout(history);
        assertFalse(words(history).contains("banana"));
        assertEquals(1, stored("Fruits").getWords().size());
    }

    @Test
    public void favouritesListUnchecksAndOpens() {
        // Cherry is seeded as a favourite before start, so the favourites list opens with exactly
        // that one row.
        data.open();
        data.createWordHistory("cherry");
        data.updateFavorite("cherry", true);
        data.close();
        activity = start();
        click(R.id.buttonFavorite);
        ListView favourites = list(R.id.listViewFavorite);
        assertEquals(list("cherry"), words(favourites));
        ((CheckBox) favourites.getChildAt(0).findViewById(R.id.wordFavorite)).setChecked(false);
        rebind(favourites, 0);
        data.open();
        assertTrue(data.getAllFavoriteWords().isEmpty());
        data.close();
        favourites.getChildAt(0).performClick();
        idle();
        assertEquals("cherry", MainDictionaryActivity.currentWord.word);
    }

    @Test
    public void aNewGroupIsNamedFilledFromHistoryAndOpened() {
        // Fig and kiwi are not in the dictionary; they exist only as history words. The tile lists
        // the newest five, so apple, the oldest of six, is left out.
        group("Fruits", "apple", "banana", "cherry", "date", "fig", "kiwi");
        data.open();
        // Walk is a history word in no group; it is the word picked later to fill the new group.
        data.createWordHistory("walk");
        data.close();
        activity = start();
        click(R.id.buttonGroups);
        // the newest five words
        assertEquals("kiwi, fig, date, cherry, banana",
                ((TextView) tile(R.id.staggeredGridView1, "Fruits").findViewById(R.id.textGroupDes)).getText().toString());

        // Cancel goes back to the groups
        tile(R.id.staggeredGridView1, "New word group").performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(shown() instanceof WordGroupFragment);

        tile(R.id.staggeredGridView1, "New word group").performClick();
        idle();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = (EditText) shadowOf(dialog).getView();
        // Create stays disabled for an empty name and for a blank one of two spaces; only "Moving"
        // enables it.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        name.setText("  ");
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        name.setText("Moving");
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(shown() instanceof WordHistoryFragment);
        ListView history = list(R.id.listViewGroup);
        int walk = words(history).indexOf("walk");
        // Tapping walk in the history selects it, and create then saves the group with that one
        // word and opens the group's detail screen.
        history.performItemClick(history.getChildAt(walk), walk, 0);
        click(R.id.buttonCreateGroup);
        assertTrue(shown() instanceof WordGroupDetailFragment);
        assertEquals("Moving", ((TextView) activity.findViewById(R.id.textGroupName)).getText().toString());
        assertEquals(list("walk"), words(list(R.id.listViewDic)));
        assertEquals("walk", stored("Moving").getWords().get(0).getWord());
    }

    @Test
    public void aRecycledGroupTileShowsTheGroupItIsBoundTo() {
        group("Fruits", "apple");
        group("Verbs", "walk");
        activity = start();
        data.open();
        List<WordGroup> groups = data.getAllWordGroup();
        data.close();
        // A blank group is put in front, so index 0 takes the other view type asserted next and
        // the real groups sit at 1 and 2.
        groups.add(0, new WordGroup());
        com.ixverex.powerdictionary.pager.StaggeredAdapter tiles =
                new com.ixverex.powerdictionary.pager.StaggeredAdapter(activity, R.id.imageView1, groups, false);
        assertFalse(tiles.getItemViewType(0) == tiles.getItemViewType(1));
        // The view made for position 1 is passed back as the convert view for position 2. The tile
        // must then show the group at 2 (Verbs and its word walk), not the group it was first
        // built for.
        View tile = tiles.getView(2, tiles.getView(1, null, null), null);
        assertEquals("Verbs", ((TextView) tile.findViewById(R.id.textGroupName)).getText().toString());
        assertEquals("walk", ((TextView) tile.findViewById(R.id.textGroupDes)).getText().toString());
    }

    private void openGroup(String title) {
        // Goes to the groups screen and taps the titled tile; the caller must already be on the
        // main menu or on a screen with the groups button.
        click(R.id.buttonGroups);
        tile(R.id.staggeredGridView1, title).performClick();
        idle();
    }

    @Test
    public void aGroupIsRenamedEditedAddedToAndDeleted() {
        group("Fruits", "apple", "banana");
        group("Other", "date");
        activity = start();
        openGroup("Fruits");
        // Newest first: banana was linked after apple.
        assertEquals(list("banana", "apple"), words(list(R.id.listViewDic)));

        click(R.id.textGroupName);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        // Rename, like create, starts disabled until a name is typed.
        assertFalse(rename.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        ((EditText) shadowOf(rename).getView()).setText("Sweet fruits");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, stored("Sweet fruits").getWords().size());

        // a favourite set in the group stays when its row is bound again
        ListView words = list(R.id.listViewDic);
        // Row 0 is banana, so banana becomes the stored favourite.
        words.getChildAt(0).findViewById(R.id.wordFavorite).performClick();
        rebind(words, 0);
        data.open();
        assertEquals("banana", data.getAllFavoriteWords().get(0).getWord());
        data.close();

        // delete mode takes single words out
        click(R.id.deleteVocaButton);
        words = list(R.id.listViewDic);
        // Removing row 0 (banana) leaves only apple, and the stored group shrinks from 2 to 1.
        words.getChildAt(0).findViewById(R.id.buttonDelete).performClick();
        assertEquals(list("apple"), words(list(R.id.listViewDic)));
        assertEquals(1, stored("Sweet fruits").getWords().size());

        // add: the word picked in the word list joins the group; one already in a group is refused
        click(R.id.addButton);
        assertTrue(shown() instanceof WordListFragment);
        ListView found = list(R.id.listViewDic);
        // The row may not exist, so the position comes from the adapter and the view is null;
        // cherry joins the group and the count goes from 1 to 2.
        found.performItemClick(null, indexOf(found, "cherry"), 0);
        idle();
        assertEquals(2, stored("Sweet fruits").getWords().size());
        click(R.id.addButton);
        found = list(R.id.listViewDic);
        // Date is already in the group Other, so the add is refused with a toast and the count
        // stays at 2.
        found.performItemClick(null, indexOf(found, "date"), 0);
        idle();
        assertEquals("Current word is already added to this word group", ShadowToast.getTextOfLatestToast());
        assertEquals(2, stored("Sweet fruits").getWords().size());

        // edit: the history opens with the group's words checked; create keeps the checked ones
        click(R.id.editingButton);
        assertTrue(shown() instanceof WordHistoryFragment);
        ListView history = list(R.id.listViewGroup);
        int apple = words(history).indexOf("apple");
        assertTrue(((CheckBox) history.getChildAt(apple).findViewById(R.id.wordSelection)).isChecked());
        // Apple starts checked because it is in the group; tapping it unchecks it, so create keeps
        // only cherry.
        history.performItemClick(history.getChildAt(apple), apple, 0);
        click(R.id.buttonCreateGroup);
        assertEquals("cherry", stored("Sweet fruits").getWords().get(0).getWord());
        assertEquals(1, stored("Sweet fruits").getWords().size());

        click(R.id.speakButton);
        assertTrue(shown() instanceof WordGroupSpeakFragment);
        activity.onBackPressed();
        idle();
        click(R.id.deleteButton);
        // Confirms the delete dialog; afterwards no group with the new name is stored.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(null, stored("Sweet fruits"));
    }

    /**
     * Matches by each adapter item's toString, so it also finds words whose rows are not laid out;
     * a missing word fails the test with that word as the message.
     */
    private static int indexOf(ListView list, String word) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().equals(word)) {
                return i;
            }
        }
        throw new AssertionError(word);
    }

    @Test
    public void theSpeakScreenReadsTheWordsWithPauseResumeStopAndRepeat() throws Exception {
        group("Fruits", "apple", "banana");
        activity = start();
        openGroup("Fruits");
        click(R.id.speakButton);
        ((SeekBar) activity.findViewById(R.id.seekBarSpeed)).setProgress(100);
        TextToSpeech tts = activity.getmTts();
        // the group's words, newest first, with the gap between them
        click(R.id.startButton);
        // Start speaks the first word at once, newest first; the second follows only after the
        // gap, which the 700 ms sleep waits out.
        assertEquals(list("banana"), shadowOf(tts).getSpokenTextList());
        Thread.sleep(700);
        idle();
        assertEquals(list("banana", "apple"), shadowOf(tts).getSpokenTextList());
        assertEquals("apple", ((TextView) activity.findViewById(R.id.textVoca)).getText().toString());

        // stop shows the first word again; then pause after the first word, and resume from the
        // word last spoken
        click(R.id.stopButton);
        // Stop shows the first word again.
        assertEquals("banana", ((TextView) activity.findViewById(R.id.textVoca)).getText().toString());
        click(R.id.startButton);
        // A second start while speaking pauses, which stops the speech engine; after 500 ms no
        // word has been added to banana, apple, banana.
        click(R.id.startButton);
        assertTrue(shadowOf(tts).isStopped());
        Thread.sleep(500);
        idle();
        assertEquals(3, shadowOf(tts).getSpokenTextList().size());
        click(R.id.startButton);
        Thread.sleep(700);
        idle();
        // Resuming speaks again the word last spoken, banana, before apple, so the full list grows
        // to five.
        assertEquals(list("banana", "apple", "banana", "banana", "apple"), shadowOf(tts).getSpokenTextList());
        click(R.id.stopButton);

        // repeat starts over after the last word, until stop
        ((CheckBox) activity.findViewById(R.id.repeatCheckBox)).setChecked(true);
        click(R.id.startButton);
        Thread.sleep(700);
        idle();
        Thread.sleep(200);
        idle();
        click(R.id.stopButton);
        int spoken = shadowOf(tts).getSpokenTextList().size();
        // After about 900 ms with repeat on, at least banana, apple and banana again follow the
        // five earlier words, since the run wraps after apple.
        assertTrue(spoken >= 8);
        assertEquals("banana", ((TextView) activity.findViewById(R.id.textVoca)).getText().toString());
        Thread.sleep(500);
        idle();
        // Once stopped, the 500 ms wait adds nothing, and the display is back on the first word.
        assertEquals(spoken, shadowOf(tts).getSpokenTextList().size());

        // pause and start again within a gap: the paused run speaks no more
        ((CheckBox) activity.findViewById(R.id.repeatCheckBox)).setChecked(false);
        click(R.id.startButton);
        click(R.id.startButton);
        click(R.id.startButton);
        Thread.sleep(700);
        idle();
        click(R.id.stopButton);
        // Start, pause, start: the resumed run says banana again, then apple, and the paused run
        // adds no third word after its first banana.
        assertEquals(list("banana", "banana", "apple"), shadowOf(tts).getSpokenTextList().subList(spoken, shadowOf(tts).getSpokenTextList().size()));
    }

    @Test
    public void learningGroupsComeFromTheDownloadedDatabaseAndOpenReadOnly() throws Exception {
        serve("version", "version=1\n".getBytes(), 200);
        // The learning database holds one group, Animals, with cat and dog; awaitBackground lets
        // the update and download finish before the screens are checked.
        serve("word_groups.db", learningDb("Animals", "cat", "dog"), 200);
        group("Fruits", "apple");
        activity = start();
        awaitBackground();
        idle();
        click(R.id.buttonGroups);
        // the title opens the sliding menu, whose second entry shows the learning groups
        click(R.id.groupTitle);
        assertTrue(activity.getSlidingMenu().isMenuShowing());
        click(R.id.learning_group);
        assertTrue(shown() instanceof WordGroupLearningFragment);
        assertFalse(activity.getSlidingMenu().isMenuShowing());
        // Newest first, as for the user's own groups.
        assertEquals("dog, cat", ((TextView) tile(R.id.learningGridView, "Animals").findViewById(R.id.textGroupDes)).getText().toString());
        tile(R.id.learningGridView, "Animals").performClick();
        idle();
        // Learning groups open in view mode, with the add button hidden.
        assertTrue(((WordGroupDetailFragment) shown()).isViewMode());
        assertEquals(View.GONE, activity.findViewById(R.id.addButton).getVisibility());
        assertEquals(list("dog", "cat"), words(list(R.id.listViewDic)));
    }

    @Test
    public void theSlidingMenuDragsOpenAndItsSearchFindsBothKindsOfGroups() throws Exception {
        serve("version", "version=1\n".getBytes(), 200);
        serve("word_groups.db", learningDb("Fruit trees", "apple"), 200);
        group("Fruits", "banana");
        activity = start();
        awaitBackground();
        idle();
        // sliding is off on the main menu and on for the group screens
        View menu = activity.getSlidingMenu();
        layout(menu);
        // On the main menu the drag must not open the menu; the same drag on the groups screen
        // does.
        swipe(menu);
        assertFalse(activity.getSlidingMenu().isMenuShowing());
        click(R.id.buttonGroups);
        swipe(menu);
        assertTrue(activity.getSlidingMenu().isMenuShowing());

        ((EditText) activity.findViewById(R.id.search)).setText("Fruit");
        ListView results = list(R.id.list_view);
        // "Fruit" matches both the own group Fruits and the learning group Fruit trees, and the
        // own group is listed first.
        assertEquals(2, results.getAdapter().getCount());
        assertEquals("My Group", ((TextView) results.getChildAt(0).findViewById(R.id.row_sub_title)).getText().toString());
        assertEquals("Learning Group", ((TextView) results.getChildAt(1).findViewById(R.id.row_sub_title)).getText().toString());
        results.performItemClick(results.getChildAt(1), 1, 0);
        idle();
        assertTrue(((WordGroupDetailFragment) shown()).isViewMode());
        click(R.id.my_group);
        swipe(menu);
        ((EditText) activity.findViewById(R.id.search)).setText("Fruits");
        results = list(R.id.list_view);
        results.performItemClick(results.getChildAt(0), 0, 0);
        idle();
        // Searching "Fruits" puts the own group in row 0, and it opens editable with its word
        // banana.
        assertFalse(((WordGroupDetailFragment) shown()).isViewMode());
        assertEquals(list("banana"), words(list(R.id.listViewDic)));
    }
}
