package com.ixverex.powerdictionary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.googlecode.mirezo.DictUtil;
import com.ixverex.download.tasks.DownloadTask;
import com.ixverex.powerdictionary.pager.WordFragment;
import com.ixverex.powerdictionary.util.LearningUpdateUtil;
import com.ixverex.powerdictionary.util.PreferenceUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPOutputStream;

/**
 * Starts every test from a clean app: one storage folder for the whole run (the app keeps paths
 * in statics), emptied before each test, the app's static state reset, and the URL setting
 * pointed at an HTTP server on 127.0.0.1 that the test fills.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static File root;
    protected Application app;
    protected HttpServer server;
    protected String url;
    protected final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    protected ActivityController<MainDictionaryActivity> controller;
    protected MainDictionaryActivity activity;

    @Before
    public void resetApp() throws Exception {
        if (root == null) {
            root = Files.createTempDirectory("powerdict-test").toFile();
        }
        trapExit();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        delete(root);
        new File(root, "powerdict").mkdirs();
        app = RuntimeEnvironment.getApplication();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        app.getSharedPreferences("PowerDictPrefsFile", 0).edit().putString("url", url).commit();
        resetStatics();
    }

    /** Gives the app's statics the values that a new process starts with. */
    protected static void resetStatics() throws Exception {
        Field context = MainDictionaryActivity.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());
        DictUtil.DICT_PATH = root + "/powerdict/";
        DictUtil.INSTANCE = new DictUtil();
        LearningUpdateUtil.VERSION_URL = PreferenceUtil.getURLPref() + "version";
        LearningUpdateUtil.LOCAL_VERSION = DictUtil.DICT_PATH + "version";
        LearningUpdateUtil.LOCAL_LEARNING_WORD_GROUP = DictUtil.DICT_PATH + "word_groups.db";
        MainDictionaryActivity.dicts = null;
        MainDictionaryActivity.backStack = null;
        MainDictionaryActivity.nextStack = null;
        MainDictionaryActivity.currentWord = null;
        DownloadTask.downloadingDicts.clear();
        WordFragment.getFragments().clear();
    }

    @After
    @SuppressWarnings("removal")
    public void stopServer() {
        server.stop(0);
        // the test runner ends its JVM with System.exit
        System.setSecurityManager(null);
    }

    private static void delete(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                delete(f);
                f.delete();
            }
        }
    }

    /** Serves data at url + path, and records each request's path. */
    protected void serve(String path, final byte[] data, final int status) {
        server.createContext("/" + path, exchange -> {
            requests.add(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
            OutputStream out = exchange.getResponseBody();
            out.write(data);
            out.close();
        });
    }

    protected MainDictionaryActivity start() {
        controller = Robolectric.buildActivity(MainDictionaryActivity.class).setup();
        idle();
        activity = controller.get();
        return activity;
    }

    /** The screen shown in the main activity's fragment container. */
    protected android.support.v4.app.Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /** Runs the main looper until it stays idle: the app posts work from threads of its own. */
    protected static void idle() {
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the view out on a 480 x 800 screen, so that its rows exist and have places. */
    protected static void layout(android.view.View view) {
        view.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /** Types the word into the search box and presses the search button. */
    protected static void search(MainDictionaryActivity activity, String word) {
        ((android.widget.EditText) activity.findViewById(R.id.editTextSearch)).setText(word);
        idle();
        activity.findViewById(R.id.buttonSearch).performClick();
        idle();
    }

    /** The titles of the word pager's tabs. */
    protected static List<String> tabs(MainDictionaryActivity activity) {
        android.view.ViewGroup tabs = (android.view.ViewGroup) ((android.view.ViewGroup) activity.findViewById(R.id.swipey_tabs)).getChildAt(0);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            titles.add(((android.widget.TextView) tabs.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    /** Waits for the app's AsyncTasks started so far: they run one after another. */
    protected static void awaitBackground() throws InterruptedException {
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(20, java.util.concurrent.TimeUnit.SECONDS);
    }

    /** A dictionary zip as the server holds it: id.ifo, id.idx and id.dict at its top. */
    protected static byte[] dictZip(String id, String... wordsAndMeanings) throws IOException {
        File folder = Files.createTempDirectory("zip").toFile();
        writeDict(folder, id, false, wordsAndMeanings);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes);
        for (File f : folder.listFiles()) {
            zip.putNextEntry(new java.util.zip.ZipEntry(f.getName()));
            zip.write(Files.readAllBytes(f.toPath()));
        }
        zip.close();
        return bytes.toByteArray();
    }

    /**
     * The app restarts itself with System.exit (DownloadTask, resetApp); here that exit throws
     * a RestartException instead, which reaches the code that ran the looper.
     */
    @SuppressWarnings("removal")
    private static void trapExit() {
        System.setSecurityManager(new ExitTrap());
    }

    @SuppressWarnings("removal")
    private static class ExitTrap extends SecurityManager {
        @Override
        public void checkPermission(java.security.Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            throw new RestartException();
        }
    }

    protected static class RestartException extends SecurityException {
    }

    /** Runs work (starting or idling the app) and tells whether the app restarted itself in it. */
    protected static boolean restarts(Runnable work) {
        try {
            work.run();
            return false;
        } catch (RuntimeException e) {
            for (Throwable t = e; t != null; t = t.getCause()) {
                if (t instanceof RestartException) {
                    return true;
                }
            }
            throw e;
        }
    }

    /** A learning database as the server holds it (word_groups.db): one group with these words. */
    protected static byte[] learningDb(String title, String... words) throws IOException {
        File file = new File(Files.createTempDirectory("db").toFile(), "word_groups.db");
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL(MySQLiteUpdateHelper.TABLE_HISTORY_CREATE);
        db.execSQL(MySQLiteUpdateHelper.TABLE_WORD_GROUP_CREATE.replace(" integer)", " integer, url text)"));
        db.execSQL(MySQLiteUpdateHelper.TABLE_WORD_GROUP_DETAIL_CREATE);
        db.execSQL("insert into word_group (title, description, date_create) values (?, '', 0)", new Object[] { title });
        for (int i = 0; i < words.length; i++) {
            db.execSQL("insert into history (word, search_date) values (?, 0)", new Object[] { words[i] });
            db.execSQL("insert into word_group_detail (group_id, word, date_create) values (1, ?, ?)", new Object[] { i + 1, i });
        }
        db.close();
        return Files.readAllBytes(file.toPath());
    }

    /** Writes a StarDict dictionary id.ifo/.idx/.dict (.dict.dz when dz) into folder. */
    public static void writeDict(File folder, String id, boolean dz, String... wordsAndMeanings) throws IOException {
        List<String[]> entries = new ArrayList<String[]>();
        for (int i = 0; i < wordsAndMeanings.length; i += 2) {
            entries.add(new String[] { wordsAndMeanings[i], wordsAndMeanings[i + 1] });
        }
        entries.sort((a, b) -> {
            int c = a[0].toLowerCase().compareTo(b[0].toLowerCase());
            return c != 0 ? c : a[0].compareTo(b[0]);
        });
        ByteArrayOutputStream idx = new ByteArrayOutputStream();
        ByteArrayOutputStream dict = new ByteArrayOutputStream();
        for (String[] e : entries) {
            byte[] meaning = e[1].getBytes(StandardCharsets.UTF_8);
            idx.write(e[0].getBytes(StandardCharsets.UTF_8));
            idx.write(0);
            idx.write(java.nio.ByteBuffer.allocate(8).putInt(dict.size()).putInt(meaning.length).array());
            dict.write(meaning);
        }
        folder.mkdirs();
        write(new File(folder, id + ".ifo"), ("StarDict's dict ifo file\nversion=2.4.2\nwordcount=" + entries.size()
                + "\nidxfilesize=" + idx.size() + "\nbookname=" + id + "\nsametypesequence=m\n").getBytes(StandardCharsets.UTF_8));
        write(new File(folder, id + ".idx"), idx.toByteArray());
        if (dz) {
            OutputStream out = new GZIPOutputStream(new FileOutputStream(new File(folder, id + ".dict.dz")));
            out.write(dict.toByteArray());
            out.close();
        } else {
            write(new File(folder, id + ".dict"), dict.toByteArray());
        }
    }

    protected static void writeDict(String id, String... wordsAndMeanings) throws IOException {
        writeDict(new File(DictUtil.DICT_PATH), id, false, wordsAndMeanings);
    }

    protected static void write(File file, byte[] data) throws IOException {
        Files.write(file.toPath(), data);
    }

    protected static List<String> list(String... items) {
        return Arrays.asList(items);
    }
}
