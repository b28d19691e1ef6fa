/*
 * Shows two lists of dictionaries: those not yet downloaded, where a tap starts a download, and
 * those already downloaded, which are only displayed. Both lists are read from DictUtil.INSTANCE
 * once, when the view is created. A tap goes through onItemClick, which checks connectivity with
 * CommonUtil.isOnline. It then either asks DictUtil to download the chosen dictionary or shows a
 * dialog that can open the Wi-Fi settings. The inner adapter draws each row's name and picture
 * and, unless it is built in view mode, sends row clicks to the same onItemClick.
 */
package com.ixverex.powerdictionary.pager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.googlecode.mirezo.DictUtil;
import com.ixverex.powerdictionary.DictionaryInfo;
import com.ixverex.powerdictionary.R;
import com.ixverex.powerdictionary.VocabularyDataSource;
import com.ixverex.powerdictionary.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class DictionaryDownloadFragment extends SherlockFragment {
    private ListView lv;
    private ListView lvDDict;
    private VocabularyDataSource vocaDataSource;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_download_dictionary, container, false);

        lv = (ListView) v.findViewById(R.id.listViewDictionary);

        lvDDict = (ListView) v.findViewById(R.id.listViewDownloadedDictionary);

        TextView tv1 = (TextView) v.findViewById(R.id.textNotify1);

        TextView tv2 = (TextView) v.findViewById(R.id.textNotify2);

        vocaDataSource = new VocabularyDataSource(v.getContext());

        vocaDataSource.open();

        vocaDataSource.close();

        // Copied into a new list so that removeAll below leaves DictUtil's own list as it was.
        // With all dictionaries [A, B, C] and downloaded [B], the list shown is [A, C]; the match
        // relies on DictionaryInfo's equals.
        List<DictionaryInfo> downloadingDicts = new ArrayList<DictionaryInfo>(DictUtil.INSTANCE.getDictionaries());
        downloadingDicts.removeAll(DictUtil.INSTANCE.getDownloadDictionaries());

        // The first notice shows only when this list is empty, that is, when every dictionary is
        // already downloaded.
        if(downloadingDicts.isEmpty()) {
            tv1.setVisibility(View.VISIBLE);
        } else {
            tv1.setVisibility(View.GONE);
        }

        // Built without the view flag, so each row also gets its own click listener that starts a
        // download.
        DictionaryInfoAdapter adapter = new DictionaryInfoAdapter(v.getContext(),
                R.layout.dictionary_list_item, downloadingDicts);

        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // Invokes the implementation of onItemClick() in the parent
                // fragment
                DictionaryDownloadFragment.this.onItemClick(parent, view, position, id);
            }
        });

        List<DictionaryInfo> downloadedDicts = new ArrayList<DictionaryInfo>(DictUtil.INSTANCE.getDownloadDictionaries());

        // The second notice shows only when no dictionary has been downloaded yet.
        if(downloadedDicts.isEmpty()) {
            tv2.setVisibility(View.VISIBLE);
        } else {
            tv2.setVisibility(View.GONE);
        }

        // View mode: these rows get no click listener and this list has no item listener, so
        // tapping a downloaded dictionary does nothing.
        DictionaryInfoAdapter downloadedAdapter = new DictionaryInfoAdapter(v.getContext(),
                R.layout.dictionary_list_item, downloadedDicts, true);

        lvDDict.setAdapter(downloadedAdapter);

        return v;
    }

    /**
     * Reads the DictionaryInfo at position from the list, so parent must be a ListView; view and
     * id are not used. When offline it only shows the dialog and downloads nothing.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Get the item that was clicked
        DictionaryInfo dictInfo = (DictionaryInfo) ((ListView) parent)
                .getItemAtPosition(position);

        if (!CommonUtil.isOnline(parent.getContext())) {
            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(parent.getContext());
            dlgAlert.setTitle("Download dictionary");
            dlgAlert.setMessage("You do not have internet connection, please set up data connection");
            dlgAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // OK opens the system Wi-Fi settings; cancelling the dialog just closes it.
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
            });
            dlgAlert.setCancelable(true);
            dlgAlert.create().show();
        }else {
            DictUtil.INSTANCE.downloadDictionary(parent.getContext(), dictInfo);
        }

    }

    private class DictionaryInfoAdapter extends ArrayAdapter<DictionaryInfo> {

        private List<DictionaryInfo> items;
        private boolean isView = false;

        public DictionaryInfoAdapter(Context context, int textViewResourceId,
                                     List<DictionaryInfo> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        public DictionaryInfoAdapter(Context context, int textViewResourceId,
                                     List<DictionaryInfo> items, boolean isView) {
            this(context, textViewResourceId, items);
            this.isView = isView;
        }

        @Override
        public View getView(final int position, final View convertView, ViewGroup parent) {
            // A recycled row is reused when the list offers one, and a new row is inflated
            // otherwise; the name, picture and listener are set again on every bind, so a recycled
            // row shows the current dictionary.
            View v = convertView;
            if(v == null) {
                LayoutInflater vi = LayoutInflater.from(getContext());
                v = vi.inflate(R.layout.dictionary_list_item, null);
            }
            DictionaryInfo o = items.get(position);
            if(o != null) {
                TextView tt = (TextView) v.findViewById(R.id.dictString);

                if(!isView) {
                    // The listener passes lv as parent because onItemClick reads the item by
                    // position from that list; the captured convertView may be null, but
                    // onItemClick ignores it.
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onItemClick(lv, convertView, position, 0);
                        }
                    });
                }

                if(tt != null) {
                    tt.setText(o.getName());

                }
                // The layout must contain this button, because its picture is set without a null
                // check.
                ImageButton imgButton = (ImageButton) v.findViewById(R.id.buttonDictImg);
                imgButton.setImageResource(o.getPicture());
            }
            return v;
        }
    }
}
