/*
 * Lists the dictionary entries that match a search text, gathered from every loaded dictionary,
 * and reports a tapped entry to the WordSelectionListener. onCreateView fills the list at once
 * when the fragment arguments carry WORD, and displayWords can be called again later to refresh
 * it. The fragment must be created with arguments, even when WORD is absent.
 */
package com.ixverex.powerdictionary.pager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.googlecode.mirezo.StarDict;
import com.googlecode.mirezo.StarDictWord;
import com.ixverex.powerdictionary.MainDictionaryActivity;
import com.ixverex.powerdictionary.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WordListFragment extends SherlockFragment {
	public static String WORD = "word";
	private ListView lv;

	public WordListFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_word_list, container,
				false);
		lv = (ListView) v.findViewById(R.id.listViewDic);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(wordSelectionListener != null){
					StarDictWord starDictWord = (StarDictWord) ((ListView)parent).getItemAtPosition(position);
					wordSelectionListener.onWordSelect(new WordSelectionEvent(WordListFragment.this, starDictWord));
				}
				
			}
		});
		if (getArguments().getString(WORD) != null) {
			displayWords(getArguments().getString(WORD));
		}
		return v;
	}

	public void displayWords(String searchText) {
		Map<String, StarDictWord> wordMap = new HashMap<String, StarDictWord>();
		for (StarDict dict : MainDictionaryActivity.dicts) {
			List<StarDictWord> words = dict.getWords(searchText, 5);
			for (StarDictWord word : words) {
				// Keyed by headword, so duplicates across dictionaries collapse to the entry from
				// the dictionary that comes last in dicts.
				wordMap.put(word.word, word);
			}
		}
		List<String> strWords = new ArrayList<String>(wordMap.keySet());
		// Sorts shorter words first and breaks ties alphabetically: "cat", "ca", "cab" becomes
		// "ca", "cab", "cat".
		Collections.sort(strWords, new Comparator<String>() {

			@Override
			public int compare(String o1, String o2) {
				return o1.length() > o2.length() ? 1 : (o1.length() < o2
						.length() ? -1 : o1.compareTo(o2));
			}
		});
		List<StarDictWord> words = new ArrayList<StarDictWord>();
		List<StarDictWord> addLaterWords = new ArrayList<StarDictWord>();
		for (String w : strWords) {
			StarDictWord word = wordMap.get(w);
			if(word != null){
				// Words shorter than the search text move to the end and keep their order;
				// searching "cats" over "cat", "cats", "catsup" gives "cats", "catsup", "cat".
				if (w.length() < searchText.length()) {
					addLaterWords.add(word);
				} else {
					words.add(word);
				}
			}			
		}
		words.addAll(addLaterWords);
		// Each row shows the StarDictWord's toString text.
		ArrayAdapter<StarDictWord> adapter = new ArrayAdapter<StarDictWord>(
				this.getActivity(), android.R.layout.simple_list_item_1,
				words);
		lv.setAdapter(adapter);
	}

	private WordSelectionListener wordSelectionListener;

	public void setWordSelectionListener(
			WordSelectionListener wordSelectionListener) {
		this.wordSelectionListener = wordSelectionListener;
	}

}
