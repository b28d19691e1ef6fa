/*
 * Small working replacement for the about-screen library's AboutActivity: it shows the app's
 * version and author, then its read-me, change log, FAQ, licence and to-do texts, all from the
 * resources that the library's given R names.
 */
package com.torlenia.util.aboutactivity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringBuilder text = new StringBuilder();
        text.append(getString(R.string.aboutactivity_info_category)).append("\n\n");
        text.append(getString(R.string.aboutactivity_version)).append(": ").append(versionName()).append('\n');
        text.append(getString(R.string.aboutactivity_author)).append(": ")
                .append(getString(R.string.aboutactivity_authoremail_summary)).append('\n');
        int[][] sections = {
                { R.string.aboutactivity_readme, R.raw.readme },
                { R.string.aboutactivity_changelog, R.raw.changelog },
                { R.string.aboutactivity_faq, R.raw.faq },
                { R.string.aboutactivity_license, R.raw.eula },
                { R.string.aboutactivity_todo, R.raw.todo } };
        for (int[] section : sections) {
            text.append("\n").append(getString(section[0])).append("\n").append(raw(section[1])).append('\n');
        }
        TextView view = new TextView(this);
        view.setPadding(20, 20, 20, 20);
        view.setText(text);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(view);
        setContentView(scroll);
    }

    private String versionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private String raw(int id) {
        try {
            InputStream in = getResources().openRawResource(id);
            byte[] data = new byte[in.available()];
            int read = in.read(data);
            in.close();
            return new String(data, 0, Math.max(read, 0), "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }
}
