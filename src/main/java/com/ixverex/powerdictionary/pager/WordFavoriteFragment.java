/*
 * Shows the favorite words from VocabularyDataSource in a list, but only when DictUtil reports
 * downloaded dictionaries; otherwise the list is left empty. A row click becomes a
 * WordSelectionEvent passed to the listener set through setWordSelectionListener, and the row
 * checkbox writes the favorite flag straight back to the data source. The data source is opened
 * and closed around each query or update rather than kept open.
 */
package com.ixverex.powerdictionary.pager;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.googlecode.mirezo.DictUtil;
import com.ixverex.powerdictionary.HistoryWord;
import com.ixverex.powerdictionary.R;
import com.ixverex.powerdictionary.VocabularyDataSource;

import java.util.List;

public class WordFavoriteFragment extends SherlockFragment {
	
	private VocabularyDataSource vocaDataSource;
	private WordSelectionListener wordSelectionListener;
	private ListView lv;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_favorite, container, false);
        
        lv = (ListView) v.findViewById(R.id.listViewFavorite);
        // Without dictionaries, no click handler, adapter or data source is created, and
        // refreshFavorite keeps its previous value.
        boolean hasDict = !DictUtil.INSTANCE.getDownloadDictionaries().isEmpty();
		if (hasDict) {
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					WordFavoriteFragment.this.onItemClick(parent, view, position, id);
					
				}
			});
			
			vocaDataSource = new VocabularyDataSource(v.getContext());
			vocaDataSource.open();
			List<HistoryWord> historyVocas = vocaDataSource.getAllFavoriteWords();
			vocaDataSource.close();
			
			HistoryWordAdapter adapter = new HistoryWordAdapter(v.getContext(),
					R.layout.history_list_item, historyVocas);
			lv.setAdapter(adapter);
			// Cleared once the favorites have been loaded from the data source.
			VocabularyDataSource.refreshFavorite = false;
		}
		
        
        return v;
        
    }

	public void onItemClick(AdapterView<?> parent,
			View view, int position, long id) {
		if (wordSelectionListener != null) {
			ListView lvSender = (ListView) parent;
			// Items come from the list's adapter, so a position matches the loaded favorites list,
			// and a null item is ignored.
			HistoryWord historyWord = (HistoryWord) lvSender.getItemAtPosition(position);
			if (historyWord != null) {
				wordSelectionListener.onWordSelect(new WordSelectionEvent(this, historyWord));
			}
		}
	}

	public void setWordSelectionListener(WordSelectionListener wordSelectionListener) {
		this.wordSelectionListener = wordSelectionListener;
	}
	
	private class HistoryWordAdapter extends ArrayAdapter<HistoryWord> {

		private List<HistoryWord> items;

		public HistoryWordAdapter(Context context, int textViewResourceId,
				List<HistoryWord> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}


		@Override
		public View getView(final int position, final View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater li = LayoutInflater.from(getContext());
				v = li.inflate(R.layout.history_list_item, null);
			}
			final HistoryWord o = items.get(position);
			if (o != null) {
				TextView tt = (TextView) v.findViewById(R.id.wordString);
				
				// Listeners are attached again on each bind, because a recycled row can come back
				// at another position with another word.
				v.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Routes the click through onItemClick with lv as the parent, so the item
						// is looked up through the list's adapter.
						WordFavoriteFragment.this.onItemClick(lv, convertView, position, 0);
					}
				});
				
				CheckBox bt = (CheckBox) v.findViewById(R.id.wordFavorite);
				bt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Updates the in-memory item as well, so a row bound again later shows the
						// new state.
						o.setFavorite(isChecked);
						vocaDataSource.open();
						vocaDataSource.updateFavorite(o.getWord(), isChecked);
						vocaDataSource.close();
					}
				});

				if (tt != null) {
					tt.setText(o.getWord());
				}

				if (bt != null) {
					// Runs after the listener is attached, so a change of state here fires the
					// listener, which writes the row's stored value back to the data source.
					bt.setChecked(o.isFavorite());
				}
			}
			return v;
		}

	}	
}
