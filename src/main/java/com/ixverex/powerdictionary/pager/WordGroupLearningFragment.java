/*
 * Shows the groups from VocabularyUpdateDataSource in a staggered grid and forwards a tapped group
 * to the detail-selection callback with false as the second argument, where the own-groups grid
 * passes true. It adds no placeholder tile, so a tile position is the list index directly. The
 * list is loaded once per onCreateView, between open and close, and is shared by the adapter and
 * the click handler.
 */
package com.ixverex.powerdictionary.pager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.ixverex.powerdictionary.R;
import com.ixverex.powerdictionary.VocabularyUpdateDataSource;
import com.ixverex.powerdictionary.model.WordGroup;
import com.selretro.library.views.StaggeredGridView;

import java.util.List;

public class WordGroupLearningFragment extends SherlockFragment implements IWordGroup{
	private VocabularyUpdateDataSource vocaDataSource;
	private IWordGroupDetailSelection wordGroupDetailSelection;
	private IShowWordGroupMenu showWordGroupMenu;
	private boolean selectMode = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_word_group_learning, container, false);
		
		final StaggeredGridView gridView = (StaggeredGridView) v.findViewById(R.id.learningGridView);
		final TextView groupTitle= (TextView) v.findViewById(R.id.groupTitle);
		// Tapping the title opens the group menu only when a menu callback has been injected.
		groupTitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (showWordGroupMenu != null){
					showWordGroupMenu.onShow();
				}
			}
		});
		

		gridView.setItemMargin(10); // set the GridView margin
		gridView.setPadding(10, 0, 10, 0); // set the GridView padding
		
		vocaDataSource = new VocabularyUpdateDataSource(v.getContext());
		vocaDataSource.open();
		final List<WordGroup> groups = vocaDataSource.getAllWordGroup();
		vocaDataSource.close();
		// The adapter gets a literal false for select mode plus an extra true flag, so the
		// selectMode field here is only stored and returned by its accessors.
		StaggeredAdapter adapter= new StaggeredAdapter(v.getContext(), R.id.imageView1, groups, false, true);
		
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new StaggeredGridView.OnItemClickListener() {

			@Override
			public void onItemClick(StaggeredGridView parent, View view,
					int position, long id) {
				// Position 0 is the first loaded group; three groups give positions 0 to 2.
				WordGroup group= groups.get(position);
				wordGroupDetailSelection.onWordGroupSelection(group, false);
			}
		});
		
		
		adapter.notifyDataSetChanged();
		return v;
	}
	
	public void setSelectMode(boolean selectMode) {
		this.selectMode = selectMode;
	}
	
	public boolean isSelectMode() {
		return selectMode;
	}
	
	public void setWordGroupDetailSelection(
			IWordGroupDetailSelection wordGroupDetailSelection) {
		this.wordGroupDetailSelection = wordGroupDetailSelection;
	}
	

	public IWordGroupDetailSelection getWordGroupDetailSelection() {
		return wordGroupDetailSelection;
	}
	public void setShowWordGroupMenu(IShowWordGroupMenu showWordGroupMenu) {
		this.showWordGroupMenu = showWordGroupMenu;
	}

}
