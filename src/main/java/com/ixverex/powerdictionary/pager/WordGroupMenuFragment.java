/*
 * Provides the side menu for word groups: two entries switch between own and learning groups, and
 * a search box lists matching groups from both stores. Each non-blank edit in the search box
 * queries VocabularyDataSource and then VocabularyUpdateDataSource, wraps each result in a
 * SampleItem tagged with its origin, and installs a fresh SampleAdapter on the list.
 * onActivityCreated runs after onCreateView has set lv and attaches the item click handler, which
 * resolves taps through whichever adapter is current. A tap hands the group to the
 * detail-selection callback with true for own groups and false for learning ones.
 */
package com.ixverex.powerdictionary.pager;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.ixverex.powerdictionary.R;
import com.ixverex.powerdictionary.VocabularyDataSource;
import com.ixverex.powerdictionary.VocabularyUpdateDataSource;
import com.ixverex.powerdictionary.model.WordGroup;

import java.util.List;

public class WordGroupMenuFragment extends SherlockFragment {
    /**
     * List of search results, hidden until the search text has a non-whitespace character.
     */
    private ListView lv;
    private IWordGroupDetailSelection wordGroupDetailSelection;

	private IWordGroupMenuSelection wordGroupMenuSelection;

	private EditText search;

	FrameLayout myGroupMenu;
	FrameLayout learningGroupMenu;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.list, null);
        
        final Context ctx=v.getContext();
        lv = (ListView) v.findViewById(R.id.list_view);
        myGroupMenu= (FrameLayout) v.findViewById(R.id.my_group);
        learningGroupMenu= (FrameLayout) v.findViewById(R.id.learning_group);
        
        myGroupMenu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Menu taps are dropped when no menu-selection callback has been injected.
				if (wordGroupMenuSelection != null){
					wordGroupMenuSelection.onMenuSelection(IWordGroupMenuSelection.MENU_TYPE_MY_GROUP);
				}
			}
		});
        
        
        learningGroupMenu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (wordGroupMenuSelection != null){
					wordGroupMenuSelection.onMenuSelection(IWordGroupMenuSelection.MENU_TYPE_LEARNING_GROUP);
				}
			}
		});
        
        
        
        lv.setVisibility(View.GONE);
        search = (EditText)v.findViewById(R.id.search);
        search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Because of the trim, input of only spaces counts as empty and hides the list
				// instead of searching.
				if (s.toString().trim().length()!=0){
					// search both own groups and learning groups
					VocabularyDataSource vocaDataSource = new VocabularyDataSource(ctx );
					SampleAdapter adapter = new SampleAdapter(ctx);
					vocaDataSource.open();
					// The raw, untrimmed text is what gets passed as the search term.
					List<WordGroup> groups = vocaDataSource.getAllWordGroup(s.toString());
					vocaDataSource.close();
					
			        for (WordGroup wordGroup : groups) {
						adapter.add(new SampleItem(wordGroup, wordGroup.getTitle(), R.drawable.tag, GROUP_TYPE_MY_GROUP));
					}
			        
			        // The own-group items are already in the adapter, so the list can be emptied
			        // and refilled with learning results; own groups therefore come first in the
			        // shown list.
			        groups.clear();
			        VocabularyUpdateDataSource vocaUpdateDataSource = new VocabularyUpdateDataSource(ctx);
					vocaUpdateDataSource.open();
					groups.addAll(vocaUpdateDataSource.getAllWordGroup(s.toString()));
					vocaUpdateDataSource.close();
					for (WordGroup wordGroup : groups) {
						adapter.add(new SampleItem(wordGroup, wordGroup.getTitle(), R.drawable.trophy, GROUP_TYPE_LEARNING));
					}

			        
			        lv.setVisibility(View.VISIBLE);

			        
			        
			        // A new adapter replaces the old one on every edit, which is why the click
			        // handler reads lv.getAdapter() instead of keeping a reference.
			        lv.setAdapter(adapter);
				}else
				{
					lv.setVisibility(View.GONE);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
        

        return v;
    }

    
    
    public void setWordGroupDetailSelection(
			IWordGroupDetailSelection wordGroupDetailSelection) {
		this.wordGroupDetailSelection = wordGroupDetailSelection;
	}
    
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        
        // The list starts with an empty adapter until the first search.
        SampleAdapter adapter = new SampleAdapter(getActivity());
        
        if (lv!=null){
        	lv.setAdapter(adapter);
        	lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    			@Override
    			public void onItemClick(AdapterView<?> parent, View view, int position,
    					long id) {
    				// The position indexes the adapter currently on the list, so a tap after a new
    				// search maps to the new results.
    				SampleItem item= ((SampleAdapter)lv.getAdapter()).getItem(position);
    				if (wordGroupDetailSelection != null){
    					wordGroupDetailSelection.onWordGroupSelection(item.group, item.groupType == GROUP_TYPE_MY_GROUP);
    				}
    				
    			}

            });
        }
        
    }
    
    
    
    public class SampleAdapter extends ArrayAdapter<SampleItem> {

        public SampleAdapter(Context context) {
            super(context, 0);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a null convertView inflates R.layout.row, and otherwise the old
            // row is refilled in place, so every field has to be set on each call.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.row, null);
            }
            ImageView icon = (ImageView) convertView.findViewById(R.id.row_icon);
            icon.setImageResource(getItem(position).iconRes);
            TextView title = (TextView) convertView.findViewById(R.id.row_title);
            TextView subTitle = (TextView) convertView.findViewById(R.id.row_sub_title);
            SampleItem item= getItem(position);
            title.setText(getItem(position).tag);
            // Any groupType other than GROUP_TYPE_MY_GROUP gets the learning subtitle.
            if ( item.groupType == WordGroupMenuFragment.GROUP_TYPE_MY_GROUP){
            	subTitle.setText("My Group");
            }else{
            	subTitle.setText("Learning Group");
            }
            
            return convertView;
        }

    }

    /**
     * One search result row: the group to report on tap, its title text, the icon resource and
     * which store it came from.
     */
    private class SampleItem {
        public WordGroup group;
		public int iconRes;
        public String tag;
        public int groupType=GROUP_TYPE_MY_GROUP;

        public SampleItem(WordGroup group, String tag, int iconRes, int groupType) {
            this.group=group;
        	this.tag = tag;
        	this.iconRes = iconRes;
        	this.groupType=groupType;

        }
    }

	public void setWordGroupMenuSelection(IWordGroupMenuSelection wordGroupMenuSelection){
		this.wordGroupMenuSelection=wordGroupMenuSelection;
	}



	/**
	 * Item kinds stored in SampleItem.groupType.
	 */
	public static int GROUP_TYPE_MY_GROUP=1;
	/**
	 * Items from VocabularyUpdateDataSource carry this value and the trophy icon; own groups carry
	 * 1 and the tag icon.
	 */
	public static int GROUP_TYPE_LEARNING=2;
}
