/*
 * Robolectric tests of the dictionary app's start-up. With a dictionary written in place, the main
 * activity opens on the main menu fragment, and the test checks its views, the analytics screen
 * hit, the banners, the About screen and a word search. Without a dictionary, the default one is
 * served as a zip and fetched behind a download dialog, and the main activity is started again.
 * Both tests use AppTestBase helpers (writeDict, serve, start, idle, awaitBackground, restarts)
 * and its fields activity, controller and app.
 */
package com.ixverex.powerdictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.googlecode.mirezo.DictUtil;
import com.ixverex.powerdictionary.pager.MainMenuFragment;
import com.ixverex.powerdictionary.pager.WordPagerFragment;
import com.torlenia.util.aboutactivity.AboutActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class StartTest extends AppTestBase {

    @Test
    public void startsOnTheMainMenuWithADictionary() throws Exception {
        // After the dictionary name, the arguments come in word and definition pairs: two entries,
        // apple and apply, of which apple is searched for later.
        writeDict("longman", "apple", "a fruit", "apply", "to ask");
        start();

        assertTrue(shown() instanceof MainMenuFragment);
        for (int id : new int[] { R.id.buttonHistory, R.id.buttonFavorite, R.id.buttonDownload, R.id.buttonDictOrder,
                R.id.buttonGroups, R.id.buttonDocuments, R.id.editTextSearch }) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        // the analytics hit went through the stand-in tracker, and the AdMob view shows here
        assertEquals("MainDictionaryActivity", ((PowerDictionaryApplication) activity.getApplication())
                .getTracker(PowerDictionaryApplication.TrackerName.APP_TRACKER).getSentHits().get(0).get("screen"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adModBanner).getVisibility());
        // The two banners are checked as a pair here and again after the search, where the test
        // expects them swapped.
        assertEquals(View.GONE, activity.findViewById(R.id.startAppBanner).getVisibility());

        // the popup menu's About opens the about screen
        activity.findViewById(R.id.relativeMenuItem).performClick();
        // performIdentifierAction runs the About item's handler on the popup that the click above
        // opened, as a tap would.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.item_about, 0);
        // getNextStartedActivity takes the started intent without launching it, so the about
        // screen is built from that same intent below.
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        // The about screen's content is a scroll view whose first child is the text view, so this
        // path depends on that layout.
        android.view.ViewGroup scroll = (android.view.ViewGroup) ((android.view.ViewGroup) aboutScreen.findViewById(android.R.id.content)).getChildAt(0);
        String aboutText = ((android.widget.TextView) scroll.getChildAt(0)).getText().toString();
        // The version line is the version label, a colon and the package's version name, so any
        // version name starting 1.0 passes.
        assertTrue(aboutText.contains("Version: 1.0"));
        assertTrue(aboutText.contains("StarDict dictionaries"));

        // a looked-up word shows the StartApp banner in place of the AdMob view
        ((android.widget.EditText) activity.findViewById(R.id.editTextSearch)).setText("apple");
        // The test idles between setting the text and clicking, and again after the click, so the
        // pager fragment is in place before shown() is checked.
        idle();
        activity.findViewById(R.id.buttonSearch).performClick();
        idle();
        assertTrue(shown() instanceof WordPagerFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.startAppBanner).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.adModBanner).getVisibility());
    }

    @Test
    public void withoutADictionaryTheDefaultOneIsDownloaded() throws Exception {
        serve("longman.zip", dictZip("longman", "apple", "a fruit"), 200);
        assertTrue(restarts(() -> {
            controller = Robolectric.buildActivity(MainDictionaryActivity.class).setup();
            assertEquals("Download dictionary", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
            // The lambda cannot throw the checked InterruptedException, so it is rethrown
            // unchecked, which fails the test.
            try {
                awaitBackground();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            idle();
        }));
        // The unzipped dictionary's idx file must now sit under DictUtil.DICT_PATH.
        assertTrue(new File(DictUtil.DICT_PATH, "longman.idx").exists());
        assertEquals("Longman Dictionary is downloaded successfully", ShadowToast.getTextOfLatestToast());
        // The restart is read from the application's shadow rather than the activity's.
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(MainDictionaryActivity.class.getName(), restart.getComponent().getClassName());
    }
}
