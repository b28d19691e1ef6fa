/*
 * Lists WordGroup items, with a separate add-group row layout at position 0 unless viewMode is on,
 * and group rows everywhere else. Each row shows the group title, a checkbox that is hidden unless
 * selectMode is on, and a description that falls back to the group's first words when the group
 * has none.
 */
package com.ixverex.powerdictionary.pager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixverex.powerdictionary.R;
import com.ixverex.powerdictionary.model.WordGroup;
import com.ixverex.powerdictionary.model.WordGroupDetail;

import java.util.List;

public class StaggeredAdapter extends ArrayAdapter<WordGroup> {
	
	/**
	 * Both flags are fixed at construction: selectMode controls checkbox visibility and viewMode
	 * controls whether position 0 is the add row.
	 */
	private boolean selectMode = false;
	private boolean viewMode = false;
	
	public StaggeredAdapter(Context ctx, int viewResourceId, List<WordGroup> menuItems, boolean selectMode) {
		super(ctx, viewResourceId, menuItems);
		this.selectMode = selectMode;
	}
	
	public StaggeredAdapter(Context ctx, int viewResourceId, List<WordGroup> menuItems, boolean selectMode, boolean viewMode) {
		this(ctx, viewResourceId, menuItems, selectMode);
		this.viewMode = viewMode;
	}

	// the add-group row and the group rows are recycled apart
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// With viewMode false, position 0 gives type 0 and every other position type 1; with
		// viewMode true every row is type 1, so no add row appears.
		return position == 0 && !viewMode ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when none is recycled; title, checkbox and description are set
		// on every call.
		if (convertView == null) {
			LayoutInflater layoutInflator = LayoutInflater.from(getContext());
			
			//The first item show plus for adding new vocabulary group
			if (getItemViewType(position) == 0) {
				convertView = layoutInflator.inflate(R.layout.row_add_word_group_layout, null);
			}
			else {
				convertView = layoutInflator.inflate(R.layout.row_word_group_layout, null);
			}
		}
		
		TextView textView = (TextView) convertView.findViewById(R.id.textGroupName);
		WordGroup wordGroup = getItem(position);
		textView.setText(wordGroup.getTitle());
		
		CheckBox selectCheckBox =  (CheckBox) convertView.findViewById(R.id.selectCheckBox);
		// Layouts without this view are skipped.
		if (selectCheckBox != null) {
			if (!selectMode) {
				selectCheckBox.setVisibility(View.GONE);
			}
		}
		
		TextView textGroupDes = (TextView) convertView.findViewById(R.id.textGroupDes);
		if (textGroupDes != null) {
			// For an empty or null description, up to five word strings are joined with ", ":
			// words a to f give "a, b, c, d, e", since the loop breaks after the fifth one is
			// appended.
			if (wordGroup.getDescription() == null || wordGroup.getDescription().length() == 0) {
				String text = "";
				int i = 0;
				for (WordGroupDetail w : wordGroup.getWords()) {
					if (i != 0) {
						text += ", ";
					}
					text += w.getWord();
					
					//We just show 5 words!
					if (i == 4) {
						break;
					}
					i ++;
				}

				textGroupDes.setText(text);
			}
			else {
				textGroupDes.setText(wordGroup.getDescription());
			}
		}

		return convertView;
	}

}
