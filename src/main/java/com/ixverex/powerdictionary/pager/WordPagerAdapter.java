/*
 * Pages one HTML definition per dictionary, each in a WebView that is created the first time its
 * page is shown and then cached. updateData looks the word up in each of
 * MainDictionaryActivity.dicts in order, so page i holds dicts[i]'s result, and doNotFind resets
 * every page to the notice. Each page carries a script that sends the tapped word to the
 * JavaScriptInterface registered as MyAndroid, which receives the current WordSelectionListener.
 * That listener has to be set before pages are built, because each WebView captures it once.
 */
package com.ixverex.powerdictionary.pager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.googlecode.mirezo.JavaScriptInterface;
import com.googlecode.mirezo.StarDict;
import com.googlecode.mirezo.StarDictWord;
import com.ixverex.powerdictionary.MainDictionaryActivity;

import java.util.Arrays;

public class WordPagerAdapter extends PagerAdapter {
	protected transient Context mContext;
	private int mLength = 0;
	public static StarDictWord word = null;
	private WordSelectionListener wordSelectionListener;
	private String strNotFind = "<font color='#cc0000'><b> Notice </b></font> <br> Could not found the same vocabulary in this dictionary";
	/**
	 * HTML for each page, indexed by position; it starts as the notice.
	 */
	private String[] mData = null;
	private WebView[] webViewes = null;

	/**
	 * length sets the page count and should be at least the number of dictionaries, since
	 * updateData writes one slot per dictionary.
	 */
	public WordPagerAdapter(Context context, int length, int backgroundColor, int textColor) {
		super();
		this.mContext = context;
		mLength = length;
		mData = new String[length];
		webViewes = new WebView[length];
		Arrays.fill(mData, strNotFind);
	}

	public void doNotFind() {
		Arrays.fill(mData, strNotFind);
	}

	/**
	 * Updates only the stored HTML; a page shows it the next time it is instantiated.
	 */
	public void updateData(StarDictWord word) {
		int i = 0;
		for (StarDict dict : MainDictionaryActivity.dicts) {
			StarDictWord w = dict.getWord(word.word);
			// A result is used only when its headword equals the requested word exactly; anything
			// else gives the notice.
			if (w != null && word.word.equals(w.word)) {
				mData[i] = getMeaning(w, dict);
			} else {
				mData[i] = strNotFind;
			}
			i++;
		}
	}

	public void updateFontSize() {
		for (WebView wv : webViewes) {
			if (wv != null)
				updateFontSize(wv);
		}
	}

	@SuppressLint("NewApi")
	private void updateFontSize(WebView wv) {
		WebSettings webSetting = wv.getSettings();
		// Text zoom in percent from the preferences, 100 when unset; it is read again each time it
		// is applied, so updateFontSize picks up changes.
		int size = mContext.getApplicationContext()
				.getSharedPreferences(MainDictionaryActivity.PREFS_NAME, Context.MODE_PRIVATE)
				.getInt("fontSize", 100);
		webSetting.setTextZoom(size);
	}

	private String getMeaning(StarDictWord word, StarDict dict) {
		String meaning = dict.getExplanation(word.l);
		// For dictionaries whose id is 13 or 14, newlines are turned into HTML breaks.
		if (dict.getDictInfo().getuId() == 13 || dict.getDictInfo().getuId() == 14) {
			meaning = meaning.replace("\n", "<BR>");
		}
		// On a click, the script walks left and right from the selection offset to the nearest
		// space or punctuation and sends the word between them to MyAndroid.receiveValueFromJs; if
		// the clicked character is itself a separator, it sends an empty string.
		String summary = "<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">"
				+ "<html>"
				+ "<head>"
				+ "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">"
				+ "<title>Insert title here</title>"
				+ "<style type=\"text/css\">"
				+ "@font-face {font-family: \"Lingoes Unicode\";src: url(\"file:///android_asset/lingoes.ttf\")}"
				+ "</style>"

				+ "</head>"
				+ "<script type=\"text/javascript\">"
				+ "function getWord(){var node = window.getSelection().baseNode;var pos = window.getSelection().anchorOffset;if (node.nodeType === 3 || node.nodeType === 4){"
				+ "var text = node.data;var c = text.charAt(pos);var left, right;if (!/[\\s,.!;:]/.test(c)){for (var i = pos; i >=0; i--)"
				+ "{if (/[\\s,.!;:【\\/\\\\(|'\"<>]/.test(text.charAt(i))){left = i + 1;break;}}if (i === -1){left = 0;}for (var j = pos; j < text.length; j++)"
				+ "{if (/[\\s,.!;:】\\/\\\\)|'\"<>]/.test(text.charAt(j))){right = j;break;}}if (j === text.length){right = text.length;}if (typeof left != 'undefined' && typeof right != 'undefined'){"
				+ "return text.substring(left, right);}}else{return '';}}}document.addEventListener('click', function(){"
				+ "\tvar t = getWord();"
				+ "    MyAndroid.receiveValueFromJs(t);});</script>"
				+ "<body>" + meaning + "</body>" + "</html>";
		return summary;
	}

	@Override
	public int getCount() {
		return mLength;
	}

	@Override
	public Object instantiateItem(View container, final int position) {
		RelativeLayout v = new RelativeLayout(mContext);
		// Settings, the font size and the JavaScript interface are applied only when the WebView
		// is first built.
		if (webViewes[position] == null) {
			webViewes[position] = new WebView(mContext);
			webViewes[position].setHorizontalScrollBarEnabled(false);
			webViewes[position].getSettings().setLayoutAlgorithm(
					WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

			updateFontSize(webViewes[position]);
			webViewes[position]
					.addJavascriptInterface(new JavaScriptInterface(v
							.getContext(), this, wordSelectionListener),
							"MyAndroid");
			webViewes[position].setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			webViewes[position].getSettings().setJavaScriptEnabled(true);
	

		}
		if (webViewes[position] != null) {
			// The asset base URL lets the page's font-face rule load the bundled font file.
			webViewes[position].loadDataWithBaseURL("file:///android_asset/",
					mData[position], "text/html", "UTF-8", "null");
			try {
				// a cached WebView may still be attached to an earlier page container
				if (webViewes[position].getParent() instanceof RelativeLayout) {
					((RelativeLayout) webViewes[position].getParent())
							.removeAllViews();
				}
				// The page container gets the cached WebView, and the container itself is added to
				// the pager and returned as the page key for isViewFromObject.
				v.addView(webViewes[position]);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		((ViewPager) container).addView(v, 0);
		return v;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public void setWordSelectionListener(
			WordSelectionListener wordSelectionListener) {
		this.wordSelectionListener = wordSelectionListener;
	}

}
