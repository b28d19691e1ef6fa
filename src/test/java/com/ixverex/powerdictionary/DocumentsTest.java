/*
 * Drives the documents screen end to end under Robolectric. The tests open it from the main
 * activity and register for push messages, reporting the registration to the local test server.
 * They pick a text file through the file dialog, list documents in the sidebar and show a document
 * that arrives in a push message. Shared helpers open the screen, read the HTML last loaded into
 * the explanation web view and lay out the sidebar so its rows can be clicked. Server calls land
 * in requests, which the registration tests poll.
 */
package com.ixverex.powerdictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.android.gcm.GCMRegistrar;
import com.googlecode.mirezo.JavaScriptInterface;
import com.ixverex.powerdictionary.chrome.HistoryDatabase;
import com.ixverex.powerdictionary.chrome.Prefs;
import com.ixverex.powerdictionary.pager.DocumentManagerFragment;
import com.ixverex.powerdictionary.pager.WordPagerFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

public class DocumentsTest extends AppTestBase {

    @Before
    public void dictionary() throws Exception {
        // A two-word dictionary is written before every test so the main activity has a dictionary
        // to start with.
        writeDict("longman", "apple", "a round fruit", "banana", "a long fruit");
    }

    private void openDocuments() {
        // Starts the main activity, taps the documents button and lets queued work run, leaving
        // the started activity in the shared field.
        activity = start();
        activity.findViewById(R.id.buttonDocuments).performClick();
        idle();
    }

    private String page() {
        // Reads the data string of the last loadData call on the explanation web view;
        // getLastLoadData is null when nothing was ever loaded.
        return shadowOf((WebView) activity.findViewById(R.id.webViewExplain)).getLastLoadData().data;
    }

    private ListView sidebar() {
        ListView list = (ListView) activity.findViewById(R.id.sidebar_list);
        // The list is laid out before it is returned so later clicks and child lookups act on real
        // rows.
        layout(list);
        return list;
    }

    /** Runs an intent through the app's GCM service, as the push service would deliver it. */
    private static void gcm(Intent intent) {
        // handleIntent runs the service's work on the calling thread, so the test continues only
        // after the intent is handled.
        Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
    }

    private void awaitRegisteredOnServer() throws InterruptedException {
        // Polls up to 50 times at 50 ms, about 2.5 seconds, until the server has seen a register
        // request; if none arrives it returns quietly and the assertions that follow fail.
        for (int i = 0; i < 50 && !requests.contains("/register"); i++) {
            Thread.sleep(50);
        }
        // A further 100 ms gives the app time to store the outcome, since the server records the
        // request before the app handles the response.
        Thread.sleep(100);
    }

    @Test
    public void withoutAnAccountTheSetupOpensAndTheDocumentsScreenShows() {
        openDocuments();
        // With no account name stored, opening documents starts the setup activity, yet the
        // documents fragment is still shown.
        assertEquals(SetupActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shown() instanceof DocumentManagerFragment);
    }

    @Test
    public void aNewRegistrationIsSentToTheServer() throws Exception {
        serve("register", new byte[0], 200);
        // A stored account name skips setup, so opening the screen starts the registration service
        // instead.
        Prefs.get(app).edit().putString("accountName", "reader@example.com").commit();
        openDocuments();
        assertTrue(shown() instanceof DocumentManagerFragment);
        Intent registration = shadowOf(app).getNextStartedService();
        // The id carried by the started service intent must match the one the registrar reports
        // for the app.
        assertEquals(GCMRegistrar.getRegistrationId(app), registration.getStringExtra("registration_id"));
        gcm(registration);
        awaitRegisteredOnServer();
        assertTrue(GCMRegistrar.isRegisteredOnServer(app));
    }

    @Test
    public void aRegistrationTheServerRefusesIsSentAgainNextTime() throws Exception {
        // A 403 answer leaves the app marked as not registered on the server.
        serve("register", new byte[0], 403);
        Prefs.get(app).edit().putString("accountName", "reader@example.com").commit();
        openDocuments();
        gcm(shadowOf(app).getNextStartedService());
        awaitRegisteredOnServer();
        assertFalse(GCMRegistrar.isRegisteredOnServer(app));
        // Requests are cleared so the final check sees only what reopening the screen sends.
        requests.clear();
        activity.onBackPressed();
        idle();
        activity.findViewById(R.id.buttonDocuments).performClick();
        awaitRegisteredOnServer();
        // Reopening the documents screen sends exactly one register request again, with no new
        // registration intent delivered.
        assertEquals(list("/register"), requests);
    }

    @Test
    public void aPickedTextFileIsShownListedAndItsWordsLookedUp() throws Exception {
        // Two files sit in the root folder; the dialog must list the text file and leave the image
        // out.
        File text = new File(root, "notes.txt");
        write(text, "I ate an apple & a pear".getBytes("UTF-8"));
        write(new File(root, "photo.jpg"), new byte[1]);
        openDocuments();
        activity.findViewById(R.id.fl_load_file).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The pick intent is run as the file dialog activity itself, and its list is laid out so
        // the rows exist to be clicked.
        Activity dialog = Robolectric.buildActivity(FileDialog.class, pick.intent).setup().get();
        ListView files = ((android.app.ListActivity) dialog).getListView();
        layout(files);
        int notes = -1;
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            assertFalse(files.getAdapter().getItem(i).equals("photo.jpg"));
            if (files.getAdapter().getItem(i).equals("notes.txt")) {
                notes = i;
            }
        }
        files.performItemClick(files.getChildAt(notes), notes, 0);
        assertTrue(dialog.isFinishing());
        // Clicking the row finishes the dialog, and its result intent is fed back to the main
        // activity as a successful pick.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
        idle();
        // The & arrives as &amp;, so the file's text goes into the HTML escaped.
        assertTrue(page().contains("I ate an apple &amp; a pear"));
        // The sidebar lists the file under its full path.
        assertEquals(text.getPath(), sidebar().getAdapter().getItem(0));
        // tapping the file in the list shows it again, a character across the first 1024 bytes whole
        write(text, ("an apple again " + "x".repeat(1008) + "\u00e9").getBytes("UTF-8"));
        sidebar().performItemClick(null, 0, 0);
        assertTrue(page().contains("an apple again"));
        assertTrue(page().contains("x\u00e9"));

        // a word tapped in the document is looked up
        final JavaScriptInterface js = (JavaScriptInterface) shadowOf((WebView) activity.findViewById(R.id.webViewExplain))
                .getJavascriptInterface("MyAndroid");
        Thread script = new Thread(() -> js.receiveValueFromJs("apple"));
        script.start();
        script.join();
        // Once the thread has ended, idle runs what the call posted, and the word pager then shows
        // apple as the current word.
        idle();
        assertTrue(shown() instanceof WordPagerFragment);
        assertEquals("apple", MainDictionaryActivity.currentWord.word);

    }

    @Test
    public void aFileThatCannotBeReadShowsNothingAndIsNotListed() throws Exception {
        openDocuments();
        activity.findViewById(R.id.fl_load_file).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // A result naming a file that does not exist is handed back as if it had been picked.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("RESULT_PATH", new File(root, "gone.txt").getPath()));
        idle();
        assertEquals(0, sidebar().getAdapter().getCount());
        // Nothing is listed, and the saved list of local documents reads back empty.
        assertEquals("", app.getSharedPreferences("luat.powerdict.local.documents", 0).getString(DocumentManagerFragment.LOCAL_DOCS, ""));
    }

    @Test
    public void chromeDocumentsAreListedAndOneThatArrivesIsShown() throws Exception {
        // One document is stored before start; a second arrives as a RECEIVE push message
        // delivered through the service.
        HistoryDatabase.get(app).insertChromeDoc("http://pages.example/a", "First page", "older text");
        activity = start();
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
        message.putExtra("url", "http://pages.example/b");
        message.putExtra("title", "Second page");
        message.putExtra("sel", "the newest text");
        gcm(message);
        idle();
        // The arriving message opens the documents screen and shows its selected text.
        assertTrue(shown() instanceof DocumentManagerFragment);
        assertTrue(page().contains("the newest text"));
        ListView list = sidebar();
        // The newest document is listed first and the stored one after it.
        assertEquals("Second page", list.getAdapter().getItem(0).toString());
        assertEquals("First page", list.getAdapter().getItem(1).toString());
        // Clicking the second row loads the older document's text.
        list.performItemClick(null, 1, 0);
        assertTrue(page().contains("older text"));
    }

    @Test
    public void anEmptyDocumentListShowsNothing() {
        openDocuments();
        assertEquals(0, sidebar().getAdapter().getCount());
        // With no documents, the web view never receives any data.
        assertEquals(null, shadowOf((WebView) activity.findViewById(R.id.webViewExplain)).getLastLoadData());
    }

    @Test
    public void theSetupKeepsThePickedAccountAndStartsRegistration() {
        // A single account is added so the setup list has one row to pick.
        shadowOf(AccountManager.get(app)).addAccount(new Account("reader@example.com", "com.google"));
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        ListView accounts = setup.getListView();
        layout(accounts);
        // Picking the row stores the account name, starts a REGISTRATION service intent and
        // finishes setup.
        accounts.performItemClick(accounts.getChildAt(0), 0, 0);
        assertEquals("reader@example.com", Prefs.get(app).getString("accountName", null));
        assertEquals("com.google.android.c2dm.intent.REGISTRATION", shadowOf(app).getNextStartedService().getAction());
        assertTrue(setup.isFinishing());
    }

    @Test
    public void theSidebarButtonOpensAndClosesTheSidebar() {
        openDocuments();
        // The sidebar is the first child of the animation layout; it starts hidden and each tap on
        // the content button toggles it.
        View sidebar = ((ViewGroup) activity.findViewById(R.id.animation_layout)).getChildAt(0);
        assertEquals(View.GONE, sidebar.getVisibility());
        activity.findViewById(R.id.content_button).performClick();
        assertEquals(View.VISIBLE, sidebar.getVisibility());
        activity.findViewById(R.id.content_button).performClick();
        assertEquals(View.GONE, sidebar.getVisibility());
    }
}
