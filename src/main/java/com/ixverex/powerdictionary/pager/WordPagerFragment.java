/*
 * Shows a word's explanations from several dictionaries as swipeable pages with tabs, with a
 * toolbar for history, font size, lookup language and speech. onCreateView wires the buttons and
 * reads the saved font size. It builds the pager and tab adapters once, then calls
 * showExplanation, which loads the word into both adapters and rebinds them to the pager. Back and
 * next move words between the activity's static backStack and nextStack and pass the chosen word
 * to the activity's onShowWord. Word selection and speech go to listeners set from outside; the
 * selection listener reaches the adapter only on the next showExplanation call.
 */
package com.ixverex.powerdictionary.pager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.astuetz.viewpager.extensions.SwipeyTabsView;
import com.astuetz.viewpager.extensions.ViewPager;
import com.googlecode.mirezo.StarDict;
import com.googlecode.mirezo.StarDictWord;
import com.ixverex.powerdictionary.MainDictionaryActivity;
import com.ixverex.powerdictionary.R;
import com.ixverex.powerdictionary.util.PreferenceUtil;

import java.util.List;

public class WordPagerFragment extends SherlockFragment {

	public static final String EXTRA_EXAMPLE_TYPE = "EXTRA_EXAMPLE_TYPE";

	private ViewPager mPager;

	private SwipeyTabsView mSwipeyTabs;

	private WordFragmentPagerAdapter mPagerAdapter;

	private SwipeyTabsAdapter mSwipeyTabsAdapter;

	private WordSelectionListener wordSelectionListener;

	private ISpeakWordListener speakWordListener;

	/**
	 * Word last passed to showExplanation; the speak button reads its text.
	 */
	private StarDictWord curWord;

	private Button buttonBackHistory;
	private Button buttonNextHistory;
	private Button buttonFontBigger;
	private Button buttonFontSmaller;
	private Button buttonSpeak;
	private Button buttonLanguage;

	/**
	 * Font size held in memory and mirrored to the "fontSize" preference, defaulting to 100; the
	 * size buttons save it before asking the adapter to update.
	 */
	private int fontSize;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_swipey_tabs, container,
				false);

		initViewPager(v);

		mSwipeyTabs = (SwipeyTabsView) v.findViewById(R.id.swipey_tabs);
		mSwipeyTabs.setViewPager(mPager);

		buttonBackHistory = (Button) v.findViewById(R.id.buttonBack);
		buttonNextHistory = (Button) v.findViewById(R.id.buttonNext);
		buttonSpeak = (Button) v.findViewById(R.id.buttonSpeak);

		SharedPreferences settings = getActivity().getApplicationContext().getSharedPreferences(MainDictionaryActivity.PREFS_NAME, Context.MODE_PRIVATE);
		fontSize = settings.getInt("fontSize", 100);
		
		final MainDictionaryActivity act = (MainDictionaryActivity) this
				.getActivity();

		buttonBackHistory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pops entries until one differs from the activity's current word, and pushes
				// every popped entry onto nextStack, matching or not, so next can return to it.
				// Example: backStack holds A, B, C with C on top and the current word is C; C is
				// popped and kept, then B is popped and shown. The loop also stops when the stack
				// empties after only matches.
				if (MainDictionaryActivity.backStack.size() > 0) {
					boolean matchCurrent = false;
					do {
						StarDictWord backWord = MainDictionaryActivity.backStack
								.pop();
						// skip the back words that is same with current word
						matchCurrent = backWord.word
								.equals(MainDictionaryActivity.currentWord.word);

						MainDictionaryActivity.nextStack.push(backWord);

						if (!matchCurrent) {
							act.onShowWord(backWord);
							break;
						} else if (MainDictionaryActivity.backStack.size() == 0) {
							break;
						}
					} while (MainDictionaryActivity.currentWord != null
							&& matchCurrent);
				}
			}
		});

		buttonNextHistory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Mirror of the back button: popped entries move to backStack, and entries equal
				// to the current word are skipped.
				if (MainDictionaryActivity.nextStack.size() > 0) {
					boolean matchCurrent = false;
					do {
						StarDictWord nextWord = MainDictionaryActivity.nextStack
								.pop();
						// skip the next words that is same with current word
						matchCurrent = nextWord.word
								.equals(MainDictionaryActivity.currentWord.word);

						MainDictionaryActivity.backStack.push(nextWord);

						if (!matchCurrent) {
							act.onShowWord(nextWord);
							break;
						} else if (MainDictionaryActivity.nextStack.size() == 0) {
							break;
						}
					} while (MainDictionaryActivity.currentWord != null
							&& matchCurrent);
				}
			}
		});
		
		buttonFontBigger = (Button) v.findViewById(R.id.buttonFontBigger);
		buttonFontSmaller = (Button) v.findViewById(R.id.buttonFontSmaller);

		buttonFontBigger.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The check runs before adding 15, so from the default 100 the largest reachable
				// size is 265: 250 passes the check and becomes 265.
				if (fontSize <= 250) {
					fontSize += 15;
					setFontSizePref();
					mPagerAdapter.updateFontSize();
				}
			}
		});

		buttonFontSmaller.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The same rule sets the floor: 100 → 85 → 70, and 70 fails the check, so 70 is
				// the smallest size reachable from the default.
				if (fontSize >= 75) {
					fontSize -= 15;
					setFontSizePref();
					mPagerAdapter.updateFontSize();
				}
			}
		});
		
		buttonLanguage = (Button) v.findViewById(R.id.buttonLanguage);
		buttonLanguage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any stored value other than ENGLISH switches to ENGLISH, and ENGLISH switches to
				// VIETNAMESE.
				int language = PreferenceUtil.getLanguagePref();
				language = language == PreferenceUtil.ENGLISH ? PreferenceUtil.VIETNAMESE : PreferenceUtil.ENGLISH;
				PreferenceUtil.setLanguagePref(language);
				MainDictionaryActivity.updateActiveDictionaries();
				if (language == PreferenceUtil.ENGLISH) {
					buttonLanguage.setBackgroundResource(R.drawable.english);
				} else {
					buttonLanguage.setBackgroundResource(R.drawable.vietnam);
				}
				Toast.makeText(MainDictionaryActivity.getAppContext(), 
						"Change lookup language to " + (language == PreferenceUtil.ENGLISH ? "English": "Vietnamese"), 
						Toast.LENGTH_SHORT).show();
				}
		});
		// The starting flag icon follows the stored language, and the button is hidden when the
		// activity reports no second language.
		int language = PreferenceUtil.getLanguagePref();
		if (language == PreferenceUtil.ENGLISH) {
			buttonLanguage.setBackgroundResource(R.drawable.english);
		} else {
			buttonLanguage.setBackgroundResource(R.drawable.vietnam);
		}
		if (!MainDictionaryActivity.isHasSecondLanguage()) {
			buttonLanguage.setVisibility(View.GONE);
		} else {
			buttonLanguage.setVisibility(View.VISIBLE);
		}
		
		buttonSpeak.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing is spoken until a listener is set and a word has been shown.
				if (speakWordListener != null && curWord != null) {
					speakWordListener.onSpeak(curWord.word);
				}
			}
		});
		// The word and the not-found flag come from the fragment arguments, so the fragment must
		// be created with both.
		StarDictWord word = (StarDictWord) getArguments().getSerializable(
				MainDictionaryActivity.FRAGMENT_WORD_OBJECT_KEY);

		boolean canNotFind = this.getArguments().getBoolean(
				MainDictionaryActivity.CAN_NOT_FIND);

		// The adapters are built only once per fragment instance, and a recreated view reuses
		// them.
		if (mPagerAdapter == null) {
			FragmentManager fragmentManager = this.getActivity()
					.getSupportFragmentManager();
			mPagerAdapter = new WordFragmentPagerAdapter(fragmentManager, -1,
					Color.BLACK);
			mSwipeyTabsAdapter = new SwipeyTabsAdapter(inflater);
		}

		showExplanation(word, canNotFind);

		return v;
	}
	
	/**
	 * commit writes synchronously on the calling thread, which is the UI thread when a button is
	 * clicked.
	 */
	private void setFontSizePref() {
		SharedPreferences settings = getActivity().getApplicationContext().getSharedPreferences(MainDictionaryActivity.PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("fontSize", fontSize);
		editor.commit();
	}

	private void initViewPager(View v) {
		mPager = (ViewPager) v.findViewById(R.id.pager);
		mPager.setCurrentItem(0);
		mPager.setPageMargin(1);
	}

	/**
	 * Needs onCreateView to have run first, because it uses the adapters and views set up there.
	 * The dictionary list returned by updateData feeds the tab adapter. The pager adapter is
	 * attached the first time and only notified after that, and then the tabs are rebound.
	 */
	public void showExplanation(StarDictWord word, boolean canNotFind) {

		curWord = word;

		List<StarDict> dicts = mPagerAdapter.updateData(word);

		mSwipeyTabsAdapter.updateDicts(dicts);

		mPagerAdapter.setWordSelectionListener(wordSelectionListener);

		mSwipeyTabs.setViewPager(mPager);
		if (mPager.getAdapter() == null) {
			mPager.setAdapter(mPagerAdapter);
		} else {
			mPagerAdapter.notifyDataSetChanged();
		}

		mSwipeyTabs.setAdapter(mSwipeyTabsAdapter);
		mSwipeyTabs.notifyDatasetChanged();

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onPause() {
		WordFragment.onPaused();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		WordFragment.onPaused();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void setWordSelectionListener(
			WordSelectionListener wordSelectionListener) {
		this.wordSelectionListener = wordSelectionListener;
	}

	public void setSpeakWordListener(ISpeakWordListener speakWordListener) {
		this.speakWordListener = speakWordListener;
	}

}
