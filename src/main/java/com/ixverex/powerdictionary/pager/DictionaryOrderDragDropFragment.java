/*
 * Shows the downloaded dictionaries in a drag-and-sort list where the user can reorder rows,
 * remove them and tick each one on or off. Each drop is copied into DictUtil.INSTANCE through a
 * chain of swapDict calls before the adapter moves the row. Each tick is passed to
 * DictUtil.INSTANCE.checkDict. A removal only takes the row out of the adapter. onItemClick offers
 * the same download path as the other dictionary pages and checks connectivity first.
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
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

public class DictionaryOrderDragDropFragment extends SherlockFragment {
    private VocabularyDataSource vocaDataSource;

    private DictionaryInfoAdapter adapter;

    private DragSortListView lv;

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
     * Casts parent to ListView to read the tapped dictionary. When offline it shows a dialog whose
     * OK opens the Wi-Fi settings and then returns without downloading.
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
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
            });
            dlgAlert.setCancelable(true);
            dlgAlert.create().show();
            return;
        }

        DictUtil.INSTANCE.downloadDictionary(parent.getContext(), dictInfo);
    }

    /**
     * Builds the adapter over a copy of DictUtil's downloaded list, so the adapter's moves and
     * removals change only that copy; DictUtil learns of a new order only through onDrop.
     */
    private void refresh(View v) {
        lv = (DragSortListView) v.findViewById(R.id.listViewDictionaryOrder);
        List<DictionaryInfo> downloadedDicts = new ArrayList<DictionaryInfo>(DictUtil.INSTANCE.getDownloadDictionaries());
        adapter = new DictionaryInfoAdapter(
                lv.getContext(), R.layout.list_item_checkable, downloadedDicts);
        lv.setAdapter(adapter);
        lv.setDropListener(onDrop);
        lv.setRemoveListener(onRemove);
    }

    /**
     * Field initializers run when the fragment is constructed, so this listener and onRemove
     * already exist when refresh registers them.
     */
    private DragSortListView.DropListener onDrop =
            new DragSortListView.DropListener() {
                @Override
                public void drop(int from, int to) {
                    if (from != to) {
                        // The stored order follows the move: the dragged item is swapped with each
                        // item it passes, read before the adapter moves anything. With [A, B, C]
                        // and from 0 to 2, A is swapped with B, then with C, and the stored order
                        // becomes [B, C, A], as the adapter does.
                        int step = from < to ? 1 : -1;
                        // Backward drags work the same way. With [A, B, C] and from 2 to 0,
                        // getItem(from) stays C because the adapter does not change during the
                        // loop. C is swapped with B and then with A, which gives [C, A, B].
                        for (int i = from; i != to; i += step) {
                            DictUtil.INSTANCE.swapDict(adapter.getItem(from), adapter.getItem(i + step));
                        }

                        // Removing first shifts the later items down by one, so inserting at to
                        // leaves the item exactly at index to: [A, B, C] from 0 to 2 gives [B, C]
                        // and then [B, C, A].
                        DictionaryInfo item = adapter.getItem(from);
                        adapter.remove(item);
                        adapter.insert(item, to);

                        // Moves the list's check states with the data, so they stay on the same
                        // dictionaries after the move.
                        lv.moveCheckState(from, to);
                    }
                }
            };

    private DragSortListView.RemoveListener onRemove =
            new DragSortListView.RemoveListener() {
                @Override
                public void remove(int which) {
                    // Removes the item from this adapter only; DictUtil is not told.
                    DictionaryInfo item = adapter.getItem(which);
                    adapter.remove(item);

                    // Drops the removed row's check state so that the states after it stay aligned
                    // with the shorter adapter.
                    lv.removeCheckState(which);
                }
            };

    private class DictionaryInfoAdapter extends ArrayAdapter<DictionaryInfo> {

        private List<DictionaryInfo> items;

        public DictionaryInfoAdapter(Context context, int itemViewResourceId,
                                     List<DictionaryInfo> items) {
            // R.id.text names the TextView that ArrayAdapter's own views would fill; getView below
            // sets that same view itself.
            super(context, itemViewResourceId, R.id.text, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = LayoutInflater.from(getContext());
                v = vi.inflate(R.layout.list_item_checkable, null);
            }
            // Final so the checkbox listener can capture this dictionary. The listener is set
            // again on every bind, so a recycled row toggles the dictionary it currently shows.
            final DictionaryInfo o = items.get(position);
            if (o != null) {
                TextView tt = (TextView) v.findViewById(R.id.text);

                if (tt != null) {
                    tt.setText(o.getName());
                }
                ImageView imgButton = (ImageView) v.findViewById(R.id.drag_handle);
                imgButton.setImageResource(o.getPicture());

                final ImageView imageButtonCheck = (ImageView) v.findViewById(R.id.imageButtonCheck);

                // The icon is drawn from the checked flag on every bind, so a recycled row shows
                // the state of its current dictionary.
                if(o.isChecked()) {
                    imageButtonCheck.setImageResource(R.drawable.check_box_checked);
                } else {
                    imageButtonCheck.setImageResource(R.drawable.check_box_uncheck);
                }

                imageButtonCheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag on o is flipped first, so checkDict receives the new value; the
                        // icon is then redrawn to match.
                        o.setChecked(!o.isChecked());

                        DictUtil.INSTANCE.checkDict(o);

                        if(o.isChecked()) {
                            imageButtonCheck.setImageResource(R.drawable.check_box_checked);
                        } else {
                            imageButtonCheck.setImageResource(R.drawable.check_box_uncheck);
                        }
                    }
                });
            }
            return v;
        }
    }
}
