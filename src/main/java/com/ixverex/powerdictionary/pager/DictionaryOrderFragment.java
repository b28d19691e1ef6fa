/*
 * Lists the downloaded dictionaries in a plain ListView, each row showing a name and a picture,
 * and tapping a row starts a download of that dictionary through onItemClick. refresh copies the
 * list from DictUtil.INSTANCE each time the view is created. onItemClick checks connectivity with
 * CommonUtil.isOnline first. When offline it shows a dialog that can open the Wi-Fi settings
 * instead of downloading.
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
import android.widget.ImageView;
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

public class DictionaryOrderFragment extends SherlockFragment {
    private ListView lv;
    private VocabularyDataSource vocaDataSource;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_order_dictionary, container, false);

        vocaDataSource = new VocabularyDataSource(v.getContext());

        vocaDataSource.open();

        vocaDataSource.close();

        refresh(v);

        return v;
    }

    /**
     * Rebuilds the adapter from a fresh copy of the downloaded list. Both the list's item listener
     * and each row's own click listener send taps to onItemClick.
     */
    private void refresh(View v) {
        lv = (ListView) v.findViewById(R.id.listViewDictionaryOrder);

        List<DictionaryInfo> downloadedDicts = new ArrayList<DictionaryInfo>(DictUtil.INSTANCE.getDownloadDictionaries());
        // The dictionary_list_item id given here is used only by ArrayAdapter's own view methods;
        // getView below inflates dictionary_list_ordered_item instead.
        DictionaryInfoAdapter adapter = new DictionaryInfoAdapter(lv.getContext(),
                R.layout.dictionary_list_item, downloadedDicts);

        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // Invokes the implementation of onItemClick() in the parent
                // fragment
                DictionaryOrderFragment.this.onItemClick(parent, view, position, id);
            }
        });

    }

    /**
     * Reads the tapped dictionary from the list, so parent must be a ListView; view and id play no
     * part. The early return keeps an offline tap from reaching downloadDictionary.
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
                    // OK opens the system Wi-Fi settings; the dialog can also be cancelled.
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
            });
            dlgAlert.setCancelable(true);
            dlgAlert.create().show();
            return;
        }

        DictUtil.INSTANCE.downloadDictionary(parent.getContext(), dictInfo);
    }

    private class DictionaryInfoAdapter extends ArrayAdapter<DictionaryInfo> {

        private List<DictionaryInfo> items;

        public DictionaryInfoAdapter(Context context, int textViewResourceId,
                                     List<DictionaryInfo> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(final int position, final View convertView, ViewGroup parent) {
            // Recycled rows are reused. The click listener, name and picture are set on every
            // bind, so a recycled row acts for its current position.
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = LayoutInflater.from(getContext());
                v = vi.inflate(R.layout.dictionary_list_ordered_item, null);
            }
            DictionaryInfo o = items.get(position);
            if (o != null) {
                TextView tt = (TextView) v.findViewById(R.id.text);

                // Passes lv as parent because onItemClick reads the item by position from that
                // list; convertView is only passed along and may be null.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClick(lv, convertView, position, 0);
                    }
                });

                if (tt != null) {
                    tt.setText(o.getName());

                }
                // The row layout must contain drag_handle, because its image is set without a null
                // check.
                ImageView imgButton = (ImageView) v.findViewById(R.id.drag_handle);
                imgButton.setImageResource(o.getPicture());
            }
            return v;
        }
    }
}
