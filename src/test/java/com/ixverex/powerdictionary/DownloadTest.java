/*
 * Tests downloading, installing and ordering dictionaries and updating the learning database, all
 * against the local test server. Downloads run in the background, so tests wait with
 * awaitBackground before checking for a restart, the toast shown and the files in the dictionary
 * folder. Helpers find a dictionary's row by name and fake a drag on a list with three touch
 * events. Another helper writes the given dictionaries and opens the order screen. Every test
 * writes at least one dictionary before the main activity starts.
 */
package com.ixverex.powerdictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.googlecode.mirezo.DictUtil;
import com.ixverex.download.tasks.DownloadTask;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DownloadTest extends AppTestBase {

    private ListView openDownloads() throws Exception {
        // Only this one dictionary is on disk, so every other known dictionary appears in the
        // download list.
        writeDict("longman", "apple", "a round fruit");
        activity = start();
        activity.findViewById(R.id.buttonDownload).performClick();
        idle();
        return (ListView) activity.findViewById(R.id.listViewDictionary);
    }

    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are matched by display name, and getView builds a fresh row view for that
            // position; an unknown name fails the test instead of returning null.
            if (((DictionaryInfo) list.getAdapter().getItem(i)).getName().equals(name)) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    @Test
    public void aDictionaryIsDownloadedExtractedAndTheAppRestarts() throws Exception {
        ListView toDownload = openDownloads();
        ListView downloaded = (ListView) activity.findViewById(R.id.listViewDownloadedDictionary);
        // Every known dictionary except the one already written is offered for download.
        assertEquals(DictUtil.INSTANCE.getDictionaries().size() - 1, toDownload.getAdapter().getCount());
        View longman = row(downloaded, "Longman Dictionary");
        assertEquals(R.drawable.longman, shadowOf(((ImageButton) longman.findViewById(R.id.buttonDictImg)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, activity.findViewById(R.id.textNotify1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.textNotify2).getVisibility());

        // The server answers the zip request with a dictionary built from one word and its
        // meaning, and clicking the row starts the download.
        serve("Cambridge.zip", dictZip("Cambridge", "apple", "fruit of the apple tree"), 200);
        row(toDownload, "Cambridge Advanced Learner Dictionary").performClick();
        awaitBackground();
        assertTrue(restarts(AppTestBase::idle));
        assertTrue(new File(DictUtil.DICT_PATH, "Cambridge.idx").exists());
        assertEquals("Cambridge Advanced Learner Dictionary is downloaded successfully", ShadowToast.getTextOfLatestToast());
        // After install both dictionaries count as downloaded and both are active for lookups.
        assertEquals(2, DictUtil.INSTANCE.getDownloadDictionaries().size());
        assertEquals(2, MainDictionaryActivity.dicts.size());
        VocabularyDataSource data = new VocabularyDataSource(app);
        data.open();
        // The order entry under id 2 holds position 1, second after the entry at 0.
        assertEquals(1, data.getDictOrder(2).getOrder());
        data.close();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification reports the finished download, and the main activity is started again.
        assertEquals("Download finished", shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.text"));
        assertEquals(MainDictionaryActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withNoNetworkTheDialogShows() throws Exception {
        ListView toDownload = openDownloads();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile and wifi are both marked disconnected so the app sees no network at all.
        for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
            shadowOf(manager).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        row(toDownload, "MacMillan American").performClick();
        idle();
        assertEquals("You do not have internet connection, please set up data connection",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The refused download is not left registered as in progress.
        assertTrue(DownloadTask.downloadingDicts.isEmpty());
    }

    @Test
    public void aFailedDownloadTellsTheUserAndCanBeTriedAgain() throws Exception {
        ListView toDownload = openDownloads();
        final CountDownLatch release = new CountDownLatch(1);
        // The handler records the request, then blocks up to ten seconds on the latch before
        // answering 404, so the download is still running when the row is clicked a second time.
        server.createContext("/MacMillan.zip", exchange -> {
            requests.add(exchange.getRequestURI().getPath());
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        row(toDownload, "MacMillan American").performClick();
        // This second click comes while the first download waits and is refused with a toast.
        row(toDownload, "MacMillan American").performClick();
        idle();
        assertTrue(ShadowToast.showedToast("You are downloading this dictionary"));
        // Releasing the latch sends the 404, so the download fails.
        release.countDown();
        awaitBackground();
        assertFalse(restarts(AppTestBase::idle));
        assertEquals("You have unexpected problem with internet connection, please try to download MacMillan American later",
                ShadowToast.getTextOfLatestToast());
        // A failed download leaves no dictionary file in the folder.
        assertFalse(new File(DictUtil.DICT_PATH, "MacMillan.ifo").exists());

        // Another click after the failure must reach the server again, which shows the dictionary
        // is no longer marked as downloading.
        int tried = requests.size();
        row(toDownload, "MacMillan American").performClick();
        awaitBackground();
        assertTrue(requests.size() > tried);
    }

    /** A refused or broken zip: no restart, the user is told, and the dictionary can be tried again. */
    private void assertNotInstalled(String name) {
        assertFalse(restarts(AppTestBase::idle));
        assertEquals(name + " could not be installed, please try to download it later", ShadowToast.getTextOfLatestToast());
        assertTrue(DownloadTask.downloadingDicts.isEmpty());
        // Every temporary download file must be gone from the dictionary folder after the failure.
        for (String file : new File(DictUtil.DICT_PATH).list()) {
            assertFalse(file.startsWith("temp_download_file_"));
        }
    }

    @Test
    public void aBrokenZipOrAnEntryOutsideTheFolderInstallsNothing() throws Exception {
        ListView toDownload = openDownloads();
        // The body is plain text, not a zip archive.
        serve("MacMillan.zip", "not a zip".getBytes(), 200);
        row(toDownload, "MacMillan American").performClick();
        awaitBackground();
        assertNotInstalled("MacMillan American");

        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes);
        // A valid archive whose second entry climbs out of the folder with ../; even the first,
        // ordinary entry must not be kept, so the archive installs nothing.
        for (String name : new String[] { "EssentialEnglishDictionary.ifo", "../outside.ifo" }) {
            zip.putNextEntry(new java.util.zip.ZipEntry(name));
            zip.write("x".getBytes());
        }
        zip.close();
        serve("EssentialEnglishDictionary.zip", bytes.toByteArray(), 200);
        row(toDownload, "EssentialEnglishDictionary").performClick();
        awaitBackground();
        // The request must have been made, so the rejection comes from the archive, not from a
        // skipped download.
        assertTrue(requests.contains("/EssentialEnglishDictionary.zip"));
        assertFalse(new File(DictUtil.DICT_PATH, "EssentialEnglishDictionary.ifo").exists());
        assertFalse(new File(root, "outside.ifo").exists());
        assertNotInstalled("EssentialEnglishDictionary");
    }

    private void drag(ListView list, int fromRow, float dx, int toRow) {
        View from = list.getChildAt(fromRow);
        // The drag presses a quarter of the way across the list in the middle of the start row,
        // moves dx sideways to the middle of the target row 50 ms later, and lifts there at 100
        // ms; a large dx makes it a sideways swipe.
        float x = list.getWidth() / 4f;
        float y = from.getTop() + from.getHeight() / 2f;
        float toY = list.getChildAt(toRow).getTop() + list.getChildAt(toRow).getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, toY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, toY, 0));
        // Pending work runs and the list is laid out again so its children show the new order.
        idle();
        layout(list);
    }

    /** Starts with these dictionaries, each of which has "apple", and opens the order screen. */
    private ListView openOrder(String... ids) throws Exception {
        for (String id : ids) {
            writeDict(id, "apple", "a fruit");
        }
        activity = start();
        activity.findViewById(R.id.buttonDictOrder).performClick();
        idle();
        ListView order = (ListView) activity.findViewById(R.id.listViewDictionaryOrder);
        layout(order);
        return order;
    }

    @Test
    public void theOrderScreenReordersTurnsOffAndRemovesDictionaries() throws Exception {
        ListView order = openOrder("longman", "Cambridge");
        assertEquals("Longman Dictionary", ((TextView) order.getChildAt(0).findViewById(R.id.text)).getText().toString());

        // Dragging the first row onto the second reorders both the stored dictionary list and the
        // active lookup list.
        drag(order, 0, 0, 1);
        assertEquals("Cambridge", DictUtil.INSTANCE.getDownloadDictionaries().get(0).getId());
        assertEquals("Cambridge", MainDictionaryActivity.dicts.get(0).getDictInfo().getId());
        assertEquals("Cambridge Advanced Learner Dictionary", ((TextView) order.getChildAt(0).findViewById(R.id.text)).getText().toString());
        search(activity, "apple");
        // A search then shows the tabs in the new order, with names in upper case.
        assertEquals(list("CAMBRIDGE ADVANCED LEARNER DICTIONARY", "LONGMAN DICTIONARY"), tabs(activity));
        // back from the word, then from the word list
        activity.onBackPressed();
        activity.onBackPressed();
        idle();
        // The list is fetched again after returning and laid out before its rows are used.
        order = (ListView) activity.findViewById(R.id.listViewDictionaryOrder);
        layout(order);

        // the check box of Longman, now second, turns it off for lookups and on again
        order.getChildAt(1).findViewById(R.id.imageButtonCheck).performClick();
        // Unchecking drops the dictionary from the active lookup list while its row stays on the
        // order screen, as the count after the swipe shows.
        assertEquals(1, MainDictionaryActivity.dicts.size());
        assertEquals("Cambridge", MainDictionaryActivity.dicts.get(0).getDictInfo().getId());
        order.getChildAt(1).findViewById(R.id.imageButtonCheck).performClick();
        assertEquals(2, MainDictionaryActivity.dicts.size());

        // Starting at a quarter of the width and moving three quarters more carries the touch to
        // the right edge, and this swipe removes the row.
        drag(order, 1, order.getWidth() * 0.75f, 1);
        assertEquals(1, order.getAdapter().getCount());
    }

    @Test
    public void aDictionaryDraggedOverTwoRowsIsStoredWhereItIsShown() throws Exception {
        ListView order = openOrder("longman", "Cambridge", "MacMillan");
        // After the first of three rows is dragged onto the third, the stored order must match the
        // shown rows one by one, with the moved dictionary now last.
        drag(order, 0, 0, 2);
        for (int i = 0; i < 3; i++) {
            assertEquals(((TextView) order.getChildAt(i).findViewById(R.id.text)).getText().toString(),
                    DictUtil.INSTANCE.getDownloadDictionaries().get(i).getName());
        }
        assertEquals("Longman Dictionary", DictUtil.INSTANCE.getDownloadDictionaries().get(2).getName());
    }

    @Test
    public void aStoredOrderOutOfRangeFallsBackToTheDefaultOrder() throws Exception {
        writeDict("longman", "apple", "a round fruit");
        writeDict("Cambridge", "apple", "fruit of the apple tree");
        activity = start();
        VocabularyDataSource data = new VocabularyDataSource(app);
        data.open();
        // An entry holding 5 is stored while only two dictionaries exist; reading the list ignores
        // it, keeps the first-written dictionary first and clears the stored orders.
        data.createDictOrder(0, 5);
        data.close();
        assertEquals("longman", DictUtil.INSTANCE.getDownloadDictionaries(true).get(0).getId());
        data.open();
        assertTrue(data.getAllDictOrder().isEmpty());
        data.close();
    }

    @Test
    public void aNewerLearningDatabaseIsDownloadedAtStart() throws Exception {
        writeDict("longman", "apple", "a round fruit");
        // The server reports version 2 and no local version file exists yet, so the learning
        // database is fetched at start.
        serve("version", "version=2\n".getBytes(), 200);
        serve("word_groups.db", learningDb("Fruits", "apple", "banana"), 200);
        activity = start();
        awaitBackground();
        idle();
        assertEquals("Your learning database is updated", ShadowToast.getTextOfLatestToast());
        VocabularyUpdateDataSource learning = new VocabularyUpdateDataSource(app);
        learning.open();
        assertEquals("Fruits", learning.getAllWordGroup().get(0).getTitle());
        learning.close();
    }

    @Test
    public void anEqualLearningVersionDownloadsNothing() throws Exception {
        writeDict("longman", "apple", "a round fruit");
        // With the same version already stored locally, only the version file is requested, never
        // the database.
        write(new File(DictUtil.DICT_PATH, "version"), "version=2\n".getBytes());
        serve("version", "version=2\n".getBytes(), 200);
        serve("word_groups.db", learningDb("Fruits", "apple"), 200);
        activity = start();
        awaitBackground();
        assertTrue(requests.contains("/version"));
        assertFalse(requests.contains("/word_groups.db"));
    }
}
