package com.ixverex.powerdictionary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.googlecode.mirezo.DictUtil;
import com.ixverex.download.tasks.DownloadTask;
import com.ixverex.powerdictionary.pager.WordFragment;
import com.ixverex.powerdictionary.util.LearningUpdateUtil;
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

    @Before
    public void resetApp() throws Exception {
        if (root == null) {
            root = Files.createTempDirectory("powerdict-test").toFile();
        }
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        delete(root);
        new File(root, "powerdict").mkdirs();
        app = RuntimeEnvironment.getApplication();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        app.getSharedPreferences("PowerDictPrefsFile", 0).edit().putString("url", url).commit();
        Field context = MainDictionaryActivity.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(null, app);
        DictUtil.DICT_PATH = root + "/powerdict/";
        DictUtil.INSTANCE = new DictUtil();
        LearningUpdateUtil.VERSION_URL = url + "version";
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
    public void stopServer() {
        server.stop(0);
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
        return controller.get();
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
