/*
 * Shows every stored word group as a tile in a staggered grid, headed by an extra "New word group"
 * tile, and reports taps through the detail-selection callback. The view is built once in
 * onCreateView. Groups are read from VocabularyDataSource between open and close, the placeholder
 * is put in front, and that same list backs both the adapter and the click handler. The callbacks
 * and the select-mode flag come in through setters and need to be set before the view is created.
 */
package com.ixverex.powerdictionary.pager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.ixverex.powerdictionary.R;
import com.ixverex.powerdictionary.VocabularyDataSource;
import com.ixverex.powerdictionary.model.WordGroup;
import com.selretro.library.views.StaggeredGridView;

import java.util.List;

public class WordGroupFragment extends SherlockFragment implements IWordGroup{
	private VocabularyDataSource vocaDataSource;
	private IWordGroupDetailSelection wordGroupDetailSelection;
	private IShowWordGroupMenu showWordGroupMenu;
	private boolean selectMode = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_word_group, container, false);
		
		final StaggeredGridView gridView = (StaggeredGridView) v.findViewById(R.id.staggeredGridView1);
		final TextView groupTitle= (TextView) v.findViewById(R.id.groupTitle);
		groupTitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (showWordGroupMenu != null){
					showWordGroupMenu.onShow();
				}
			}
		});
		
		
		Button editGroup= (Button) v.findViewById(R.id.buttonPublish);
		editGroup.setVisibility(View.GONE);
		
		gridView.setItemMargin(10); // set the GridView margin
		gridView.setPadding(10, 0, 10, 0); // set the GridView padding

		vocaDataSource = new VocabularyDataSource(v.getContext());
		vocaDataSource.open();
		final List<WordGroup> groups = vocaDataSource.getAllWordGroup();
		vocaDataSource.close();
		// first tile creates a new group
		WordGroup newGroup =new WordGroup();
		newGroup.setTitle("New word group");
		// Inserting at index 0 shifts every stored group up by one, so a grid position equals its
		// list index: position 3 is groups.get(3), the third stored group.
		groups.add(0, newGroup);
		// selectMode is read only here, so calling setSelectMode after onCreateView does not reach
		// this adapter.
		StaggeredAdapter adapter= new StaggeredAdapter(v.getContext(), R.id.imageView1, groups, selectMode);
		gridView.setAdapter(adapter);
		
		gridView.setOnItemClickListener(new StaggeredGridView.OnItemClickListener() {

			@Override
			public void onItemClick(StaggeredGridView parent, View view,
					int position, long id) {
				// The placeholder tile sends null instead of its dummy WordGroup; both branches
				// pass true as the second argument.
				if (position == 0){
					wordGroupDetailSelection.onWordGroupSelection(null, true);
				}else{
					WordGroup group= groups.get(position);
					wordGroupDetailSelection.onWordGroupSelection(group, true);
				}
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
