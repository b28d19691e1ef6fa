/*
 * Shows a text document in a WebView beside a sliding sidebar list, which holds either documents
 * from HistoryDatabase (CHROME) or text file paths the user opened (LOCAL). viewType decides what
 * the list holds and what a tap on a row does. onCreateView starts in CHROME, onActivityResult
 * switches to LOCAL and diplayChromeDocs switches back. Local paths persist in SharedPreferences
 * under LOCAL_DOCS as one ';'-joined string, which is rebuilt into mStrings for the list. Every
 * document, from a file or the database, ends in displayDoc(String), which HTML-escapes it and
 * loads it into the WebView with the JavaScript bridge attached.
 */
package com.ixverex.powerdictionary.pager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.googlecode.mirezo.DictUtil;
import com.googlecode.mirezo.JavaScriptInterface;
import com.ixverex.powerdictionary.FileDialog;
import com.ixverex.powerdictionary.R;
import com.ixverex.powerdictionary.SelectionMode;
import com.ixverex.powerdictionary.chrome.ChromeDocument;
import com.ixverex.powerdictionary.chrome.HistoryDatabase;
import com.ixverex.powerdictionary.widget.MyIcsSpinner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.zeroxlab.widget.AnimationLayout;

public class DocumentManagerFragment extends SherlockFragment  implements AnimationLayout.Listener{
	
	/**
	 * Decides both what showDocList puts in the list and which display method a tap on a row
	 * calls.
	 */
	private ViewType viewType;
	private View v;
	
	private SharedPreferences prefs;
	public static final String LOCAL_DOCS = "local.docs";
	
	private WordSelectionListener wordSelectionListener;
	private JavaScriptInterface javaScriptInterface;
	private MyIcsSpinner spinner;
	private WebView wv;
	
	private enum ViewType {LOCAL, CHROME}
	/**
	 * Documents from HistoryDatabase; in CHROME mode a list position indexes into this list.
	 */
	private List<ChromeDocument> docs;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {    	
        v = inflater.inflate(R.layout.fragment_document_manager, container, false);
        viewType = ViewType.CHROME;
        
        // Private preferences file that holds the LOCAL_DOCS path string.
        prefs = getActivity().getSharedPreferences("luat.powerdict.local.documents", Context.MODE_PRIVATE);
        
        mLayout = (AnimationLayout) v.findViewById(R.id.animation_layout);
        mLayout.setListener(this);
        
        // ListView
        mList = (ListView) v.findViewById(R.id.sidebar_list);
        // viewType is read at tap time, so this one listener serves both modes after a switch.
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {    			
    			if (viewType.equals(ViewType.LOCAL)) {
    				displayDoc(mStrings.get(position), false);
    			}
    			else if (viewType.equals(ViewType.CHROME)) {
    				displayChromeDoc(position);
    			}
        		
        	}
        });
        
        // Needs mList to be assigned above, since showDocList sets its adapter.
        showDocList();
        
        // Put the button to navigate left image button     
        contentButton = (ImageButton) v.findViewById(R.id.content_button);
        contentButton.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		onClickContentButton(v);
        	}
        });  
        
        FrameLayout flLoadFile = (FrameLayout) v.findViewById(R.id.fl_load_file);
        flLoadFile.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
			    // FileDialog is asked for .txt files in open mode, and its result arrives in
			    // onActivityResult; 1888 is the request code passed.
			    Intent intent = new Intent(v.getContext(), FileDialog.class);
			    intent.putExtra(FileDialog.FORMAT_FILTER, new String[] { ".txt" });
			    intent.putExtra("SELECTION_MODE", SelectionMode.MODE_OPEN);
			    startActivityForResult(intent, 1888);
			}
		});

        wv = (WebView) v.findViewById(R.id.webViewExplain);
        // The bridge gets the listener held now, which may still be null, so displayDoc passes the
        // current one again before each load.
        javaScriptInterface = new JavaScriptInterface(v.getContext(), this, wordSelectionListener);
		// Page scripts reach the bridge under the name MyAndroid.
		wv.addJavascriptInterface(javaScriptInterface, "MyAndroid");
		wv.getSettings().setJavaScriptEnabled(true);
		
		
		spinner = (MyIcsSpinner) v.findViewById(R.id.location_spinner);
		
		ArrayAdapter<CharSequence> listAdapter = ArrayAdapter.createFromResource(v.getContext(),
				R.array.locations, android.R.layout.simple_spinner_item);
		listAdapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
		spinner.setAdapter(listAdapter);    
		
        return v;
        
    }
	
	private void showDocList() {
		if (ViewType.LOCAL.equals(viewType)) {
			rebuildLocalDocsList();
			updateLocalDocsList();
		}
		else if (ViewType.CHROME.equals(viewType)) {
			// Reloads from the database on each call, so the list reflects current history; the
			// first entry is shown at once, and nothing is shown when the list is empty.
			docs = HistoryDatabase.get(v.getContext()).lookupChomeDocs();
			mList.setAdapter(new ArrayAdapter<ChromeDocument>(v.getContext(), android.R.layout.simple_list_item_1, docs));
			displayChromeDoc(0);
		}
	}
	
    private void rebuildLocalDocsList() {
    	mStrings = new ArrayList<String>();
    	String localDocs = prefs.getString(LOCAL_DOCS, "");
    	if (localDocs.length() > 0) {
    		// Repeated paths collapse here: "/a.txt;/b.txt;/a.txt" gives two entries. The set does
    		// not keep the order in which files were opened, and removing "" discards the empty
    		// pieces that a leading or doubled ';' produces.
    		Set<String> docsSet = new HashSet<String>(Arrays.asList(localDocs.split(";")));
    		docsSet.remove("");
    		
    		mStrings.clear();
    		mStrings.addAll(docsSet);
    	}
	}
    
    private void updateLocalDocsList() {
    	mList.setAdapter(new ArrayAdapter<String>(v.getContext(), android.R.layout.simple_list_item_1, mStrings));
    }
	
	@Override
	public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// No result when the file dialog was cancelled
		if (data == null) {
			return;
		}
		Bundle bundle = data.getExtras();
		if (bundle == null) {
			return;
		}
		// Null if the dialog returned no path; displayDoc then fails inside its try and shows the
		// error toast.
		String path = bundle.getString(FileDialog.RESULT_PATH);
		
		displayDoc(path, true);
		// the sidebar now lists the local files (also when this one could not be read), and a tap
		// on one opens that file
		viewType = ViewType.LOCAL;
		rebuildLocalDocsList();
		updateLocalDocsList();
	}
	
	private void displayDoc(String path, boolean rebuildList) {
		try {
			// Splits at the last '/': "/sdcard/a.txt" gives dirPath "/sdcard" and fileName
			// "/a.txt", which File joins back into /sdcard/a.txt. A path with no '/' makes
			// substring throw and ends in the toast.
			String dirPath = path.substring(0, path.lastIndexOf("/"));
			String fileName = path.substring(path.lastIndexOf("/"));
			File file = new File(dirPath, fileName); 
			FileInputStream fis = new FileInputStream(file);
			
			// the bytes are decoded once, so a character split between two reads stays whole
			ByteArrayOutputStream fileContent = new ByteArrayOutputStream();
	    	byte[] buffer = new byte[1024];
	 
	    	
	    	int length;
	    	while ((length = fis.read(buffer)) != -1) {
	    		fileContent.write(buffer, 0, length);
	    	}
	    	fis.close();
	    	
	    	displayDoc(fileContent.toString("UTF-8"));
	    	
	    	// save to prefs
	    	String localDocs = prefs.getString(LOCAL_DOCS, "");
	    	// Appends even when the path is already stored, as on each tap in the LOCAL list, and
	    	// rebuildLocalDocsList removes the repeats. For example, "" becomes "/a.txt", then
	    	// "/a.txt;/b.txt".
	    	localDocs += (localDocs.length() > 0 ? ";" : "") + path;
	    	prefs.edit().putString(LOCAL_DOCS, localDocs).commit();
	    	
	    	// Only rebuilds mStrings; the ListView adapter is replaced separately through
	    	// updateLocalDocsList.
	    	if (rebuildList) {
	    		rebuildLocalDocsList();
	    	}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(v.getContext(), "Can not open " + path, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void displayChromeDoc(int pos) {
		try {
			// Positions at or past the end are ignored, such as pos 0 on an empty list, and other
			// errors are only logged.
			if (docs.size() > pos) {
				String content = docs.get(pos).getContent();
				displayDoc(content);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void displayDoc(String content) {
    	// Does nothing until onCreateView has assigned wv.
    	if (wv != null) {
			// Escapes markup first so the file text shows literally, then turns both "//" and
			// newlines into <br>: "a//b\nc" becomes "a<br>b<br>c".
			String doc = DictUtil.buildWebContent(TextUtils.htmlEncode(content).replace("//", "<br>").replace("\n", "<br>"));
			String summary = "<html><body>" + doc + "</body></html>";
			String header = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
			summary = header + summary;
    		// The listener may have been set after onCreateView built the bridge, so it is pushed
    		// again on each load.
    		if (javaScriptInterface != null) {
    			javaScriptInterface.setWordSelectionListener(wordSelectionListener);
    		}
    		wv.loadData(summary, "text/html", "UTF-8");
    	}
    }
	
	
	  /* Designated view that opens up the sidebar when clicked */
	  protected ImageButton contentButton;

	  /* Our custom layout that implements the sidebar menu */
	  protected AnimationLayout mLayout;

	  /* Example views that can be used as a Sidebar */
	  protected ListView mList;

	  /**
	   * Local document paths shown in LOCAL mode; a tap at a position opens the path at that
	   * index.
	   */
	  protected List<String> mStrings;

	  public static final String TAG = "Demo";
	  
	  /**
	   * Callback for left side contentButton
	   * 
	   * @param v
	   */
	  public void onClickContentButton(View v) {
	    mLayout.toggleSidebar();
	  }

	  /**
	   * Callback called when the sidebar is opened and content view is clicked.
	   * Closes the sidebar.
	   * 
	   * @return always true
	   */
	  public boolean onContentTouchedWhenOpening() {
	    Log.d(TAG, "going to close sidebar");
	    mLayout.closeSidebar();
	    return true;
	  }

	  /* Callback called when the sidebar is opened */
	  public void onSidebarOpened() {
	    Log.d(TAG, "opened");
	  }

	  /* Callback called when the sidebar is closed */
	  public void onSidebarClosed() {
	    Log.d(TAG, "opened");
	  }

	public void setWordSelectionListener(WordSelectionListener wordSelectionListener) {
		this.wordSelectionListener = wordSelectionListener;
	}

	public void diplayChromeDocs() {
		// Needs the views from onCreateView, since showDocList uses mList and v; the list is
		// reloaded from the database.
		this.viewType = ViewType.CHROME;
		showDocList();
	}
}
