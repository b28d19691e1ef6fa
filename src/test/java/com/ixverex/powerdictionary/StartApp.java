package com.ixverex.powerdictionary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.googlecode.mirezo.DictUtil;
import com.ixverex.powerdictionary.util.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import server.AppServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Starts the app in its host: the manifest's launcher activity, with the files of the folder given
 * as -Ddicts=... (a StarDict dictionary, say longman.ifo/.idx/.dict) in the dictionary folder, and
 * prints what the first screen shows. Run with: mvn -q test -Dtest=StartApp -Ddicts=FOLDER
 * With -Dserver=FOLDER the app's server is the stand-in server.AppServer on that folder: what the
 * app fetches at start runs to its end, and after a self-restart the app is started again.
 */
public class StartApp extends AppTestBase {

    @Test
    public void startTheLauncher() throws Exception {
        String dicts = System.getProperty("dicts");
        File[] files = dicts == null ? null : new File(dicts).listFiles();
        if (files != null) {
            for (File file : files) {
                Files.copy(file.toPath(), new File(DictUtil.DICT_PATH, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        String folder = System.getProperty("server");
        if (folder == null) {
            launch();
            return;
        }
        AppServer appServer = new AppServer(new File(folder));
        PreferenceUtil.setURLPref(appServer.url());
        resetStatics();
        boolean restarted = launch();
        // the learning update and a dictionary download run to their end
        awaitBackground();
        restarted |= restarts(AppTestBase::idle);
        StringBuilder out = new StringBuilder();
        for (Toast toast : shadowOf(app).getShownToasts()) {
            out.append("Toast: ").append((String) ReflectionHelpers.getField(Shadow.extract(toast), "text")).append('\n');
        }
        out.append("Files: ").append(String.join(", ", new File(DictUtil.DICT_PATH).list())).append('\n');
        System.out.println(out);
        if (restarted) {
            resetStatics();
            ShadowAlertDialog.reset();
            launch();
        }
        appServer.stop();
    }

    /**
     * Starts the manifest's launcher activity and prints what its first screen shows; tells whether
     * the app restarted itself meanwhile (a download from a local server can end that soon).
     */
    private boolean launch() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch);
        boolean restarted = restarts(() -> {
            controller.setup();
            idle();
        });
        Activity activity = controller.get();
        StringBuilder screen = new StringBuilder("Started " + launcher.getSimpleName() + "\n");
        describe(activity.getWindow().getDecorView(), screen);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            screen.append("Dialog: ").append(shadowOf(dialog).getTitle()).append(" - ")
                    .append(shadowOf(dialog).getMessage()).append('\n');
        }
        System.out.println(screen);
        return restarted;
    }

    private static void describe(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text.length() > 0 || hint != null) {
                out.append(view.getClass().getSimpleName()).append(": ").append(text.length() > 0 ? text : "(" + hint + ")").append('\n');
            }
        } else if (view.getContentDescription() != null) {
            out.append(view.getClass().getSimpleName()).append(": ").append(view.getContentDescription()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
