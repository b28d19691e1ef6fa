/*
 * Shows the user's word history as a list and lets them pick words to build a new word group or
 * change an existing one. onCreateView wires the create button and, when at least one dictionary
 * is downloaded, loads the histories into a HistoryWordAdapter and adds a swipe detector and an
 * item click handler. Two flags shared by these listeners and the adapter decide what each row
 * shows: selectMode shows a selection checkbox, deleteMode shows a delete button, and otherwise a
 * favorite checkbox appears. The create button writes selectedItems either into editWordGroup or
 * into a new group titled newWordGroupTitle, then reports the group to the
 * WordGroupSelectionListener.
 */
package com.ixverex.powerdictionary.pager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.googlecode.mirezo.DictUtil;
import com.googlecode.utils.SwipeDetector;
import com.ixverex.powerdictionary.HistoryWord;
import com.ixverex.powerdictionary.R;
import com.ixverex.powerdictionary.VocabularyDataSource;
import com.ixverex.powerdictionary.model.WordGroup;
import com.ixverex.powerdictionary.model.WordGroupDetail;

import java.util.ArrayList;
import java.util.List;

public class WordHistoryFragment extends SherlockFragment {
	private ListView lv;
	private WordGroupSelectionListener wordGroupSelectionListener;
	private VocabularyDataSource vocaDataSource;
	private List<HistoryWord> historyVocas;
	private ImageButton buttonCreateGroup = null;
	private RelativeLayout textViewContainer = null;
	private String newWordGroupTitle;
	private WordGroup editWordGroup;
	/**
	 * Words picked for a group; shared by row checkboxes, item clicks, the create button and
	 * setEditWordGroup, and replaced by reference in setSelectedItems.
	 */
	private List<HistoryWord> selectedItems;
	private boolean selectMode = false;
	/**
	 * Set by a horizontal swipe and cleared by a tap that is not a swipe; getView checks
	 * selectMode first, so select mode wins when both are true.
	 */
	private boolean deleteMode = false;
	private SwipeDetector swipeDetector;

	/**
	 * Stores the flag only, with no redraw; called before onCreateView, it also decides whether
	 * the group title bar is shown.
	 */
	public void setSelectMode(boolean selectMode) {
		this.selectMode = selectMode;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_history, container,
				false);
		lv = (ListView) v.findViewById(R.id.listViewGroup);
		lv.setItemsCanFocus(false);
		textViewContainer = (RelativeLayout) v.findViewById(R.id.wordGroupText);
		if (!selectMode) {
			textViewContainer.setVisibility(View.GONE);
		}

		buttonCreateGroup = (ImageButton) v
				.findViewById(R.id.buttonCreateGroup);
		buttonCreateGroup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Edit path: removedWords starts as a copy of every group word, each
				// still-selected word is struck from it, and selected words not yet in the group
				// are inserted. Whatever remains was deselected and gets deleted. For group {a,b}
				// and selection {b,c}: removedWords {a,b} becomes {a}, c is inserted, a is
				// deleted, and the group ends as {b,c}.
				if (editWordGroup != null) {
					long curGroupId = editWordGroup.getId();
					List<WordGroupDetail> removedWords = new ArrayList<WordGroupDetail>(
							editWordGroup.getWords());
					// Opened once around all inserts and deletes of this pass, and closed before
					// the listener runs.
					vocaDataSource.open();
					for (HistoryWord w : selectedItems) {
						WordGroupDetail wgd = new WordGroupDetail(w,
								editWordGroup.getId());
						removedWords.remove(wgd);
						if (!editWordGroup.getWords().contains(wgd)) {
							vocaDataSource.insertWordToGroup(curGroupId,
									w.getId(), "", false);
							editWordGroup.getWords().add(wgd);
						}
					}
					for (WordGroupDetail w : removedWords) {
						editWordGroup.getWords().remove(w);
						vocaDataSource.deleteWordGroupDetail(w);
					}
					vocaDataSource.close();
					if (wordGroupSelectionListener != null) {
						wordGroupSelectionListener.onWordGroupSelect(
								editWordGroup, WordGroupSelectionListener.EDIT_GROUP);
					}
				} else {
					// New-group path: the group row is inserted first, so its returned id can key
					// every word link written below.
					WordGroup wordGroup = new WordGroup();
					wordGroup.setTitle(newWordGroupTitle);
					vocaDataSource.open();
					long groupId = vocaDataSource.insertWordGroup(
							newWordGroupTitle, "");
					List<WordGroupDetail> words = new ArrayList<WordGroupDetail>();
					wordGroup.setId(groupId);
					for (HistoryWord w : selectedItems) {
						// Items that are already WordGroupDetail objects, such as those copied in
						// by setEditWordGroup, are kept as they are; plain history words are
						// wrapped with the new group id.
						if (w instanceof WordGroupDetail) {
							words.add(((WordGroupDetail) w));
						} else {
							words.add(new WordGroupDetail(w, groupId));
						}
						vocaDataSource.insertWordToGroup(groupId, w.getId(),
								"", false);
					}
					wordGroup.setWords(words);
					vocaDataSource.close();
					if (wordGroupSelectionListener != null) {
						wordGroupSelectionListener.onWordGroupSelect(wordGroup,
								WordGroupSelectionListener.NEW_GROUP);
					}
				}

			}
		});

		// Keeps a selection set earlier by setSelectedItems or setEditWordGroup, since both can
		// run before the view exists.
		if (selectedItems == null) {
			selectedItems = new ArrayList<HistoryWord>();
		}
		// made here, so the create button works before the list is loaded, or without one
		vocaDataSource = new VocabularyDataSource(getActivity());
		// With no downloaded dictionary the list stays empty, and neither the swipe detector nor
		// the item click handler is attached.
		if (!DictUtil.INSTANCE.getDownloadDictionaries().isEmpty()) {
			final Context ctx = getActivity();

			// The Handler is bound to the thread running onCreateView, so the worker thread only
			// posts r back to it; the database read and adapter setup run on that thread after
			// onCreateView returns.
			final Handler handler = new Handler();
			final Runnable r = new Runnable() {
				public void run() {
					vocaDataSource.open();
					historyVocas = vocaDataSource.getAllWordHistories();
					vocaDataSource.close();
					HistoryWordAdapter adapter = new HistoryWordAdapter(ctx,
							R.layout.history_list_item, historyVocas);
					lv.setAdapter(adapter);
					VocabularyDataSource.refreshHistory = false;

				}
			};

			Thread thread = new Thread() {
				public void run() {
					handler.post(r);
				}
			};
			thread.start();
			swipeDetector = new SwipeDetector() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					// On finger up, a tap that was not a swipe leaves delete mode and redraws the
					// rows.
					case MotionEvent.ACTION_UP:
						if (deleteMode
								&& Action.None.equals(getAction())) {
							deleteMode = false;
							((HistoryWordAdapter) lv.getAdapter())
									.notifyDataSetChanged();
						}
						// A swipe in either direction, left to right or right to left, leaves
						// select mode and enters delete mode, so each row shows its delete button
						// after the redraw.
						if (swipeDetector.swipeDetected()) {
							if (swipeDetector.getAction().equals(Action.LR)) {
								selectMode = false;
								deleteMode = true;
								((HistoryWordAdapter) lv.getAdapter())
										.notifyDataSetChanged();
								break;
							} else if (swipeDetector.getAction().equals(
									Action.RL)) {
								selectMode = false;
								deleteMode = true;
								((HistoryWordAdapter) lv.getAdapter())
										.notifyDataSetChanged();
								break;
							}
						}
						break;
					}
					// The base SwipeDetector still sees every event, and its return value is
					// passed on as whether the touch was consumed.
					return super.onTouch(v, event);
				}

			};
			lv.setOnTouchListener(swipeDetector);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					final ImageButton deleteButton = (ImageButton) view
							.findViewById(R.id.buttonDelete);
					final CheckBox bt = (CheckBox) view
							.findViewById(R.id.wordFavorite);
					CheckBox selectionCheckbox = (CheckBox) view
							.findViewById(R.id.wordSelection);

					// A tap toggles the tapped history word in selectedItems, and the checkbox
					// ends up matching that membership.
					if (selectMode) {
						selectionCheckbox.setChecked(!selectionCheckbox
								.isChecked());
						// position indexes historyVocas, the same list the adapter displays.
						HistoryWord selectedItem = historyVocas.get(position);
						if (!selectedItems.contains(selectedItem)) {
							selectedItems.add(selectedItem);
							selectionCheckbox.setChecked(true);
						} else {
							selectedItems.remove(selectedItem);
							selectionCheckbox.setChecked(false);
						}
					} else {
						// A row showing its delete button is switched back to its favorite
						// checkbox; any other tap opens the word. Calling run directly runs the
						// body on the UI thread, where view changes must happen.
						if (deleteButton.getVisibility() == View.VISIBLE) {
							Thread thread = new Thread() {
								public void run() {
									deleteButton.setVisibility(View.INVISIBLE);
									bt.setVisibility(View.VISIBLE);
								}
							};
							thread.run();
						} else {
							WordHistoryFragment.this.onItemClick(lv, view,
									position, 0);
						}
					}

				}
			});
		}

		return v;
	}

	/**
	 * Enters or leaves select mode and redraws when entering.
	 */
	public void selectMode(boolean b) {
		selectMode(b, true);
	}

	/**
	 * A non-null list is kept by reference, so later picks change the caller's list. Passing null
	 * with no current list leaves the field null.
	 */
	public void setSelectedItems(List<HistoryWord> items) {
		if (selectedItems != null && items == null) {
			// a null list clears the current selection
			selectedItems.clear();
		} else {
			selectedItems = items;
		}
	}

	/**
	 * A non-null group switches the create button to edit mode, and the group's words become the
	 * selection so their rows show checked. Passing null goes back to creating a new group but
	 * keeps the selection.
	 */
	public void setEditWordGroup(WordGroup editWordGroup) {
		this.editWordGroup = editWordGroup;
		if (editWordGroup != null) {
			if (selectedItems == null) {
				selectedItems = new ArrayList<HistoryWord>();
			}
			selectedItems.clear();
			for (WordGroupDetail wgd : editWordGroup.getWords()) {
				selectedItems.add(wgd);
			}

		}
	}

	/**
	 * Only entering select mode redraws; leaving it waits for a later refresh. The list must
	 * already have its HistoryWordAdapter.
	 */
	public void selectMode(boolean b, boolean refresh) {
		selectMode = b;
		if (selectMode && refresh) {
			((HistoryWordAdapter) lv.getAdapter()).notifyDataSetChanged();
		}
	}

	/**
	 * Looks up the row's item through the list's adapter and sends it to the listener wrapped in a
	 * WordSelectionEvent with this fragment as source; nothing happens without a listener.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (wordSelectionListener != null) {
			HistoryWord historyWord = (HistoryWord) ((ListView) parent)
					.getItemAtPosition(position);
			wordSelectionListener.onWordSelect(new WordSelectionEvent(this,
					historyWord));
		}

	}

	static class ViewHolder {
		protected CheckBox wordFavorite;
		protected ImageButton buttonDelete;
	}

	/**
	 * Binds each history row from a layout holding all three controls and shows only the one
	 * chosen by the fragment's modes.
	 */
	private class HistoryWordAdapter extends ArrayAdapter<HistoryWord> {
		/**
		 * The same list object as historyVocas, so a removal here also shifts the positions that
		 * the item click handler looks up.
		 */
		private List<HistoryWord> items;

		public HistoryWordAdapter(Context context, int textViewResourceId,
				List<HistoryWord> items) {
			super(context, textViewResourceId, items);

			this.items = items;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View v = convertView;
			final HistoryWord o = items.get(position);
			LayoutInflater vi = LayoutInflater.from(getContext());
			// Recycled rows are reused, so visibility, listeners and checked state are all set
			// again on every bind.
			if (v == null) {
				v = vi.inflate(R.layout.history_list_item_delete, null);
			}
			final CheckBox favoriteCheckBox = (CheckBox) v
					.findViewById(R.id.wordFavorite);
			final CheckBox selectCheckBox = (CheckBox) v
					.findViewById(R.id.wordSelection);
			final ImageButton deleteButton = (ImageButton) v
					.findViewById(R.id.buttonDelete);
			if (selectMode) {
				// Tapping the checkbox toggles this row's word in selectedItems.
				selectCheckBox.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						if (!selectedItems.contains(o)) {
							selectedItems.add(o);
							selectCheckBox.setChecked(true);
						} else {
							selectedItems.remove(o);
							selectCheckBox.setChecked(false);
						}

					}
				});
			}

			// All three controls are hidden first, then exactly one is shown.
			favoriteCheckBox.setVisibility(View.GONE);
			selectCheckBox.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
			if (selectMode) {
				selectCheckBox.setVisibility(View.VISIBLE);
			} else if (deleteMode) {
				deleteButton.setVisibility(View.VISIBLE);
			} else {
				favoriteCheckBox.setVisibility(View.VISIBLE);
			}
			if (deleteMode) {
				// Deletes the history entry at the position captured when the row was bound,
				// removes it from the backing list, and redraws so the remaining rows rebind with
				// their new positions.
				deleteButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						vocaDataSource
								.deleteWordHistory(((HistoryWordAdapter) lv
										.getAdapter()).items
										.get(position));
						((HistoryWordAdapter) lv.getAdapter()).items
								.remove(position);
						((HistoryWordAdapter) lv.getAdapter())
								.notifyDataSetChanged();
					}
				});

			}
			if (o != null) {
				TextView tt = (TextView) v.findViewById(R.id.wordString);
				if (tt != null) {
					tt.setText(o.getWord());
				}
				// The listener is attached before setChecked below, so restoring a row's checked
				// state can call updateFavorite with the value the word already holds.
				favoriteCheckBox
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								o.setFavorite(isChecked);
								vocaDataSource.open();
								vocaDataSource.updateFavorite(o.getWord(),
										isChecked);
								vocaDataSource.close();

							}
						});
				if (favoriteCheckBox != null) {
					favoriteCheckBox.setChecked(o.isFavorite());
				}
				// The checked state follows selectedItems, so picks survive scrolling and row
				// recycling.
				if (selectedItems.contains(o)) {
					selectCheckBox.setChecked(true);
				} else {
					selectCheckBox.setChecked(false);
				}
			}
			return v;
		}

	}

	private WordSelectionListener wordSelectionListener;

	public void setWordSelectionListener(
			WordSelectionListener wordSelectionListener) {
		this.wordSelectionListener = wordSelectionListener;
	}

	public void setWordGroupSelectionListener(
			WordGroupSelectionListener wordGroupSelectionListener) {
		this.wordGroupSelectionListener = wordGroupSelectionListener;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	public void setNewWordGroupTitle(String newWordGroupTitle) {
		this.newWordGroupTitle = newWordGroupTitle;
	}

	public String getNewWordGroupTitle() {
		return newWordGroupTitle;
	}

	/**
	 * Stores the flag only; rows change on their next redraw.
	 */
	public void setDeleteMode(boolean b) {
		this.deleteMode = b;

	}

}
