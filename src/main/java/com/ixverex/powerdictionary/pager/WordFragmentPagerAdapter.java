/*
 * Feeds a view pager with one HTML page for each dictionary that holds an exact match for a
 * looked-up word. updateData queries every dictionary in MainDictionaryActivity.dicts and builds a
 * page for each hit through getMeaning. It stores the pages in mData and pushes them into the
 * WordFragments already cached. getCount and getItem read mData, so updateData has to run before
 * the pager asks for pages. Each page carries a script that reports the clicked word to the
 * WebView's MyAndroid interface.
 */
package com.ixverex.powerdictionary.pager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.googlecode.mirezo.StarDict;
import com.googlecode.mirezo.StarDictWord;
import com.ixverex.powerdictionary.MainDictionaryActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WordFragmentPagerAdapter extends SmartFragmentStatePagerAdapter {

	public static StarDictWord word;
	private String[] mData;
	protected transient Context mContext; 
	/**
	 * doNotFind writes this text into every page.
	 */
	private String strNotFind = "<font color='#cc0000'><b> Notice </b></font> <br> Could not found the same vocabulary in this dictionary";
	private WordSelectionListener wordSelectionListener;

	
	public WordFragmentPagerAdapter(FragmentManager fragmentManager, int backgroundColor, int textColor) {
		super(fragmentManager);
	}

	@Override
    public Object instantiateItem(ViewGroup container, int position) {
		// A fragment already cached in WordFragment's list for this position is passed to
		// destroyItem first, then the base class instantiates the page. Any getItem call returns
		// that same cached object, now carrying mData[position].
		if(WordFragment.getFragments().size() > position){
    		destroyItem(container, position, WordFragment.getFragments().get(position));
    	}
        return super.instantiateItem(container, position);
    }
	
	/**
	 * Keeps the current page count and replaces every page with the notice. With zero matches
	 * mData is empty and nothing changes. mData starts null, so an earlier updateData call is
	 * required.
	 */
	public void doNotFind() {
		Arrays.fill(mData, strNotFind);
		// the pages already built show it too
		WordFragment.updateData(mData);
	}
	
    /**
     * Returns the matching dictionaries in page order, so entry i names the dictionary shown on
     * page i. If two of three dictionaries match, mData has two pages, and a fragment cached for a
     * third position keeps its old page.
     */
    public List<StarDict> updateData(StarDictWord word) {
    	List<StarDict> avaiDicts = new ArrayList<StarDict>();
		List<String> datas = new ArrayList<String>();
		for (StarDict dict : MainDictionaryActivity.dicts) { 
			StarDictWord w = dict.getWord(word.word);
			// Kept only when the word returned by getWord equals the query exactly, case included;
			// any other returned word is skipped.
			if (w != null && word.word.equals(w.word)) {
				String summary = getMeaning(w, dict);
				datas.add(summary);
				avaiDicts.add(dict);
			}
			

	    }
		mData = datas.toArray(new String[0]);
		WordFragment.updateData(mData);
		
		return avaiDicts;
	}
    
	public void updateFontSize() {
		WordFragment.updateFontSizeAll();
	}
	
	@SuppressLint("NewApi")
	private void updateFontSize(WebView wv) {
		WebSettings webSetting = wv.getSettings();
		SharedPreferences prefs = mContext.getApplicationContext()
				.getSharedPreferences(MainDictionaryActivity.PREFS_NAME,
						Context.MODE_PRIVATE);
		int size = prefs.getInt("fontSize", 100);
		webSetting.setTextZoom(size);
	}
	/**
	 * Wraps the explanation stored for the entry in a full HTML page, with the bundled font and a
	 * click-handling script.
	 */
	private String getMeaning(StarDictWord word, StarDict dict) {
		String meaning = dict.getExplanation(word.l);
		// these dictionaries use plain line breaks; turn them into HTML line breaks
		if (dict.getDictInfo().getuId() == 13 || dict.getDictInfo().getuId() == 14) {
				meaning = meaning.replace("\n", "<BR>");
		}
		// getWord reads the selection's anchor node and offset. If the character there is not a
		// space or one of , . ! ; : it scans left and right to the nearest delimiter and returns
		// the text between. Example: in "to run fast" at offset 4, the left scan stops at the
		// space at 2 and the right scan stops at the space at 6, giving "run". A click on a
		// delimiter gives an empty string, and a non-text node gives undefined. The click listener
		// passes the result to MyAndroid.receiveValueFromJs.
		String summary = (new StringBuilder())
						.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\"><html><head>")
						.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"><title>Insert title here</title>")
						.append("<style type=\"text/css\">")
						.append("@font-face {font-family: \"Lingoes Unicode\";src: url(\"file:///android_asset/lingoes.ttf\")}")
						.append("</style>")
						.append("</head>")
						.append("<script type=\"text/javascript\">")
						.append("function getWord(){")
						.append("var node = window.getSelection().baseNode;")
						.append("var pos = window.getSelection().anchorOffset;")
						.append("if (node.nodeType === 3 || node.nodeType === 4){")
							.append("var text = node.data;")
							.append("var c = text.charAt(pos);")
							.append("var left, right;")
							.append("if (!/[\\s,.!;:]/.test(c)){")
								.append("for (var i = pos; i >=0; i--){")
									.append("if (/[\\s,.!;:\u3010\\/\\\\(|\'\"<>]/.test(text.charAt(i))){")
										.append("left = i + 1;")
										.append("break;")
									.append("}")
								.append("}")
								.append("if (i === -1){")
									.append("left = 0;")
								.append("}")
								.append("for (var j = pos; j < text.length; j++){")
									.append("if (/[\\s,.!;:\u3011\\/\\\\)|\'\"<>]/.test(text.charAt(j))){")
									.append("right = j;")
									.append("break;")
								.append("}")
							.append("}")
								
							.append("if (j === text.length){")
							  .append("right = text.length;")
							.append("}")
							.append("if (typeof left != 'undefined' && typeof right != 'undefined'){")
							.append("return text.substring(left, right);")
							.append("}")
							
							
							.append("}")
							.append("else{")
								.append("return '';")
							.append("}")
							
						.append("}")
						.append("}")
						
						.append("document.addEventListener('click', function(){")
							.append("\tvar t = getWord();")
						    .append("    MyAndroid.receiveValueFromJs(t);")
						.append("});")
						.append("</script><body>")
						.append(meaning)
						.append("</body></html>").toString();
		return summary;
	}
	


	
	@Override  
	public int getCount() {  
		// mData is null until updateData runs, so the pager must not ask for the count before
		// then.
		return mData.length;
	}

	public void setWordSelectionListener(WordSelectionListener wordSelectionListener) {
		this.wordSelectionListener = wordSelectionListener;
	}
	
	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}
	
	@Override
	public Fragment getItem(int position) {
		// The selection listener must be set before the first page is built, because newInstance
		// copies it into a static field.
		WordFragment wordFragment = WordFragment.newInstance(position, mData[position], wordSelectionListener);
		// Retaining keeps the fragment, and with it its WebView field, across activity recreation.
		// WordFragment.onCreateView relies on this to reattach the existing WebView.
		wordFragment.setRetainInstance(true);
		return wordFragment;
	}
	 
}
