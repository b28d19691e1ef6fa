/*
 * Shows one dictionary page as HTML in a WebView and keeps a static list of these fragments, one
 * per pager position, so pages can be refreshed together. newInstance grows or reuses that list,
 * and the static updateData, updateFontSizeAll, onPaused and onResumed walk it by index. Each
 * fragment keeps its page text in data and reloads it into its WebView from onCreateView and
 * onResume. onResume builds a new WebView when the current one has no parent. The page script
 * reaches Java through a JavaScriptInterface named MyAndroid, which is given the shared static
 * selection listener.
 */
package com.ixverex.powerdictionary.pager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.googlecode.mirezo.JavaScriptInterface;
import com.ixverex.powerdictionary.MainDictionaryActivity;
import com.ixverex.powerdictionary.R;

import java.util.ArrayList;
import java.util.List;

public class WordFragment extends Fragment {

	
	private WebView webView;
	private String data;
	/**
	 * Index i holds the fragment for pager position i. The list is shared by all instances and
	 * only grows, so fragments outlive their pages and are handed out again.
	 */
	private static List<WordFragment> fragments = new ArrayList<WordFragment>();
	/**
	 * Static, so the listener from the latest newInstance call is the one given to every WebView
	 * built afterwards, in any fragment.
	 */
	private static WordSelectionListener wordSelectionListener;

	public static List<WordFragment> getFragments() {
		return fragments;
	}

	/**
	 * Pads the list with blank fragments up to position: a request for position 3 on an empty list
	 * creates four fragments and returns the last one. The fragment at position then gets the text
	 * as its "data" argument.
	 */
	public static WordFragment newInstance(int position, String data, WordSelectionListener wordSelectionListener) {
		WordFragment.wordSelectionListener = wordSelectionListener;
		while (fragments.size() <= position) {
			fragments.add(new WordFragment());
		}
		if (fragments.size() > position) {
			Bundle args = new Bundle();
			args.putString("data", data);
			WordFragment fragment = fragments.get(position);
			// setArguments throws once a fragment is active. The exception is dropped here, so a
			// reused fragment keeps its earlier argument and gets new text only through
			// updateData.
			try {
				fragment.setArguments(args);
			} catch (Exception e) {
				
			}
			
		}
		return fragments.get(position);
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
	}

	/**
	 * Pairs fragments and strings by index and stops at the shorter of the two: with three
	 * fragments and two strings, the third fragment keeps its old page.
	 */
	public static void updateData(String[] data) {
		for (int i = 0; i < fragments.size() && data.length > i; i++) {
			fragments.get(i).updateData(data[i]);
		}
	}
	
	public static void updateFontSizeAll() {
		for (int i = 0; i < fragments.size(); i++) {
			fragments.get(i).updateFontSize();
		}
	}
	
	public void updateData(String data) {
		// The text is stored first so that a WebView built later loads it; an existing WebView
		// reloads at once.
		this.data = data;
		if (webView != null) {
			webView.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "UTF-8", "null"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Takes the page text set by newInstance; updateData may replace it later.
		data = getArguments().getString("data"); //$NON-NLS-1$
	}


	public void updateFontSize() {
		// Does nothing until a WebView exists. The zoom is read again from preferences on every
		// call, so a changed setting applies on the next call.
		if (webView != null) updateFontSize(webView.getContext(), webView);
	}
	
	@SuppressLint("NewApi")
	private void updateFontSize(Context context, WebView wv) {
		WebSettings webSetting = wv.getSettings();
		SharedPreferences prefs = context.getApplicationContext()
				.getSharedPreferences(MainDictionaryActivity.PREFS_NAME,
						Context.MODE_PRIVATE);
		// fontSize is a text zoom percentage and is 100 when unset; for example, 150 shows text at
		// one and a half times normal size.
		int size = prefs.getInt("fontSize", 100);
		webSetting.setTextZoom(size);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Guarded so that a retained fragment whose WebView survived keeps it. This runs after
		// onCreateView, so on first creation the WebView built here is not placed in the layout.
		if (webView == null) {
			View view = getView();
			// Built on the application context, so the WebView holds no reference to the activity.
			webView = new WebView(getActivity().getApplicationContext());
			webView.setHorizontalScrollBarEnabled(false);
			
			webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

			updateFontSize(view.getContext(), webView);
			
			// The page script built by WordFragmentPagerAdapter.getMeaning calls
			// MyAndroid.receiveValueFromJs with the clicked word.
			webView.addJavascriptInterface(new JavaScriptInterface(view.getContext(), this, wordSelectionListener), "MyAndroid");
			
			webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			
			webView.getSettings().setJavaScriptEnabled(true);
			
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = (FrameLayout)inflater.inflate(R.layout.fragment_word, container, false);
		// Non-null only when the fragment was retained with its WebView; otherwise the frame stays
		// empty until onResume adds one.
		if (webView != null) {
			// The retained WebView may still be attached to an old parent; move it into the new layout
			webView.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "UTF-8", "null"); //$NON-NLS-1$ //$NON-NLS-2$
			try {
				if (webView.getParent() instanceof FrameLayout){
					((FrameLayout)webView.getParent()).removeAllViews();
				}
				webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				view.addView(webView);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The WebView is detached from its frame before it is destroyed. Nulling the field makes
		// the static loops skip it and makes onResume build a new one.
		if (webView != null){
			
			// If has parent, remove it
			if (webView.getParent() instanceof FrameLayout){
				((FrameLayout)webView.getParent()).removeAllViews();
			}
			
			webView.destroyDrawingCache();
			webView.clearCache(true);
			webView.clearHistory();
			webView.freeMemory();
			webView.destroy();
			webView = null;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (webView != null){
			webView.onPause();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		
		// The layout root inflated in onCreateView is a FrameLayout; the static onResumed calls
		// this only when getView is not null.
		FrameLayout view = (FrameLayout)this.getView();
		
		// A WebView with a parent was placed by onCreateView or an earlier onResume and is only
		// resumed; otherwise a fresh one is built.
		if (webView != null && webView.getParent() != null){
			System.out.println("on resume 555555555555");
			webView.onResume();
		}else{
			// the WebView built in onActivityCreated and never attached is replaced: free it
			if (webView != null) {
				webView.destroy();
			}
			createWebView( view);			
		}
		
		// Every resume reloads data and moves the WebView into this fragment's frame, detaching it
		// from any other parent first and clearing the frame.
		webView.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "UTF-8", "null"); //$NON-NLS-1$ //$NON-NLS-2$
		if (webView.getParent() instanceof FrameLayout){
			((FrameLayout)webView.getParent()).removeAllViews();
		}
		webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		webView.refreshDrawableState();
		webView.setEnabled(true);
		view.removeAllViews();
		view.addView(webView);
		view.requestLayout();
		webView.requestLayout();
		
	}

	/**
	 * Same setup as onActivityCreated without the software layer. It adds caching, database, DOM
	 * storage, geolocation, plugins and form saving all switched off. Layout params and attaching
	 * are left to onResume.
	 */
	private void createWebView(FrameLayout view) {
		webView = new WebView(getActivity().getApplicationContext());
		webView.setHorizontalScrollBarEnabled(false);
		
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		updateFontSize(view.getContext(), webView);
		
		webView.addJavascriptInterface(new JavaScriptInterface(view.getContext(), this, wordSelectionListener), "MyAndroid");
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAppCacheEnabled(false);
		
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setDatabaseEnabled(false);
		webView.getSettings().setDomStorageEnabled(false);
		webView.getSettings().setGeolocationEnabled(false);
		webView.getSettings().setPluginState(WebSettings.PluginState.OFF);
		webView.getSettings().setSaveFormData(false);
		webView.getSettings().setSavePassword(false);
	}


	/**
	 * Calls each cached fragment's onPause, which also pauses its WebView if one exists, whether
	 * or not that page is on screen.
	 */
	public static void onPaused(){
		for (WordFragment fragment : fragments){ 
			fragment.onPause(); 
		} 
	}
	/**
	 * Calls onResume on every cached fragment that has a view; the others are skipped.
	 */
	public static void onResumed(){
		for (WordFragment fragment : fragments){ 
			if (fragment.getView() != null) {
				fragment.onResume(); 
			}
		} 
	}
}
