/*
 * Exercises the vocabulary stores against real databases opened through the test application: word
 * history with groups and favourites, dictionary ordering, and the learning database placed as a
 * file before it is opened. Each test opens its own data source and drives it through a sequence
 * of calls. It reads results back through that same object and closes it at the end. After a
 * delete, the source is opened again before the reads that check what was removed.
 */
package com.ixverex.powerdictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.googlecode.mirezo.DictUtil;

import org.junit.Test;

import java.io.File;

/** The rules the history, group and order screens rest on. */
public class DataSourceTest extends AppTestBase {

    @Test
    public void aWordAlreadyInAGroupIsRefusedAndDeletingItsHistoryTakesItOut() {
        VocabularyDataSource data = new VocabularyDataSource(app);
        data.open();
        HistoryWord apple = data.createWordHistory("apple");
        // Creating history for a word that already has a row hands back that row, so the ids match
        // and no second row appears.
        assertEquals(apple.getId(), data.createWordHistory("apple").getId());
        long fruits = data.insertWordGroup("Fruits", "");
        long red = data.insertWordGroup("Red things", "");
        assertTrue(data.insertWordToGroup(fruits, apple.getId(), "", true));
        // With the last argument true, a word already in any group is refused with false; passing
        // false on the next line lets the same word join a second group.
        assertFalse(data.insertWordToGroup(red, apple.getId(), "", true));
        assertTrue(data.insertWordToGroup(red, apple.getId(), "", false));
        // the time a word joined a group is kept whole, in milliseconds
        long joined = data.getAllWordGroup("Red").get(0).getWords().get(0).getCreateTime();
        // A one-minute window around now in milliseconds; a value a thousand times too small, as a
        // count of seconds would be, falls far outside it.
        assertTrue(Math.abs(System.currentTimeMillis() - joined) < 60000);
        // Deleting the history row must also take the word out of every group it joined, here both
        // groups.
        data.deleteWordHistory(apple);
        data.open();
        assertTrue(data.getAllWordHistories().isEmpty());
        for (com.ixverex.powerdictionary.model.WordGroup group : data.getAllWordGroup()) {
            assertTrue(group.getWords().isEmpty());
        }
        data.close();
    }

    @Test
    public void favouritesAndTitleSearch() {
        VocabularyDataSource data = new VocabularyDataSource(app);
        data.open();
        data.createWordHistory("apple");
        data.createWordHistory("pear");
        data.updateFavorite("pear", true);
        // Only words marked true come back as favourites, and marking the word false again empties
        // the list.
        assertEquals("pear", data.getAllFavoriteWords().get(0).getWord());
        assertEquals(1, data.getAllFavoriteWords().size());
        data.updateFavorite("pear", false);
        assertTrue(data.getAllFavoriteWords().isEmpty());
        data.insertWordGroup("Summer fruits", "");
        data.insertWordGroup("Verbs", "");
        // The title search matches a fragment anywhere in the title: "fruit" finds "Summer fruits"
        // and not "Verbs", and "Red" above finds "Red things".
        assertEquals("Summer fruits", data.getAllWordGroup("fruit").get(0).getTitle());
        assertEquals(1, data.getAllWordGroup("fruit").size());
        data.close();
    }

    @Test
    public void dictionaryOrderMovesSwapsAndChecks() {
        VocabularyDataSource data = new VocabularyDataSource(app);
        data.open();
        data.createNewDictOrder(10);
        data.createNewDictOrder(11);
        data.createNewDictOrder(12);
        // Positions are given out from zero in creation order: 10 gets 0, 11 gets 1 and 12 gets 2.
        assertEquals(2, data.getDictOrder(12).getOrder());
        // Moving up trades places with the entry above: 12 goes from 2 to 1 and 11 drops from 1 to
        // 2.
        data.moveDictUp(12);
        assertEquals(1, data.getDictOrder(12).getOrder());
        assertEquals(2, data.getDictOrder(11).getOrder());
        // The top entry has nowhere higher to go, so moving 10 up leaves it at 0.
        data.moveDictUp(10);
        assertEquals(0, data.getDictOrder(10).getOrder());
        // Swap exchanges two positions: 10 held 0 and 11 held 2 after the earlier move, so they
        // become 2 and 0.
        data.swapDict(10, 11);
        assertEquals(2, data.getDictOrder(10).getOrder());
        assertEquals(0, data.getDictOrder(11).getOrder());
        // New entries start checked, and each checkDict call flips the flag.
        assertTrue(data.getDictOrder(10).isCheck());
        data.checkDict(10);
        assertFalse(data.getDictOrder(10).isCheck());
        data.checkDict(10);
        assertTrue(data.getDictOrder(10).isCheck());
        data.close();
    }

    @Test
    public void theLearningDatabaseKeepsOneHistoryRowPerWordAndSearchesTitles() throws Exception {
        // The learning database is written into the dictionary folder before the source opens it,
        // with one group whose words include cat and dog.
        write(new File(DictUtil.DICT_PATH, "word_groups.db"), learningDb("Animals", "cat", "dog"));
        VocabularyUpdateDataSource learning = new VocabularyUpdateDataSource(app);
        learning.open();
        // Unlike the vocabulary source, this one returns null for a word that already has a
        // history row instead of handing that row back.
        assertNull(learning.createWordHistory("cat"));
        HistoryWord bird = learning.createWordHistory("bird");
        assertEquals("bird", bird.getWord());
        assertEquals("Animals", learning.getAllWordGroup("nim").get(0).getTitle());
        assertTrue(learning.getAllWordGroup("plants").isEmpty());
        // Deleting the history of the group's first word also drops it from the group, so two
        // words become one.
        learning.deleteWordHistory(learning.getAllWordGroup().get(0).getWords().get(0));
        learning.open();
        assertEquals(1, learning.getAllWordGroup().get(0).getWords().size());
        // This overload has no refuse flag; the join time that follows is checked against now with
        // the same one-minute window.
        learning.insertWordToGroup(1, bird.getId(), "");
        long joined = learning.getAllWordGroup().get(0).getWords().get(0).getCreateTime();
        assertTrue(Math.abs(System.currentTimeMillis() - joined) < 60000);
        learning.close();
    }
}
