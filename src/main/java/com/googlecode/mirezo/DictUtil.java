/*
 * Keeps the dictionary catalog and the list of downloaded dictionaries, and starts downloads.
 * getDictionaries builds the fixed catalog with URLs from the URL preference.
 * getDownloadDictionaries keeps the entries whose .ifo file exists under DICT_PATH, makes sure
 * each has a DictOrder row, lets updateDictOrder apply the stored order, and notifies
 * IDictChangeObserver instances. moveDictUp, swapDict and checkDict write to VocabularyDataSource
 * first and then force that reload, so the cached list and the observers follow each change.
 */
package com.googlecode.mirezo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.Message;

import com.ixverex.download.tasks.DownloadTask;
import com.ixverex.powerdictionary.DictOrder;
import com.ixverex.powerdictionary.DictionaryInfo;
import com.ixverex.powerdictionary.MainDictionaryActivity;
import com.ixverex.powerdictionary.R;
import com.ixverex.powerdictionary.VocabularyDataSource;
import com.ixverex.powerdictionary.util.PreferenceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DictUtil {
	/**
	 * Created during class initialization, before DICT_PATH below is assigned, so the constructor
	 * and anything it calls must not read DICT_PATH.
	 */
	public static DictUtil INSTANCE = new DictUtil();
	public static DictionaryInfo LONGMAN;
	public static String DICT_PATH = Environment.getExternalStorageDirectory()
			+ "/powerdict/";
	private List<DictionaryInfo> dictionaries;
	/**
	 * Downloaded subset in stored order; null until first loaded, and set back to null by
	 * updateDownloadDictionaries.
	 */
	private List<DictionaryInfo> downloadedDicts;
	List<IDictChangeObserver> dictObservers = new ArrayList<IDictChangeObserver>();

	/**
	 * Creates the powerdict folder on external storage if it is absent, then fills the catalog
	 * eagerly.
	 */
	public DictUtil() {
		File direct = new File(Environment.getExternalStorageDirectory()
				+ "/powerdict");
		if (!direct.exists()) {
			direct.mkdir();
		}
		getDictionaries();
	}

	public List<DictionaryInfo> getDictionaries() {
		return getDictionaries(false);
	}

	/**
	 * Rebuilds when the cache is null, empty or force is true, and otherwise returns the same
	 * list. Each URL is the preference prefix plus a zip name, so a rebuild is how a changed URL
	 * preference takes effect. The fifth arguments run 0–4, 8–10 and 12–21, and list position does
	 * not follow them (1 is added before 0).
	 */
	private List<DictionaryInfo> getDictionaries(boolean force) {
		if (dictionaries == null || dictionaries.isEmpty() || force) {
			dictionaries = new ArrayList<DictionaryInfo>();
			String DICT_URL = PreferenceUtil.getURLPref();

			LONGMAN = new DictionaryInfo("Longman Dictionary", DICT_URL
					+ "longman.zip", "longman", R.drawable.longman, 0);

			DictionaryInfo evDict = new DictionaryInfo(
					"Free English Vietnamese", DICT_URL
							+ "FreeEnglishVietnamese.zip",
					"FreeEnglishVietnamese", R.drawable.englishvietnamese, 1);

			DictionaryInfo camDict = new DictionaryInfo(
					"Cambridge Advanced Learner Dictionary", DICT_URL
							+ "Cambridge.zip", "Cambridge", R.drawable.cambridge, 2);

			DictionaryInfo macDict = new DictionaryInfo("MacMillan American",
					DICT_URL + "MacMillan.zip", "MacMillan", R.drawable.macmillan,
					3);

			DictionaryInfo MobyThesaurusIIDict = new DictionaryInfo(
					"Moby Thesaurus II", DICT_URL + "MobyThesaurusII.zip",
					"MobyThesaurusII", R.drawable.thesaurus, 4);

			DictionaryInfo ConciseEnglishDictionaryDict = new DictionaryInfo(
					"Concise English Dictionary", DICT_URL
							+ "ConciseEnglishDictionary.zip",
					"ConciseEnglishDictionary", R.drawable.concise_e, 8);

			DictionaryInfo WordNetEnglishDictionaryDict = new DictionaryInfo(
					"WordNet English Dictionary", DICT_URL
							+ "WordNetEnglishDictionary.zip",
					"WordNetEnglishDictionary", R.drawable.worldnet, 9);

			DictionaryInfo ViconEnglishDictionaryDict = new DictionaryInfo(
					"Vicon English Dictionary", DICT_URL
							+ "ViconEnglishDictionary.zip",
					"ViconEnglishDictionary", R.drawable.vicon_english_vn, 10);

			DictionaryInfo EssentialEnglishDictionaryDict = new DictionaryInfo(
					"EssentialEnglishDictionary", DICT_URL
							+ "EssentialEnglishDictionary.zip",
					"EssentialEnglishDictionary", R.drawable.essentialc, 12);

			DictionaryInfo enviDict = new DictionaryInfo("English Vietnamese",
					DICT_URL + "envi.zip", "envi", R.drawable.englishvietnamese, 13);

			DictionaryInfo starVietAnhDict = new DictionaryInfo(
					"Vietnamese English", DICT_URL + "star_vietanh.zip",
					"star_vietanh", R.drawable.vn_usc, 14, 1);

			DictionaryInfo veDict = new DictionaryInfo(
					"Free Vietnamese English", DICT_URL
							+ "FreeVietnameseEnglish.zip",
					"FreeVietnameseEnglish", R.drawable.englishvietnamese, 15, 1);

			DictionaryInfo ProdictVietnameseEnglishTechnicalDictionary = new DictionaryInfo(
					"Prodict Vietnamese English Technical Dictionary", DICT_URL
							+ "ProdictVietnameseEnglishTechnicalDictionary.zip",
					"ProdictVietnameseEnglishTechnicalDictionary",
					R.drawable.prodict_e_v_t, 16, 1);

			DictionaryInfo ProdictEnglishVietnameseTechnicalDictionary = new DictionaryInfo(
					"Prodict English Vietnamese Technical Dictionary", DICT_URL
							+ "ProdictEnglishVietnameseTechnicalDictionary.zip",
					"ProdictEnglishVietnameseTechnicalDictionary",
					R.drawable.prodict_v_e_t, 17);

			DictionaryInfo ProdicEnglishVietnameseBusiness = new DictionaryInfo(
					"Prodic English Vietnamese Business", DICT_URL
							+ "ProdicEnglishVietnameseBusiness.zip",
					"ProdicEnglishVietnameseBusiness", R.drawable.prodict_e_v_b,
					18);

			DictionaryInfo PetroleumEnglishVietnameseDictionary = new DictionaryInfo(
					"Petroleum English Vietnamese Dictionary", DICT_URL
							+ "PetroleumEnglishVietnameseDictionary.zip",
					"PetroleumEnglishVietnameseDictionary", R.drawable.petroleum,
					19);

			DictionaryInfo ConciseEnglishSynonymandAntonymDictionary = new DictionaryInfo(
					"Concise English Synonym and Antonym Dictionary", DICT_URL
							+ "ConciseEnglishSynonymandAntonymDictionary.zip",
					"ConciseEnglishSynonymandAntonymDictionary",
					R.drawable.concise_e_sa, 20);

			DictionaryInfo ProdicVietnameseEnglishBusiness = new DictionaryInfo(
					"Prodic Vietnamese English Business", DICT_URL
							+ "ProdicVietnameseEnglishBusiness.zip",
					"ProdicVietnameseEnglishBusiness", R.drawable.prodict_v_e_b,
					21, 1);

			// This add order, not the numeric arguments, is the default order of downloaded
			// dictionaries when no usable stored order exists.
			dictionaries.add(evDict);
			dictionaries.add(LONGMAN);
			dictionaries.add(camDict);
			dictionaries.add(macDict);
			dictionaries.add(MobyThesaurusIIDict);

			dictionaries.add(ConciseEnglishDictionaryDict);
			dictionaries.add(WordNetEnglishDictionaryDict);
			dictionaries.add(ViconEnglishDictionaryDict);
			dictionaries.add(EssentialEnglishDictionaryDict);
			dictionaries.add(enviDict);

			dictionaries.add(starVietAnhDict);
			dictionaries.add(veDict);
			dictionaries.add(ProdictVietnameseEnglishTechnicalDictionary);
			dictionaries.add(ProdictEnglishVietnameseTechnicalDictionary);
			dictionaries.add(ProdicEnglishVietnameseBusiness);

			dictionaries.add(PetroleumEnglishVietnameseDictionary);
			dictionaries.add(ConciseEnglishSynonymandAntonymDictionary);
			dictionaries.add(ProdicVietnameseEnglishBusiness);
		}

		return dictionaries;
	}

	@SuppressLint("UseSparseArrays")
	public List<DictionaryInfo> getDownloadDictionaries() {
		return getDownloadDictionaries(false);
	}

	/**
	 * Unlike getDictionaries, an empty cached list is kept; only null or force triggers a reload.
	 * The result is the list that updateDictOrder stores.
	 */
	public List<DictionaryInfo> getDownloadDictionaries(boolean force) {
		if (downloadedDicts == null || force) {
			VocabularyDataSource vocaDataSource = new VocabularyDataSource(MainDictionaryActivity.getAppContext());

			List<DictionaryInfo> dicts = new ArrayList<DictionaryInfo>();
			Map<Integer, DictionaryInfo> dictMap = new HashMap<Integer, DictionaryInfo>();
			// Reset before the scan so that removing the last second-language dictionary clears
			// the flag; any downloaded entry with getLanguage() above 0 sets it again.
			MainDictionaryActivity.setHasSecondLanguage(false);

			for (DictionaryInfo dictInfo : INSTANCE.getDictionaries()) {
				// A dictionary counts as downloaded only when <id>.ifo exists in DICT_PATH.
				File file = new File(DICT_PATH, dictInfo.getId() + ".ifo");

				if (file.exists()) {
					// Opened and closed per found file so every downloaded uId has a row before
					// updateDictOrder reads all rows.
					vocaDataSource.open();
					DictOrder dictOrder = vocaDataSource.getDictOrder(dictInfo
							.getuId());
					if (dictOrder == null) {
						// not exist in preference.
						vocaDataSource.createNewDictOrder(dictInfo.getuId());
					}
					vocaDataSource.close();
					dicts.add(dictInfo);
					// Lets updateDictOrder find an entry by a row's id; rows whose id is absent
					// here are ignored.
					dictMap.put(dictInfo.getuId(), dictInfo);
					
					if (dictInfo.getLanguage() > 0) {
						MainDictionaryActivity.setHasSecondLanguage(true);
					}
				}
			}

			updateDictOrder(vocaDataSource, dicts, dictMap);

			// Runs after downloadedDicts is set, so observers can read the new list from this
			// instance.
			fireDictChangeEvent();
		}

		return downloadedDicts;
	}

	/**
	 * Example: dicts [A (uId 1), B (uId 3)] with rows {1: order 1, 3: order 0} gives [B, A], each
	 * checked flag copied from its row. Rows with a negative order are skipped. An order at or
	 * beyond dicts.size(), such as order 2 with two dictionaries, clears every stored order and
	 * falls back to catalog order.
	 */
	private void updateDictOrder(VocabularyDataSource vocaDataSource,
			List<DictionaryInfo> dicts, Map<Integer, DictionaryInfo> dictMap) {
		vocaDataSource.open();
		List<DictOrder> dictOrders = vocaDataSource.getAllDictOrder();

		if (!dictOrders.isEmpty()) {
			DictionaryInfo[] dDict = new DictionaryInfo[dicts.size()];

			for (DictOrder o : dictOrders) {
				// has order and exist in downloaded list
				if (o.getOrder() >= 0 && dictMap.containsKey(o.getId())) {
					if (dicts.size() <= o.getOrder()) {
						// stored order is out of range:
						// clear pref and downloadedDicts is default dictInfos
						vocaDataSource.cleanUpDictOrder();

						downloadedDicts = new ArrayList<DictionaryInfo>();
						downloadedDicts.addAll(dicts);
						return;
					} else {
						dDict[o.getOrder()] = dictMap.get(o.getId());
						dDict[o.getOrder()].setChecked(o.isCheck());
					}
				}
			}

			// Arrays.asList returns a fixed-size list backed by dDict, so add or remove on
			// downloadedDicts throws UnsupportedOperationException.
			downloadedDicts = Arrays.asList(dDict);
		} else {
			// no stored order: downloadedDicts is default dictInfos
			downloadedDicts = new ArrayList<DictionaryInfo>();
			downloadedDicts.addAll(dicts);
		}
		vocaDataSource.close();
	}

	/**
	 * Writes the move through the data source, then forces a reload so downloadedDicts and
	 * observers see the new order.
	 */
	public void moveDictUp(DictionaryInfo dict) {
		VocabularyDataSource vocaDataSource = new VocabularyDataSource(
				MainDictionaryActivity.getAppContext());
		vocaDataSource.open();
		vocaDataSource.moveDictUp(dict.getuId());
		vocaDataSource.close();

		getDownloadDictionaries(true);
	}

	public void swapDict(DictionaryInfo dict1, DictionaryInfo dict2) {
		VocabularyDataSource vocaDataSource = new VocabularyDataSource(
				MainDictionaryActivity.getAppContext());
		vocaDataSource.open();
		vocaDataSource.swapDict(dict1.getuId(), dict2.getuId());
		vocaDataSource.close();

		getDownloadDictionaries(true);
	}

	/**
	 * The reload runs before MainDictionaryActivity.updateActiveDictionaries is called.
	 */
	public void checkDict(DictionaryInfo dict) {
		VocabularyDataSource vocaDataSource = new VocabularyDataSource(
				MainDictionaryActivity.getAppContext());
		vocaDataSource.open();
		vocaDataSource.checkDict(dict.getuId());
		vocaDataSource.close();

		getDownloadDictionaries(true);
		MainDictionaryActivity.updateActiveDictionaries();
	}

	/**
	 * Returns null without loading if the list was never loaded. Otherwise the catalog is rebuilt
	 * from the current URL preference, and nulling downloadedDicts makes the non-forced call
	 * reload and notify observers.
	 */
	public List<DictionaryInfo> updateDownloadDictionaries() {
		if (downloadedDicts != null) {
			downloadedDicts = null;
			getDictionaries(true);
			downloadedDicts = getDownloadDictionaries();
		}
		return downloadedDicts;
	}

	/**
	 * The uId goes into DownloadTask.downloadingDicts before the task starts, so a second request
	 * for the same dictionary posts a message with what = 1 to DownloadTask.handler instead of
	 * starting another task.
	 */
	public void downloadDictionary(Context context, DictionaryInfo dictInfo) {
		if (!DownloadTask.downloadingDicts.contains(dictInfo.getuId())) {
			DownloadTask.downloadingDicts.add(dictInfo.getuId());

			new DownloadTask(context).execute(dictInfo);
		} else {
			Message msg = new Message();
			msg.what = 1;
			msg.obj = "You are downloading this dictionary";
			DownloadTask.handler.sendMessage(msg);
		}
	}

	/**
	 * Duplicates are judged by contains, that is by equals, so an observer added twice is still
	 * called once per change.
	 */
	public void addDictObserver(IDictChangeObserver ob) {
		if (!dictObservers.contains(ob)) {
			dictObservers.add(ob);
		}
	}

	public void removeDictObserver(IDictChangeObserver ob) {
		dictObservers.remove(ob);
	}

	/**
	 * Iterates the live list, so adding or removing an observer from inside onDictChange throws
	 * ConcurrentModificationException.
	 */
	private void fireDictChangeEvent() {
		for (IDictChangeObserver ob : dictObservers) {
			ob.onDictChange();
		}
	}

	/**
	 * Inserts meaning into the body as-is, so it must already be HTML; the WebView must expose an
	 * object named MyAndroid. Example: in "run, fast", a click on u at offset 1 scans left past
	 * the start (left 0) and right to the comma at 3, sending "run". A click on whitespace or
	 * punctuation sends an empty string.
	 */
	public static String buildWebContent(String meaning) {
		// the script sends the word under a click to MyAndroid.receiveValueFromJs
		String summary = "<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">"
				+ "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">"
				+ "<title>Insert title here</title>"
				+ "<style type=\"text/css\">@font-face {font-family: \"Lingoes Unicode\";src: url(\"file:///android_asset/lingoes.ttf\")}"
				+ "</style>"
				+ "</head>"
				+ "<script type=\"text/javascript\">"
				+ "function getWord(){"
				+ "var node = window.getSelection().baseNode;"
				+ "var pos = window.getSelection().anchorOffset;"
				+ "if (node.nodeType === 3 || node.nodeType === 4){"
				+ "var text = node.data;"
				+ "var c = text.charAt(pos);"
				+ "var left, right;"
				+ "if (!/[\\s,.!;:]/.test(c)){"
				+ "for (var i = pos; i >=0; i--){"
				+ "if (/[\\s,.!;:【\\/\\\\(|'\"<>]/.test(text.charAt(i))){"
				+ "left = i + 1;"
				+ "break;"
				+ "}"
				+ "}"
				+ "if (i === -1){"
				+ "left = 0;"
				+ "}"
				+ "for (var j = pos; j < text.length; j++){"
				+ "if (/[\\s,.!;:】\\/\\\\)|'\"<>]/.test(text.charAt(j))){"
				+ "right = j;"
				+ "break;"
				+ "}"
				+ "}"
				+ "if (j === text.length){"
				+ "right = text.length;"
				+ "}"
				+ "if (typeof left != 'undefined' && typeof right != 'undefined'){"
				+ "return text.substring(left, right);"
				+ "}"
				+ "}else{"
				+ "return '';"
				+ "}"
				+ "}"
				+ "}"
				+ "document.addEventListener('click', function(){"
				+ "\tvar t = getWord();"
				+ "    MyAndroid.receiveValueFromJs(t);"
				+ "});"
				+ "</script>"
				+ "<body>"
				+ meaning + "</body></html>";

		return summary;
	}

}
