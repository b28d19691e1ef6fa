/*
 * Runs StarDict against small dictionaries that AppTestBase.writeDict writes into a temporary
 * folder. writeDict sorts entries case-folded first and then by exact text, the order lowerBound
 * relies on. It writes sametypesequence=m, so each definition comes back as plain text.
 */
package com.googlecode.mirezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixverex.powerdictionary.AppTestBase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The reader's rules, on dictionaries written to a folder; no app is started. */
public class StarDictTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The files are named d.ifo, d.idx and d.dict, or d.dict.dz when dz is true.
     */
    private StarDict dict(boolean dz, String... wordsAndMeanings) throws Exception {
        AppTestBase.writeDict(folder.getRoot(), "d", dz, wordsAndMeanings);
        return new StarDict(StarDict.STAR_DICT, new File(folder.getRoot(), "d").getPath());
    }

    private static List<String> words(List<StarDictWord> found) {
        List<String> words = new ArrayList<String>();
        for (StarDictWord w : found) {
            words.add(w.word);
        }
        return words;
    }

    @Test
    public void exactNearestAndPastTheEnd() throws Exception {
        // The index holds Apple, apple, apply, zoo in that order.
        StarDict d = dict(false, "Apple", "the company", "apple", "the fruit", "apply", "to ask", "zoo", "animals");
        // lowerBound skips Apple because it sorts before apple exactly, then backs up to it
        // because only case differs. The exact-match loop then passes Apple and returns apple at
        // index 1.
        assertEquals("apple", d.getWord("apple").word);
        assertEquals("the fruit", d.getExplanation(d.getWord("apple").l));
        assertEquals("the company", d.getExplanation(d.getWord("Apple").l));
        // nearest after the text, in StarDict's order (case folded first)
        assertEquals("Apple", d.getWord("appl").word);
        // apple and apply both fold below "apz" ('l' and 'y' before 'z'), so the first headword at
        // or after it is zoo.
        assertEquals("zoo", d.getWord("apz").word);
        // "zz" is past every headword, so lowerBound gives 4. getWord clamps that to index 3
        // (zoo), while getWords starts at 4 and returns nothing.
        assertEquals("zoo", d.getWord("zz").word);
        assertEquals(0, d.getWords("zz", 5).size());
    }

    @Test
    public void theListStartsAtTheFirstHeadwordAtOrAfterTheText() throws Exception {
        StarDict d = dict(false, "banana", "b", "apple", "a", "apply", "a", "Applet", "a", "cherry", "c");
        // The index order is apple, Applet, apply, banana, cherry. "appl" lands at index 0, and
        // the first three follow from there.
        assertEquals(List.of("apple", "Applet", "apply"), words(d.getWords("appl", 3)));
        // Starts at banana (index 3), so only two words remain even though ten were asked for.
        assertEquals(List.of("banana", "cherry"), words(d.getWords("b", 10)));
    }

    @Test
    public void compressedDefinitionsAreRead() throws Exception {
        StarDict d = dict(true, "tea", "a hot drink", "coffee", "a dark drink");
        // With no d.dict, the whole d.dict.dz is unzipped on the first lookup and kept. Both
        // definitions are then copied out of that one buffer by offset.
        assertEquals("a dark drink", d.getExplanation(d.getWord("coffee").l));
        assertEquals("a hot drink", d.getExplanation(d.getWord("tea").l));
    }

    @Test
    public void aMissingDictionaryFindsNothing() {
        StarDict d = new StarDict(StarDict.STAR_DICT, new File(folder.getRoot(), "none").getPath());
        // Reading d.ifo fails, so load returns false: getWord gives null and getWords gives an
        // empty list.
        assertNull(d.getWord("apple"));
        assertEquals(0, d.getWords("apple", 5).size());
    }
}
