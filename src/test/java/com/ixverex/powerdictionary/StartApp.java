package com.ixverex.powerdictionary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.googlecode.mirezo.DictUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Starts the app in its host: the manifest's launcher activity, with the files of the folder given
 * as -Ddicts=... (a StarDict dictionary, say longman.ifo/.idx/.dict) in the dictionary folder, and
 * prints what the first screen shows. Run with: mvn -q test -Dtest=StartApp -Ddicts=FOLDER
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
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        idle();
        StringBuilder screen = new StringBuilder("Started " + launcher.getSimpleName() + "\n");
        describe(activity.getWindow().getDecorView(), screen);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            screen.append("Dialog: ").append(org.robolectric.Shadows.shadowOf(dialog).getTitle()).append(" - ")
                    .append(org.robolectric.Shadows.shadowOf(dialog).getMessage()).append('\n');
        }
        System.out.println(screen);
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
