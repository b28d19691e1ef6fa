/*
 * Shows one folder at a time, starting at external storage. show rebuilds names for the folder and
 * gives it to the list, so a tapped row's position maps straight back to its name. onListItemClick
 * then either calls show again for a parent or subfolder, or returns the file's path and closes.
 */
package com.ixverex.powerdictionary;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lets the user walk the folders, from external storage, and pick a file whose name ends with one
 * of FORMAT_FILTER's endings. The chosen file's path is returned as RESULT_PATH.
 */
public class FileDialog extends ListActivity {
	public static final String FORMAT_FILTER = "FORMAT_FILTER";
	public static final String RESULT_PATH = "RESULT_PATH";
	/**
	 * The first row of every folder except the root. A click is read as "go up" when the text
	 * matches exactly.
	 */
	private static final String PARENT = "../";

	private File current;
	private String[] formatFilter;
	private List<String> names;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		formatFilter = getIntent().getStringArrayExtra(FORMAT_FILTER);
		show(Environment.getExternalStorageDirectory());
	}

	/**
	 * Directory rows get a trailing "/" so that a click can tell them from files. Arrays.sort
	 * orders the File objects by path, so folders and files are mixed alphabetically. If listFiles
	 * returns null, for example for an unreadable folder, only the parent row is shown.
	 */
	private void show(File dir) {
		current = dir;
		setTitle(dir.getPath());
		names = new ArrayList<String>();
		// The root has no parent, so it gets no "../" row and the user can't go above it.
		if (dir.getParentFile() != null) {
			names.add(PARENT);
		}
		File[] files = dir.listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				if (file.isDirectory()) {
					names.add(file.getName() + "/");
				} else if (accepted(file.getName())) {
					names.add(file.getName());
				}
			}
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	/**
	 * With no FORMAT_FILTER extra every file is accepted. Otherwise the match ignores case, so
	 * "Words.ZIP" passes the ending ".zip".
	 */
	private boolean accepted(String name) {
		if (formatFilter == null) {
			return true;
		}
		for (String ending : formatFilter) {
			if (name.toLowerCase().endsWith(ending.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		String name = names.get(position);
		if (name.equals(PARENT)) {
			show(current.getParentFile());
		} else if (name.endsWith("/")) {
			show(new File(current, name));
		} else {
			// The launching intent is returned with the chosen path added under RESULT_PATH.
			setResult(RESULT_OK, getIntent().putExtra(RESULT_PATH, new File(current, name).getPath()));
			finish();
		}
	}
}
