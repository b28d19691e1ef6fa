/*
 * Robolectric tests for looking up words across two StarDict dictionaries: the suggestion list,
 * one pager tab per dictionary that has the word, nearest-word results, taps on words inside a
 * definition, back and next, text zoom, speech, and the language switch. Each test starts the
 * activity after both dictionaries are written, so the dictionaries are loaded when the activity
 * starts. The pages are read back through the WebView shadows of the pager's word fragments.
 */
package com.ixverex.powerdictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.googlecode.mirezo.DictUtil;
import com.googlecode.mirezo.JavaScriptInterface;
import com.googlecode.mirezo.StarDictWord;
import com.ixverex.powerdictionary.pager.WordFragment;
import com.ixverex.powerdictionary.pager.WordListFragment;
import com.ixverex.powerdictionary.pager.WordPagerFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class LookupTest extends AppTestBase {

    @Before
    public void twoDictionaries() throws Exception {
        // Arguments after the name alternate word and definition; apple is in both dictionaries,
        // and each of the other words is in only one.
        writeDict("longman", "apple", "a round fruit", "apply", "to ask for banana", "banana", "a long fruit");
        writeDict("Cambridge", "app", "a program", "apple", "fruit of the apple tree", "applesauce", "a sauce");
        activity = start();
    }

    private void type(String text) {
        ((EditText) activity.findViewById(R.id.editTextSearch)).setText(text);
        idle();
    }

    private WebView page(int i) {
        // The i-th word fragment is the i-th tab, and the first child of its root view is the
        // WebView that shows the definition.
        return (WebView) ((ViewGroup) WordFragment.getFragments().get(i).getView()).getChildAt(0);
    }

    private String pageText(int i) {
        // The HTML most recently loaded into that page with a base URL.
        return shadowOf(page(i)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void typingListsSuggestionsFromEveryDictionary() {
        type("app");
        assertTrue(shown() instanceof WordListFragment);
        ListView list = (ListView) activity.findViewById(R.id.listViewDic);
        List<String> words = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            words.add(list.getAdapter().getItem(i).toString());
        }
        // shortest first, then alphabetical
        assertEquals(list("app", "apple", "apply", "banana", "applesauce"), words);
    }

    @Test
    public void tappingASuggestionOpensOneTabPerDictionaryWithTheWord() {
        type("app");
        ListView list = (ListView) activity.findViewById(R.id.listViewDic);
        // Position 1 is apple, which both dictionaries have, so two tabs open in the order the
        // dictionaries are listed; the word is also saved as the newest history entry.
        list.performItemClick(null, 1, 0);
        idle();
        assertTrue(shown() instanceof WordPagerFragment);
        assertEquals(list("LONGMAN DICTIONARY", "CAMBRIDGE ADVANCED LEARNER DICTIONARY"), tabs(activity));
        assertTrue(pageText(0).contains("a round fruit"));
        assertTrue(pageText(1).contains("fruit of the apple tree"));
        VocabularyDataSource data = new VocabularyDataSource(app);
        data.open();
        assertEquals("apple", data.getAllWordHistories().get(0).getWord());
        data.close();

        // a word only one dictionary has gets one tab
        type("apply");
        ((ListView) activity.findViewById(R.id.listViewDic)).performItemClick(null, 0, 0);
        idle();
        assertEquals(list("LONGMAN DICTIONARY"), tabs(activity));
    }

    @Test
    public void searchShowsTheWordOrTheNearestAsNotFound() {
        type("banana");
        ((EditText) activity.findViewById(R.id.editTextSearch)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertTrue(shown() instanceof WordPagerFragment);
        assertEquals("banana", MainDictionaryActivity.currentWord.word);

        type("appl");
        activity.findViewById(R.id.buttonSearch).performClick();
        idle();
        // "appl" has no entry, so the nearest word, apple, is shown, and its arguments carry the
        // not-found flag.
        assertEquals("apple", ((StarDictWord) shown().getArguments().getSerializable(MainDictionaryActivity.FRAGMENT_WORD_OBJECT_KEY)).word);
        assertTrue(shown().getArguments().getBoolean(MainDictionaryActivity.CAN_NOT_FIND));

        // with every dictionary turned off nothing can be looked up
        for (DictionaryInfo info : DictUtil.INSTANCE.getDownloadDictionaries()) {
            DictUtil.INSTANCE.checkDict(info);
        }
        type("apple");
        activity.findViewById(R.id.buttonSearch).performClick();
        idle();
        assertEquals("Please download appropriated dictionary to start to search", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingAWordInADefinitionLooksItUp() throws Exception {
        type("apply");
        activity.findViewById(R.id.buttonSearch).performClick();
        idle();
        // The definition page registers this bridge under the name "MyAndroid"; its call here
        // stands in for a tap on a word in the page.
        final JavaScriptInterface js = (JavaScriptInterface) shadowOf(page(0)).getJavascriptInterface("MyAndroid");
        // the page script calls in from a thread with no Looper
        Thread script = new Thread(() -> js.receiveValueFromJs("banana"));
        script.start();
        // Joining first makes sure the call has posted its work before idle runs it.
        script.join();
        idle();
        assertEquals("banana", MainDictionaryActivity.currentWord.word);
        assertTrue(pageText(0).contains("a long fruit"));
        // The tapped word is also put in the search box.
        assertEquals("banana", ((EditText) activity.findViewById(R.id.editTextSearch)).getText().toString());
    }

    @Test
    public void thePagerWalksBackAndNextZoomsAndSpeaks() {
        type("apple");
        activity.findViewById(R.id.buttonSearch).performClick();
        idle();
        type("banana");
        activity.findViewById(R.id.buttonSearch).performClick();
        idle();
        View pager = shown().getView();
        // Back returns to apple, the earlier lookup, and next goes forward to banana again.
        pager.findViewById(R.id.buttonBack).performClick();
        idle();
        assertEquals("apple", MainDictionaryActivity.currentWord.word);
        pager.findViewById(R.id.buttonNext).performClick();
        idle();
        assertEquals("banana", MainDictionaryActivity.currentWord.word);

        pager.findViewById(R.id.buttonFontBigger).performClick();
        // Each step is 15 from a default of 100: one bigger step gives 115, which is also saved as
        // fontSize, and two smaller steps give 85.
        assertEquals(115, page(0).getSettings().getTextZoom());
        assertEquals(115, app.getSharedPreferences("PowerDictPrefsFile", 0).getInt("fontSize", 100));
        pager.findViewById(R.id.buttonFontSmaller).performClick();
        pager.findViewById(R.id.buttonFontSmaller).performClick();
        assertEquals(85, page(0).getSettings().getTextZoom());

        // the text-to-speech check answers that voice data is there
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        pager.findViewById(R.id.buttonSpeak).performClick();
        assertEquals("banana", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    @Test
    public void theLanguageButtonSwitchesToTheVietnameseDictionaries() throws Exception {
        writeDict("star_vietanh", "xin chao", "hello");
        // Rescans the dictionary folder and refreshes the active list, so the new Vietnamese
        // dictionary is counted before the lookup.
        DictUtil.INSTANCE.updateDownloadDictionaries();
        MainDictionaryActivity.updateActiveDictionaries();
        type("apple");
        activity.findViewById(R.id.buttonSearch).performClick();
        idle();
        View language = shown().getView().findViewById(R.id.buttonLanguage);
        assertEquals(View.VISIBLE, language.getVisibility());
        // With a Vietnamese dictionary present, the button shows; pressing it switches lookups to
        // that dictionary, so "xin chao" opens a single Vietnamese tab.
        language.performClick();
        assertEquals("Change lookup language to Vietnamese", ShadowToast.getTextOfLatestToast());
        type("xin chao");
        activity.findViewById(R.id.buttonSearch).performClick();
        idle();
        assertEquals(list("VIETNAMESE ENGLISH"), tabs(activity));
        assertTrue(pageText(0).contains("hello"));
    }
}
