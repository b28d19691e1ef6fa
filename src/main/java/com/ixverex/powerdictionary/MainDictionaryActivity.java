/*
 * Runs the dictionary's main screen: a search box, a sliding word-group menu and one fragment
 * container into which showFragment swaps the app's screens. Typing in the search box shows the
 * word list, and a word chosen on any screen comes back through onWordSelect. That method resolves
 * the word against the active dictionaries, records navigation history and shows the word in the
 * pager, or adds it to a word group while group mode is on. Static fields hold the active StarDict
 * list, the back and next word stacks and the current word, so other classes share them. init
 * creates the fragments, listeners and stacks, and onCreate calls it only when at least one
 * dictionary is active. Which ad view is visible depends on the fragment being shown.
 */
package com.ixverex.powerdictionary;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.googlecode.mirezo.DictUtil;
import com.googlecode.mirezo.IDictChangeObserver;
import com.googlecode.mirezo.JavaScriptInterface;
import com.googlecode.mirezo.StarDict;
import com.googlecode.mirezo.StarDictWord;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.ixverex.powerdictionary.chrome.DeviceRegistrar;
import com.ixverex.powerdictionary.model.WordGroup;
import com.ixverex.powerdictionary.model.WordGroupDetail;
import com.ixverex.powerdictionary.pager.DictionaryDownloadFragment;
import com.ixverex.powerdictionary.pager.DictionaryOrderDragDropFragment;
import com.ixverex.powerdictionary.pager.DocumentManagerFragment;
import com.ixverex.powerdictionary.pager.IDictDownloadSelection;
import com.ixverex.powerdictionary.pager.IDictOrderSelection;
import com.ixverex.powerdictionary.pager.IDocumentManagerSelection;
import com.ixverex.powerdictionary.pager.IFavoriteSelection;
import com.ixverex.powerdictionary.pager.IHistorySelection;
import com.ixverex.powerdictionary.pager.INewGroupWordSelection;
import com.ixverex.powerdictionary.pager.IShowWordGroupMenu;
import com.ixverex.powerdictionary.pager.ISpeakWordGroupListener;
import com.ixverex.powerdictionary.pager.ISpeakWordListener;
import com.ixverex.powerdictionary.pager.IWordGroup;
import com.ixverex.powerdictionary.pager.IWordGroupDetailSelection;
import com.ixverex.powerdictionary.pager.IWordGroupEdit;
import com.ixverex.powerdictionary.pager.IWordGroupMenuSelection;
import com.ixverex.powerdictionary.pager.IWordGroupSelection;
import com.ixverex.powerdictionary.pager.MainMenuFragment;
import com.ixverex.powerdictionary.pager.WordFavoriteFragment;
import com.ixverex.powerdictionary.pager.WordFragment;
import com.ixverex.powerdictionary.pager.WordGroupDetailFragment;
import com.ixverex.powerdictionary.pager.WordGroupFragment;
import com.ixverex.powerdictionary.pager.WordGroupLearningFragment;
import com.ixverex.powerdictionary.pager.WordGroupMenuFragment;
import com.ixverex.powerdictionary.pager.WordGroupSelectionListener;
import com.ixverex.powerdictionary.pager.WordGroupSpeakFragment;
import com.ixverex.powerdictionary.pager.WordHistoryFragment;
import com.ixverex.powerdictionary.pager.WordListFragment;
import com.ixverex.powerdictionary.pager.WordPagerAdapter;
import com.ixverex.powerdictionary.pager.WordPagerFragment;
import com.ixverex.powerdictionary.pager.WordSelectionEvent;
import com.ixverex.powerdictionary.pager.WordSelectionListener;
import com.ixverex.powerdictionary.util.CommonUtil;
import com.ixverex.powerdictionary.util.LearningUpdateUtil;
import com.ixverex.powerdictionary.util.PreferenceUtil;
import com.torlenia.util.aboutactivity.AboutActivity;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.banner.Banner;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * The listener interfaces let the fragments call back into the activity for word selection, group
 * selection and speech, and getmTts serves as the speech provider.
 */
@SuppressLint("NewApi")
public class MainDictionaryActivity extends SherlockFragmentActivity implements WordSelectionListener,
    WordGroupSelectionListener, ISpeakWordListener, ISpeakProvider {

    public static final String PREFS_NAME = "PowerDictPrefsFile";
    /**
     * Built in onCreate as a left menu that slides the content. Sliding is switched on only while
     * an IWordGroup fragment fills the container.
     */
    private SlidingMenu slidingMenu;

    /**
     * Set in onCreate to the most recently created activity, so other classes can reach it.
     */
    public static MainDictionaryActivity instance;

    private TextToSpeech mTts;

    private EditText searchText;

    /**
     * Application context set in onCreate. getAppContext returns it, and toasts, GCM calls and
     * resetApp use it.
     */
    private static Context context;

    /**
     * Set by createDictionaries when any checked dictionary has a language above 0, whatever the
     * current language preference is.
     */
    private static boolean hasSecondLanguage = false;

    public static String FRAGMENT_WORD_OBJECT_KEY = "FRAGMENT_WORD_OBJECT_KEY";

    public static String CAN_NOT_FIND = "CAN_NOT_FIND";

    /**
     * Dictionaries that are checked and match the current language preference. createDictionaries
     * rebuilds the list, and getWord searches it in list order.
     */
    public static List<StarDict> dicts;

    /**
     * Request code for the speech-data check started in onCreate, which onActivityResult matches.
     */
    public static int MY_DATA_CHECK_CODE = 12345;

    /**
     * Looked up again in onRestoreInstanceState and onResume, so it points at the current layout's
     * view.
     */
    public static Banner banner = null;

    public static RelativeLayout fragmentContainer = null;

    // for history
    public static Stack<StarDictWord> backStack;

    /**
     * onWordSelect moves its top word onto backStack when that word is the current word; this
     * class never pushes onto it.
     */
    public static Stack<StarDictWord> nextStack;

    /**
     * Last word passed to onShowWord, set before the UI update is posted.
     */
    public static StarDictWord currentWord;

    /**
     * Navigation records, created once per activity in init with a main-menu entry at the bottom.
     */
    private Stack<ActivityHistory> actHisStack;

    /**
     * Last name confirmed in the group-name dialog, also handed to the history fragment.
     */
    private String newWordGroupTitle = null;

    private MainMenuFragment mainMenuFragment;

    private WordPagerFragment wordPagerFragment;

    private WordListFragment wordListFragment;

    private WordHistoryFragment wordHistoryFragment;

    private WordFavoriteFragment wordFavoriteFragment;

    private WordGroupDetailFragment wordGroupDetailFragment;

    private VocabularyDataSource datasource;

    /**
     * True after the group detail asks for a new word. The next word selection is then inserted
     * into curGroup instead of being displayed. A successful insert or any back press clears it.
     */
    private boolean wordGroupMode = false;

    /**
     * Group that receives the word while wordGroupMode is on.
     */
    private WordGroup curGroup = null;

    private WordGroupFragment wordGroupFragment;

    private WordGroupMenuFragment wordGroupMenuFragment;

    private WordGroupSpeakFragment wordGroupSpeakFragment;

    private WordGroupLearningFragment wordGroupLearningFragment;

    private DictionaryDownloadFragment dictionaryDownloadFragment;

    private DocumentManagerFragment documentManagerFragment;

    private DictionaryOrderDragDropFragment dictionaryOrderFragment;

    private ImageButton buttonSearchDelete;

    /**
     * Created in onCreate with a size chosen from the screen size, then paused and resumed as
     * screens change and with the activity lifecycle.
     */
    private AdView adView;

    /**
     * Container that holds adView. It is visible only when neither the word list nor the word
     * pager is shown.
     */
    private LinearLayout adModBanner;

    /**
     * Creates the speech engine lazily with an empty init listener. onActivityResult can replace
     * it once the voice-data check passes.
     */
    @Override
    public TextToSpeech getmTts() {
        if (mTts == null)
            mTts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                }
            });
        return mTts;
    }

    /**
     * Registered in init for ACTION_RESP and not exported. A non-empty "url" extra only triggers a
     * switch to the document manager; the url itself is not passed on.
     */
    public class ResponseReceiver extends BroadcastReceiver {
        public static final String ACTION_RESP = "com.ixverex.chrome.action.MESSAGE_PROCESSED";

        @Override
        public void onReceive(Context context, Intent intent) {
            String url = intent.getStringExtra("url");
            if (url != null && url.length() > 0) {
                MainDictionaryActivity.this.showFragment(MainDictionaryActivity.this.documentManagerFragment, false);
                // Runs the replace at once, so the document manager is attached before
                // diplayChromeDocs is called on it.
                getSupportFragmentManager().executePendingTransactions();
                MainDictionaryActivity.this.documentManagerFragment.diplayChromeDocs();
            }
        }
    }

    private ResponseReceiver receiver;

    /**
     * Overload that keeps the full set of animations, including the pop animations.
     */
    private void showFragment(final Fragment fragment, final boolean needRemoveFooter,
        boolean keepHistory) {
        showFragment(fragment, needRemoveFooter, keepHistory, true);
    }

    /**
     * Central screen switch. It sets sliding-menu access and ad visibility for the incoming
     * fragment, then removes the current fragment and replaces the container in one transaction,
     * tagging the new fragment with its class name. With keepHistory the back-stack entry is named
     * after the outgoing fragment's class. popBackStack by name and showWord's word-list check
     * rely on that naming. needRemoveFooter is passed through the overloads, but this body does
     * not read it.
     */
    private void showFragment(final Fragment fragment, final boolean needRemoveFooter,
        boolean keepHistory, boolean effect) {
        if (fragment instanceof IWordGroup) {
            getSlidingMenu().setSlidingEnabled(true);
        }
        else {
            getSlidingMenu().setSlidingEnabled(false);
        }
        updateAdProvider(fragment);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The entry name is the class of the fragment being replaced, or null when the container
        // is empty. For example, opening the word list from the main menu adds an entry named
        // after MainMenuFragment.
        Fragment currentFrag = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        String name = null;
        if (currentFrag != null) {
            name = currentFrag.getClass().getName();
        }
        // With effect false only enter and exit animations are set, so popping that entry later
        // plays none.
        if (effect) {
            ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left,
                R.anim.slide_out_right);
        }
        else {
            ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        removeCurrentFragment(ft);
        ft.replace(R.id.fragmentContainer, fragment, fragment.getClass().getName());
        if (keepHistory) {
            ft.addToBackStack(name);
        }
        ft.commit();
    }

    private void hideBanner() {
        banner.hideBanner();
    }

    private void showBanner() {
        banner.showBanner();
    }

    /**
     * Three cases, applied only when both banner views exist. The word list shows no ads, the word
     * pager shows only the StartApp banner, and every other screen shows only the AdMob view.
     * adView is created in onCreate before any fragment is shown.
     */
    private void updateAdProvider(Fragment fragment) {
        if (banner != null && adModBanner != null) {
            if (fragment instanceof WordListFragment) {
                hideBanner();
                adView.pause();
                adModBanner.setVisibility(View.GONE);
            }
            else if (fragment instanceof WordPagerFragment) {
                adView.pause();
                showBanner();
                adModBanner.setVisibility(View.GONE);
            }
            else {
                hideBanner();
                adModBanner.setVisibility(View.VISIBLE);
                adView.resume();
            }
        }
    }

    /**
     * Overload that keeps history, so the back key returns to the previous screen.
     */
    private void showFragment(final Fragment fragment, final boolean needRemoveFooter) {
        showFragment(fragment, needRemoveFooter, true);
    }

    /**
     * Reacts to every non-empty change; clearing the box leaves the current screen alone. If the
     * word list is already showing, its stored query is updated and the list refreshed in place,
     * with no transaction. For example, typing "ab" on the main menu opens the list on "a", and
     * the "b" only refreshes it.
     */
    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0) {
                Bundle args = new Bundle();
                Fragment currentFrag = getSupportFragmentManager()
                    .findFragmentById(R.id.fragmentContainer);
                if (currentFrag instanceof WordListFragment
                    && wordListFragment.getArguments() != null) {
                    wordListFragment.getArguments().putString(WordListFragment.WORD, s.toString());
                    wordListFragment.displayWords(s.toString());
                }
                else {
                    // Coming from the word pager, the list is shown without history, so back from
                    // the list does not return to the word that was open.
                    boolean showWord = currentFrag instanceof WordPagerFragment;
                    // The first query creates the argument bundle; later queries overwrite the key
                    // in the existing bundle.
                    if (wordListFragment.getArguments() == null) {
                        args.putString(WordListFragment.WORD, s.toString());
                        wordListFragment.setArguments(args);
                    }
                    else {
                        wordListFragment.getArguments().putString(WordListFragment.WORD, s.toString());
                    }
                    showFragment(wordListFragment, false, !showWord);
                    showDeleteIcon();
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * The clear button is shown only while the search box has text.
     */
    private void showDeleteIcon() {
        if (searchText.getText().toString().length() > 0) {
            buttonSearchDelete.setVisibility(View.VISIBLE);
        }
        else {
            buttonSearchDelete.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Handles the result of the speech-data check started in onCreate.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // the fragments' own requests (the document screen's file dialog) go back to them
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MY_DATA_CHECK_CODE) {
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                // success, create the TTS instance
                mTts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(final int status) {
                    }
                });
            }
            else {
                // missing data, install it
                Intent installIntent = new Intent();
                installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(installIntent);
            }
        }
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    /**
     * The order matters: the ad SDK, analytics hit, instance and AdView are set up before
     * setContentView. The sliding menu and every findViewById follow setContentView. The speech
     * check, data source and dictionaries come next, then ads by connectivity, the
     * missing-dictionary dialog, init and the group menu listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StartAppSDK.init(this, "YOUR_STARTAPP_DEVELOPER_ID", "YOUR_STARTAPP_APP_ID");

        Tracker t = ((PowerDictionaryApplication) getApplication())
            .getTracker(PowerDictionaryApplication.TrackerName.APP_TRACKER);
        t.setScreenName("MainDictionaryActivity");
        t.send(new HitBuilders.AppViewBuilder().build());

        instance = this;

        // Create an ad.
        adView = new AdView(this);
        // The mask keeps only the screen-size bits. Large screens get FULL_BANNER, extra-large
        // screens get LEADERBOARD, and any other size gets BANNER.
        int screenSize = getResources().getConfiguration().screenLayout &
            Configuration.SCREENLAYOUT_SIZE_MASK;
        if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            adView.setAdSize(AdSize.FULL_BANNER);
        }
        else if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            adView.setAdSize(AdSize.LEADERBOARD);
        }
        else {
            adView.setAdSize(AdSize.BANNER);
        }
        adView.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        // The layout must be in place before the sliding menu attaches to the activity and before
        // views are looked up.
        setContentView(R.layout.main_dictionary);
        // configure the SlidingMenu
        slidingMenu = new SlidingMenu(this);
        slidingMenu.setMode(SlidingMenu.LEFT);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        slidingMenu.setShadowDrawable(R.drawable.shadow);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        slidingMenu.setMenu(R.layout.menu);

        context = getApplicationContext();

        LearningUpdateUtil.checkUpdate();
        // check for TTS data
        Intent checkIntent = new Intent();
        checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        startActivityForResult(checkIntent, MY_DATA_CHECK_CODE);

        // instantiate the dataSource
        datasource = new VocabularyDataSource(this);

        banner = (Banner) findViewById(R.id.startAppBanner);
        fragmentContainer = (RelativeLayout) findViewById(R.id.fragmentContainer);

        adModBanner = (LinearLayout) findViewById(R.id.adModBanner);

        createDictionaries();

        // Whenever DictUtil reports a change, the observer rebuilds dicts for the current
        // language.
        DictUtil.INSTANCE.addDictObserver(dictChangeObserver);

        // Offline, advertising is hidden through CommonUtil. Online, the StartApp banner is hidden
        // and the AdMob view is loaded into its container.
        boolean isInternet = CommonUtil.isOnline(this);
        if (!isInternet) {
            CommonUtil.hideAdvertising();
        }
        else {
            if (banner != null) banner.hideBanner();
            if (adModBanner != null && adView != null) {
                adModBanner.setVisibility(View.VISIBLE);
                adView.loadAd(adRequestBuilder.build());
                adModBanner.addView(adView);
            }
        }

        // With no active dictionary the user is told a default dictionary is coming. Offline, OK
        // opens Wi-Fi settings and closes the activity, since nothing can be looked up.
        if (dicts == null || dicts.isEmpty()) {
            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);

            // set title
            dlgAlert.setTitle("Download dictionary");
            if (!isInternet) {
                // set dialog message
                dlgAlert.setMessage("You do not have any dictionary, please connect to internet, restart application and wait for downloading default dictionary");
                dlgAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                        finish();
                    }
                });
            }
            else {
                dlgAlert.setMessage("You do not have any dictionary, please wait for downloading default dictionary");
                dlgAlert.setPositiveButton("OK", null);
            }
            dlgAlert.setCancelable(true);
            dlgAlert.create().show();
            // The default dictionary download is requested whether or not the device is online.
            DictUtil.INSTANCE.downloadDictionary(getBaseContext(), DictUtil.LONGMAN);

        }
        // Without an active dictionary init is skipped, so this activity instance gets no search
        // listeners or screen fragments.
        if (!dicts.isEmpty()) {
            init();
        }

        // Sliding stays off until showFragment or onBackPressed lands on an IWordGroup fragment.
        getSlidingMenu().setSlidingEnabled(false);
        // The group menu fragment comes from the inflated layout, so its listeners are attached
        // only if the layout supplies it.
        wordGroupMenuFragment = (WordGroupMenuFragment) getSupportFragmentManager()
            .findFragmentById(R.id.group_menu_fragment);
        if (wordGroupMenuFragment != null) {
            wordGroupMenuFragment.setWordGroupMenuSelection(new IWordGroupMenuSelection() {
                @Override
                public void onMenuSelection(final int menuType) {
                    // MENU_TYPE_MY_GROUP returns to the word-group list. From the learning screen
                    // or a read-only detail it replaces the screen without history. Otherwise it
                    // pops up to and including the entry named WordGroupFragment, which is the
                    // state in which the group list was shown.
                    if (menuType == IWordGroupMenuSelection.MENU_TYPE_MY_GROUP) {
                        Fragment currentFrag = getSupportFragmentManager().findFragmentById(
                            R.id.fragmentContainer);
                        if (currentFrag instanceof WordGroupLearningFragment) {
                            showFragment(wordGroupFragment, false, false);
                        }
                        else if (currentFrag instanceof WordGroupDetailFragment
                            && ((WordGroupDetailFragment) currentFrag).isViewMode()) {
                            FragmentManager manager = getSupportFragmentManager();
                            manager.popBackStack();
                            showFragment(wordGroupFragment, false, false);
                        }
                        else {
                            FragmentManager manager = getSupportFragmentManager();
                            manager.popBackStack(WordGroupFragment.class.getName(),
                                FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }
                    }
                    else if (menuType == IWordGroupMenuSelection.MENU_TYPE_LEARNING_GROUP) {
                        FragmentManager manager = getSupportFragmentManager();
                        manager.popBackStack(WordGroupFragment.class.getName(),
                            FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        showFragment(wordGroupLearningFragment, false, false);
                    }
                    // Each menu choice closes the sliding menu afterwards.
                    slidingMenu.toggle();
                }
            });
            // A null group means "create a new group". History opens in selection mode with
            // nothing selected, and the name dialog follows. A non-null group opens in its detail,
            // read-only when it is not editable.
            wordGroupMenuFragment.setWordGroupDetailSelection(new IWordGroupDetailSelection() {
                @Override
                public void onWordGroupSelection(WordGroup group, boolean isEditable) {
                    if (group == null) {
                        wordHistoryFragment.selectMode(true, false);
                        wordHistoryFragment.setSelectedItems(null);
                        wordHistoryFragment.setEditWordGroup(null);
                        showFragment(wordHistoryFragment, false);
                        showInputDialog(wordHistoryFragment);
                    }
                    else {
                        wordGroupDetailFragment.setWordGroup(group);
                        wordGroupDetailFragment.setViewMode(!isEditable);
                        showFragment(wordGroupDetailFragment, false);
                    }
                    getSlidingMenu().toggle();
                }
            });
        }
    }

    public static void displayBackStack(FragmentManager fm) {
        int count = fm.getBackStackEntryCount();
        for (int i = 0; i < count; ++i) {
        }
    }

    public static Context getAppContext() {
        return MainDictionaryActivity.context;
    }

    /**
     * Asks for the new group's name over the history screen. OK hands the name to the history
     * fragment. Cancel behaves like the back key, which leaves the history screen and ends group
     * mode.
     */
    private void showInputDialog(final WordHistoryFragment wordHistoryFragment) {
        final EditText input = new EditText(this);
        final AlertDialog alert = new AlertDialog.Builder(this).setView(input)
            .setTitle("Please input word group's name")
            .setMessage("The word group name will be appeared as word group title")
            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    String value = input.getText().toString();
                    newWordGroupTitle = value;
                    wordHistoryFragment.setNewWordGroupTitle(newWordGroupTitle);
                }
            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    MainDictionaryActivity.this.onBackPressed();
                }
            }).create();

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String value = input.getText().toString();
                // Text made only of spaces counts as empty after trim, so OK stays disabled.
                if (value == null || value.trim().length() == 0) {
                    alert.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

                }
                else {
                    alert.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        alert.show();
        // The positive button exists only after show, so it is disabled here to block an empty
        // name before any typing.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
    }

    /**
     * The word stacks are static and are created only when null, so they outlive the activity.
     * actHisStack belongs to this instance and starts with a main-menu entry.
     */
    private void init() {
        if (backStack == null) {
            backStack = new Stack<StarDictWord>();
            nextStack = new Stack<StarDictWord>();
        }
        if (actHisStack == null) {
            actHisStack = new Stack<ActivityHistory>();
            pushMainMenu();
        }

        searchText = (EditText) findViewById(R.id.editTextSearch);
        // The keyboard's search action runs the same lookup as the search button.
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchAction();
                    handled = true;
                }
                return handled;

            }
        });
        buttonSearchDelete = (ImageButton) findViewById(R.id.buttonSearchDelete);

        RelativeLayout buttonShowPopup = (RelativeLayout) findViewById(R.id.relativeMenuItem);
        buttonShowPopup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopup(v);
            }
        });

        // Every screen fragment is created fresh here and wired to this activity's listeners.
        mainMenuFragment = new MainMenuFragment();

        wordPagerFragment = new WordPagerFragment();
        // The pager is retained across configuration changes, so its state survives rotation.
        wordPagerFragment.setRetainInstance(true);
        wordPagerFragment.setWordSelectionListener(this);
        wordPagerFragment.setSpeakWordListener(this);

        wordListFragment = new WordListFragment();

        wordHistoryFragment = new WordHistoryFragment();
        wordHistoryFragment.setWordGroupSelectionListener(this);
        wordHistoryFragment.setWordSelectionListener(this);

        wordFavoriteFragment = new WordFavoriteFragment();
        wordFavoriteFragment.setWordSelectionListener(this);

        dictionaryDownloadFragment = new DictionaryDownloadFragment();

        documentManagerFragment = new DocumentManagerFragment();
        documentManagerFragment.setWordSelectionListener(this);
        receiver = new ResponseReceiver();
        // Registered only while init has run; onDestroy unregisters it when it exists.
        registerReceiver(receiver, new IntentFilter(ResponseReceiver.ACTION_RESP), RECEIVER_NOT_EXPORTED);

        wordListFragment.setWordSelectionListener(this);
        wordGroupDetailFragment = new WordGroupDetailFragment();
        wordGroupDetailFragment.setWordSelectionListener(this);
        wordGroupDetailFragment.setSpeakWordListener(new ISpeakWordGroupListener() {
            @Override
            public void onSpeak(WordGroup wordGroup) {
                wordGroupSpeakFragment.setWordGroup(wordGroup);
                showFragment(wordGroupSpeakFragment, false);
            }

        });
        // Opens the word list seeded with "a", so candidates appear at once, and raises the
        // keyboard. It then enters group mode for the given group, and onWordSelect inserts the
        // next chosen word into it.
        wordGroupDetailFragment.setNewGroupWordSelection(new INewGroupWordSelection() {
            @Override
            public void onNewWordSelection(final WordGroup group) {
                Bundle args = new Bundle();
                if (wordListFragment.getArguments() == null) {
                    args.putString(WordListFragment.WORD, "a");
                    wordListFragment.setArguments(args);
                }
                else {
                    wordListFragment.getArguments().putString(WordListFragment.WORD, "a");
                }
                showFragment(wordListFragment, true);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(getWindow().getCurrentFocus(), 0);

                wordGroupMode = true;
                curGroup = group;
            }
        });

        wordGroupSpeakFragment = new WordGroupSpeakFragment();

        wordGroupFragment = new WordGroupFragment();
        wordGroupFragment.setShowWordGroupMenu(new IShowWordGroupMenu() {
            @Override
            public void onShow() {
                getSlidingMenu().toggle();
            }
        });
        // Same handling as the sliding menu's group selection, minus the menu toggle.
        wordGroupFragment.setWordGroupDetailSelection(new IWordGroupDetailSelection() {
            @Override
            public void onWordGroupSelection(WordGroup group, boolean isEditable) {
                if (group == null) {
                    wordHistoryFragment.selectMode(true, false);
                    wordHistoryFragment.setSelectedItems(null);
                    wordHistoryFragment.setEditWordGroup(null);
                    showFragment(wordHistoryFragment, false);
                    showInputDialog(wordHistoryFragment);
                }
                else {
                    wordGroupDetailFragment.setWordGroup(group);
                    wordGroupDetailFragment.setViewMode(!isEditable);
                    showFragment(wordGroupDetailFragment, false);
                }
            }
        });

        wordGroupLearningFragment = new WordGroupLearningFragment();
        wordGroupLearningFragment.setShowWordGroupMenu(new IShowWordGroupMenu() {
            @Override
            public void onShow() {
                getSlidingMenu().toggle();
            }
        });
        wordGroupLearningFragment.setWordGroupDetailSelection(new IWordGroupDetailSelection() {
            @Override
            public void onWordGroupSelection(WordGroup group, boolean isEditable) {
                if (group == null) {
                    wordHistoryFragment.selectMode(true, false);
                    wordHistoryFragment.setSelectedItems(null);
                    wordHistoryFragment.setEditWordGroup(null);
                    showFragment(wordHistoryFragment, false);
                    showInputDialog(wordHistoryFragment);
                }
                else {
                    wordGroupDetailFragment.setWordGroup(group);
                    wordGroupDetailFragment.setViewMode(!isEditable);
                    showFragment(wordGroupDetailFragment, false);
                }
            }
        });
        // Editing reuses the history screen in selection mode, preloaded with the group being
        // edited.
        wordGroupDetailFragment.setWordGroupEdit(new IWordGroupEdit() {
            @Override
            public void onWordGroupEditing(WordGroup group) {
                wordHistoryFragment.selectMode(true, false);
                wordHistoryFragment.setEditWordGroup(group);
                showFragment(wordHistoryFragment, false);
            }
        });

        dictionaryOrderFragment = new DictionaryOrderDragDropFragment();
        // History opens in plain browsing mode, with selection and deletion off. pushMainMenu then
        // records the main menu as the place to return to.
        mainMenuFragment.setHistorySelection(new IHistorySelection() {
            @Override
            public void onHistorySelection() {
                wordHistoryFragment.setSelectMode(false);
                wordHistoryFragment.setDeleteMode(false);
                showFragment(wordHistoryFragment, false);
                pushMainMenu();
            }
        });
        mainMenuFragment.setFavoriteSelection(new IFavoriteSelection() {
            @Override
            public void onFavoriteSelection() {
                showFragment(wordFavoriteFragment, false);
            }
        });
        mainMenuFragment.setDictDownloadSelection(new IDictDownloadSelection() {
            @Override
            public void onDictDownloadSelection() {
                showFragment(dictionaryDownloadFragment, false);
            }
        });
        mainMenuFragment.setDictOrderSelection(new IDictOrderSelection() {
            @Override
            public void onDictDownloadSelection() {
                showFragment(dictionaryOrderFragment, false);
            }
        });
        // Before the document manager opens, push registration is checked. If
        // DeviceRegistrar.updateC2DM reports no update and there is no GCM registration id, the
        // user goes to setup when no account is known; otherwise registration starts. An id not
        // yet sent to the server is registered there. The document screen is shown in every case.
        mainMenuFragment.setDocumentManagerSelection(new IDocumentManagerSelection() {
            @Override
            public void onDocumentManagerSelection() {
                boolean isGcmUpdate = DeviceRegistrar.updateC2DM(context);
                if (!isGcmUpdate) {
                    GCMRegistrar.checkDevice(context);
                    final String gcmRegId = GCMRegistrar.getRegistrationId(context);
                    if (gcmRegId.equals("")) {
                        final String accountName = DeviceRegistrar.getAccountName(context);
                        if (accountName == null) {
                            startActivity(new Intent(context, SetupActivity.class));
                        }
                        else {
                            GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
                        }
                    }
                    else if (!GCMRegistrar.isRegisteredOnServer(context)) {
                        DeviceRegistrar.registerWithServer(context, gcmRegId);
                    }
                }
                showFragment(documentManagerFragment, false);
            }
        });
        mainMenuFragment.setWordGroupSelection(new IWordGroupSelection() {
            @Override
            public void onWordGroupSelection() {
                showFragment(wordGroupFragment, false);
            }
        });
        // The main menu is placed without history. The empty transaction then adds a "main"
        // back-stack entry, so the count is 1 at the main menu and onBackPressed finishes the
        // activity from there.
        showFragment(mainMenuFragment, false, false);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.addToBackStack("main");
        ft.commit();

        buttonSearchDelete.setVisibility(View.INVISIBLE);
        searchText.addTextChangedListener(searchTextWatcher);

        // Clearing the text fires the search watcher with empty text, which changes nothing, so
        // the current screen stays and the keyboard opens for new input.
        buttonSearchDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchText.setText("");
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(getWindow().getCurrentFocus(), 0);
                buttonSearchDelete.setVisibility(View.INVISIBLE);
            }
        });

        ImageButton searchButton = (ImageButton) findViewById(R.id.buttonSearch);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchAction();
            }
        });

        getSupportActionBar().hide();
    }

    /**
     * Pushes an entry whose source is this activity and whose word is null. It is skipped when the
     * top entry already has the same source, so repeated calls leave one main-menu entry on top.
     */
    private void pushMainMenu() {
        ActivityHistory actHis = new ActivityHistory(this, null);
        if (actHisStack.size() == 0 || (actHisStack.size() > 0 && !actHisStack.peek().getSource().equals(actHis.getSource()))) {
            addHistory(actHis);
        }
    }

    private void addHistory(ActivityHistory actHis) {
        actHisStack.push(actHis);
    }

    /**
     * Assigns a new list, so earlier references keep the old list. Each checked download whose
     * language matches the preference is opened from DICT_PATH plus its id. For example, checked
     * dictionaries with languages 0 and 1 and a preference of 0 give one dictionary, with
     * hasSecondLanguage true.
     */
    private static void createDictionaries() {
        dicts = new ArrayList<StarDict>();
        int language = PreferenceUtil.getLanguagePref();
        setHasSecondLanguage(false);
        for (final DictionaryInfo dictInfo : DictUtil.INSTANCE.getDownloadDictionaries()) {
            if (dictInfo.isChecked()) {
                if (language == dictInfo.getLanguage()) {
                    final StarDict sDict = new StarDict(StarDict.STAR_DICT, DictUtil.DICT_PATH
                        + dictInfo.getId());
                    sDict.setDictInfo(dictInfo);
                    dicts.add(sDict);
                }
                if (dictInfo.getLanguage() > 0) {
                    setHasSecondLanguage(true);
                }
            }

        }
    }

    /**
     * Registered in onCreate and removed in onDestroy.
     */
    private IDictChangeObserver dictChangeObserver = new IDictChangeObserver() {
        @Override
        public void onDictChange() {
            MainDictionaryActivity.createDictionaries();
        }
    };

    /**
     * Clears the old list before rebuilding, so code still holding the old reference sees it empty
     * rather than outdated.
     */
    public static void updateActiveDictionaries() {
        if (dicts != null) {
            dicts.clear();
        }
        createDictionaries();
    }

    /**
     * Multiplies by the display's scaled density and truncates. For example, 14 sp at density 1.5
     * gives 21 pixels.
     */
    public static int spTopixels(Context context, int sp) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scaledDensity);
    }

    /**
     * The work is posted, through a short-lived thread, to a Handler bound to the caller's looper,
     * so it runs on the calling thread after the current message. A HistoryWord first switches the
     * language preference, rebuilding dicts when needed. A String is looked up with getWord, and a
     * StarDictWord is used as is.
     */
    @Override
    public void onWordSelect(final WordSelectionEvent wSelectEvent) {

        final Handler handler = new Handler();

        Runnable r = new Runnable() {

            @Override
            public void run() {
                Object w = wSelectEvent.getWord();
                StarDictWord word = null;
                if (w instanceof HistoryWord) {
                    int language = ((HistoryWord) w).getLanguage();
                    if (PreferenceUtil.getLanguagePref() != language) {
                        PreferenceUtil.setLanguagePref(((HistoryWord) w).getLanguage());
                        updateActiveDictionaries();
                    }
                    word = getWord(((HistoryWord) w).getWord());
                }
                else if (w instanceof String) {
                    word = getWord((String) w);
                }
                else if (w instanceof StarDictWord) {
                    word = (StarDictWord) w;
                }

                // A missing word only shows a toast. The branches below check for null themselves,
                // and history may still be recorded for the event.
                if (word == null) {
                    Toast.makeText(context,
                        "Your current dictionaries does not have this word, please download more dictionary.", Toast.LENGTH_SHORT).show();
                }

                // if in adding mode by clicking to menu group
                if (wordGroupMode) {
                    // createWordHistory gives the history record whose id is linked to the group.
                    // A false insert means the word is already in the group. The detail is then
                    // refreshed with the new entry, the word list is popped back to the detail,
                    // and group mode ends.
                    if (curGroup != null && word != null) {
                        datasource.open();
                        HistoryWord wo = datasource.createWordHistory(word.word);
                        if (wo != null) {
                            boolean isInserted = datasource.insertWordToGroup(curGroup.getId(), wo.getId(), "", true);
                            if (!isInserted) {
                                Toast.makeText(MainDictionaryActivity.this, "Current word is already added to this word group", Toast.LENGTH_SHORT).show();
                            }
                            datasource.close();
                            FragmentManager fm = getSupportFragmentManager();
                            wordGroupDetailFragment.refresh(new WordGroupDetail(wo, curGroup.getId()));
                            fm.popBackStack();

                            wordGroupMode = false;
                        }
                        else {
                            datasource.close();
                            Toast.makeText(MainDictionaryActivity.this, "Your word has been added", Toast.LENGTH_LONG).show();
                        }
                    }
                }
                else {
                    // From the word list, a record is pushed only when it differs from the top
                    // entry. Links inside pages of the word pager add none. Every other source
                    // always adds one.
                    if (wSelectEvent.getSource() instanceof WordListFragment) {
                        ActivityHistory actHis = new ActivityHistory(wSelectEvent.getSource(),
                            wSelectEvent.getWord());
                        if (actHisStack.size() == 0
                            || (actHisStack.size() > 0 && !actHisStack.peek().equals(actHis))) {
                            addHistory(new ActivityHistory(wSelectEvent.getSource(),
                                wSelectEvent.getWord()));
                        }
                    }
                    else if (wSelectEvent.getSource() instanceof JavaScriptInterface
                        && ((((JavaScriptInterface) wSelectEvent.getSource()).getParent()) instanceof WordPagerAdapter)) {
                        // do nothing
                    }
                    else {
                        addHistory(new ActivityHistory(wSelectEvent.getSource(),
                            wSelectEvent.getWord()));
                    }

                    // For a found word, if the top of nextStack is the current word it moves to
                    // backStack first. The new word, tagged with the current language, goes on top
                    // and is then shown.
                    if (word instanceof StarDictWord) {
                        if (currentWord != null
                            && nextStack.size() > 0
                            && nextStack.peek() == currentWord)
                            backStack.push(nextStack.pop());
                        word.setLanguage(PreferenceUtil.getLanguagePref());
                        backStack.push(word);
                        onShowWord(word);
                    }
                }

            }
        };

        Thread thread = new Thread() {
            @Override
            public void run() {
                handler.post(r);
            }
        };

        thread.start();

    }

    /**
     * currentWord and the language switch happen at once, on the calling thread. The UI update is
     * posted at the front of the main queue. It sets the search text with the watcher detached, so
     * no word-list screen opens, then records the word in the history database and shows it as
     * found.
     */
    public void onShowWord(final StarDictWord word) {

        Handler refresh = new Handler(Looper.getMainLooper());
        currentWord = word;
        if (PreferenceUtil.getLanguagePref() != word.getLanguage()) {
            PreferenceUtil.setLanguagePref(word.getLanguage());
            updateActiveDictionaries();
        }
        refresh.postAtFrontOfQueue(new Runnable() {
            public void run() {
                if (word instanceof StarDictWord) {
                    searchText.removeTextChangedListener(searchTextWatcher);
                    searchText.setText(word.word);
                    searchText.addTextChangedListener(searchTextWatcher);
                    showDeleteIcon();

                    datasource.open();
                    datasource.createWordHistory(word.word);
                    datasource.close();
                    showWord(word, false);
                }

            }
        });
    }

    /**
     * Hides the keyboard and puts the caret at the end. The newest back-stack entry is read, which
     * needs at least one entry; init's "main" entry supplies it.
     */
    private void showWord(final StarDictWord word, boolean canNotFind) {
        Fragment currentFrag = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        boolean hasFragment = getSupportFragmentManager().findFragmentByTag(
            wordPagerFragment.getClass().getName()) != null;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
        searchText.setSelection(searchText.getText().length());

        FragmentManager.BackStackEntry entry = getSupportFragmentManager().getBackStackEntryAt(
            getSupportFragmentManager().getBackStackEntryCount() - 1);
        // True only when the word list is showing and the newest entry was itself recorded when a
        // word list was replaced. In that case no further entry is added, so back does not pass
        // through an extra list.
        boolean wordList = WordListFragment.class.getName().equals(entry.getName())
            && currentFrag instanceof WordListFragment;
        // If the pager is already registered under its class-name tag, its existing bundle is
        // updated and it is shown again without pop animations. History is added only when it
        // comes from neither the pager nor such a word list.
        if (hasFragment && wordPagerFragment.getArguments() != null) {
            wordPagerFragment.getArguments().putSerializable(FRAGMENT_WORD_OBJECT_KEY, word);
            wordPagerFragment.getArguments().putBoolean(CAN_NOT_FIND, canNotFind);
            showFragment(wordPagerFragment, true,
                !(currentFrag instanceof WordPagerFragment) && !wordList, false);
        }
        else {
            Bundle args = new Bundle();
            args.putSerializable(FRAGMENT_WORD_OBJECT_KEY, word);
            args.putBoolean(CAN_NOT_FIND, canNotFind);
            wordPagerFragment.setArguments(args);
            showFragment(wordPagerFragment, true, !wordList);
        }
    }

    /**
     * Each dictionary is searched in order for candidates, and the first candidate that equals the
     * text under case-sensitive compareTo wins. Failing that, the first dictionary's own getWord
     * result is returned, which may differ from the text. searchAction uses that difference to
     * flag a missing word. With no dictionaries the result is null.
     */
    private StarDictWord getWord(String strWord) {
        if (dicts.size() > 0) {
            for (StarDict dict : dicts) {
                List<StarDictWord> words = dict.getWords(strWord, 2);
                for (StarDictWord word : words)
                    if (strWord.compareTo(word.word) == 0) return word;
            }
            return dicts.get(0).getWord(strWord);
        }
        return null;
    }

    /**
     * Back always leaves group mode. With only the "main" entry left the activity finishes.
     * Otherwise the current fragment is removed in its own transaction before the framework pops
     * the stack. Sliding access is then matched to the container's fragment, and an open menu is
     * closed.
     */
    @Override
    public void onBackPressed() {
        wordGroupMode = false;
        if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            finish();
        }
        else {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            removeCurrentFragment(transaction);

            transaction.commit();
            super.onBackPressed();
        }
        Fragment currentFrag = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        if (currentFrag instanceof IWordGroup) {
            getSlidingMenu().setSlidingEnabled(true);
        }
        else {
            getSlidingMenu().setSlidingEnabled(false);
        }
        if (slidingMenu.isMenuShowing()) slidingMenu.toggle();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        banner = (Banner) findViewById(R.id.startAppBanner);
    }

    /**
     * Scans back-stack names and restarts the app if the main menu or the word pager was recorded
     * in more than one entry. For example, two entries named after MainMenuFragment trigger
     * resetApp.
     */
    @Override
    protected void onResume() {
        super.onResume();

        int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
        int times = 0;
        int pagerTimes = 0;
        for (int i = 0; i < backStackCount; i++) {
            if (getSupportFragmentManager().getBackStackEntryAt(i).getName().contains("MainMenuFragment")) {
                times++;
                if (times > 1) {
                    resetApp();
                }
            }
            if (getSupportFragmentManager().getBackStackEntryAt(i).getName().contains("WordPagerFragment")) {
                pagerTimes++;
                if (pagerTimes > 1) {
                    resetApp();
                }
            }
        }
        banner = (Banner) findViewById(R.id.startAppBanner);
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Relaunches this activity as a new task with clear-top and single-top, finishes this one and
     * exits the process. The static dictionaries, word stacks and instance therefore start over.
     */
    private void resetApp() {
        Intent in = new Intent(getAppContext(), MainDictionaryActivity.class);
        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        in.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        finish();
        getAppContext().startActivity(in);
        System.exit(0);
    }

    /**
     * Ads are paused before the framework's own pause work.
     */
    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /**
     * Adds the removal to the caller's transaction and commits nothing; a container with no
     * fragment adds nothing.
     */
    public void removeCurrentFragment(FragmentTransaction ft) {
        Fragment currentFrag = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        if (currentFrag != null) {
            ft.remove(currentFrag);
        }
    }

    /**
     * Only the about item is acted on, and the listener returns false for every item.
     */
    @SuppressLint("NewApi")
    public void showPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.history_popup_menu, popup.getMenu());
        popup.show();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()) {
                    case R.id.item_about:
                        startActivity(new Intent(MainDictionaryActivity.context, AboutActivity.class));
                        break;
                }
                return false;
            }
        });

    }

    /**
     * Called by the history fragment after it creates or edits a group. Any other selectType only
     * stores the group in the detail fragment.
     */
    @Override
    public void onWordGroupSelect(WordGroup group, int selectType) {
        if (wordGroupDetailFragment != null) {
            wordGroupDetailFragment.setWordGroup(group);
            FragmentManager fm = getSupportFragmentManager();
            // NEW_GROUP opens the group detail without history. EDIT_GROUP refreshes the detail
            // and pops the current screen back to it.
            if (selectType == NEW_GROUP) {
                showFragment(wordGroupDetailFragment, false, false);
            }
            else if (selectType == EDIT_GROUP) {
                wordGroupDetailFragment.refresh();
                fm.popBackStack();
            }
        }
    }

    /**
     * QUEUE_ADD plays words one after another. The field is read directly, so nothing is spoken
     * before an engine has been created.
     */
    @Override
    public void onSpeak(String word) {
        if (mTts != null) {
            mTts.speak(word, TextToSpeech.QUEUE_ADD, null);
        }
    }

    /**
     * Releases the speech engine, ad view, receiver and dictionary observer, then destroys each
     * tracked WordFragment and empties the shared list before the framework teardown.
     */
    @Override
    protected void onDestroy() {
        if (mTts != null) mTts.shutdown();
        if (adView != null) adView.destroy();
        if (receiver != null) unregisterReceiver(receiver);
        DictUtil.INSTANCE.removeDictObserver(dictChangeObserver);
        for (final WordFragment fragment : WordFragment.getFragments()) {
            fragment.onDestroy();
        }
        WordFragment.getFragments().clear();
        super.onDestroy();
    }

    /**
     * Empty text does nothing. An exact match goes through onWordSelect with this activity as
     * source, so it is recorded in history. An inexact result is shown flagged as not found,
     * except in group mode. No result shows a toast.
     */
    private void searchAction() {
        String strWord = searchText.getText().toString();
        if (strWord.length() > 0) {
            StarDictWord word = getWord(strWord);
            if (word == null) {
                Toast.makeText(context, "Please download appropriated dictionary to start to search", Toast.LENGTH_SHORT).show();
            }
            else if (word.word.equals(strWord)) {
                onWordSelect(new WordSelectionEvent(this, word));
            }
            else if (!wordGroupMode) {
                showWord(word, true);
            }
        }
    }


    public static boolean isHasSecondLanguage() {
        return hasSecondLanguage;
    }

    /**
     * Written by createDictionaries on each rebuild.
     */
    public static void setHasSecondLanguage(boolean hasSecondLanguage) {
        MainDictionaryActivity.hasSecondLanguage = hasSecondLanguage;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

}
