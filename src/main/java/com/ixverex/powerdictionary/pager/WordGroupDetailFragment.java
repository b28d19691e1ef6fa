/*
 * Shows the words of one word group in a list. It lets the user rename or delete the group, delete
 * single words, toggle favorites, add words, edit the group and speak it. setWordGroup must be
 * called before the view is created, because onCreateView reads the group's title and words. The
 * edit, add, speak and selection callbacks are passed in through setters and called from the
 * buttons. Deletions, renames and favorite changes go through VocabularyDataSource, and
 * isDeleteMode switches each row between a favorite checkbox and a delete button.
 */
package com.ixverex.powerdictionary.pager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.ixverex.powerdictionary.HistoryWord;
import com.ixverex.powerdictionary.R;
import com.ixverex.powerdictionary.VocabularyDataSource;
import com.ixverex.powerdictionary.model.WordGroup;
import com.ixverex.powerdictionary.model.WordGroupDetail;

import java.util.List;

public class WordGroupDetailFragment extends SherlockFragment implements IWordGroup{
	private ListView lv;
	private WordSelectionListener wordSelectionListener;
	private VocabularyDataSource vocaDataSource;
	private WordGroup wordGroup = null;
	/**
	 * True after the delete-words button is tapped; rows then show delete buttons instead of
	 * favorite boxes until the next row tap clears it.
	 */
	private boolean isDeleteMode = false;
	private ImageView deleteGroupButton;
	private ImageView deleteVocaButton;
	private ImageView addVocaButton;
	private ImageView editingButton;
	private TextView groupNameTextView;
	private IWordGroupEdit wordGroupEdit;
	private INewGroupWordSelection newGroupWordSelection;
	/**
	 * Set once the view has been built and never cleared.
	 */
	private boolean isCreated = false;
	/**
	 * Hides the editing buttons and blocks renaming; it may be set before or after the view
	 * exists.
	 */
	private boolean isViewMode = false;
	private Context ctx;
	private ISpeakWordGroupListener speakWordListener;
	
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View v = inflater.inflate(R.layout.fragment_word_group_detail, container, false);

        this.ctx = v.getContext();
        vocaDataSource = new VocabularyDataSource(v.getContext());
        isCreated = true;
		// Reset here, so a rebuilt view always starts with favorite boxes.
		isDeleteMode = false;
		deleteGroupButton = (ImageView) v.findViewById(R.id.deleteButton);
		deleteVocaButton = (ImageView) v.findViewById(R.id.deleteVocaButton);
		addVocaButton = (ImageView) v.findViewById(R.id.addButton);
		ImageView speakButton = (ImageView) v.findViewById(R.id.speakButton);
		
		editingButton = (ImageView) v.findViewById(R.id.editingButton);
		
		// Applies a view mode that was set before the view existed; setViewMode handles later
		// changes.
		if (isViewMode) {
			deleteGroupButton.setVisibility(View.GONE);
			deleteVocaButton.setVisibility(View.GONE);
			addVocaButton.setVisibility(View.GONE);
			editingButton.setVisibility(View.GONE);
		} else {
			deleteGroupButton.setVisibility(View.VISIBLE);
			deleteVocaButton.setVisibility(View.VISIBLE);
			addVocaButton.setVisibility(View.VISIBLE);
			editingButton.setVisibility(View.VISIBLE);
		}
		
		deleteGroupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (wordGroup != null) {
					// Asks for confirmation first. Yes deletes the group through the data source
					// and pops the back stack, leaving this screen.
					new AlertDialog.Builder(inflater.getContext())
				    .setTitle("Delete word group")
				    .setMessage("Do you really want to delete this word group?")
				    .setIcon(android.R.drawable.ic_dialog_alert)
				    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int whichButton) {
				        	vocaDataSource.deleteWordGroup(wordGroup);
				        	getFragmentManager().popBackStack();
				        	Toast.makeText(inflater.getContext(), "Your word group has been deleted", Toast.LENGTH_LONG).show();
				        }})
				     .setNegativeButton(android.R.string.no, null).show();
					
				 
				}
				
			}
		});
		deleteVocaButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only redraws the rows; getView reads isDeleteMode for each row.
				isDeleteMode = true;
				((WordAdapter) lv.getAdapter()).notifyDataSetChanged();
			}
		});
		
		editingButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// There is no null check here, so setWordGroupEdit is expected to run before this
				// button can be tapped.
				wordGroupEdit.onWordGroupEditing(wordGroup);
			}
		});
		addVocaButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (newGroupWordSelection != null) {
					newGroupWordSelection.onNewWordSelection(wordGroup);
				}
				
			}
		});

		speakButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (speakWordListener != null) {
					speakWordListener.onSpeak(wordGroup);
				}
				
			}
		});

		groupNameTextView = (TextView) v.findViewById(R.id.textGroupName);
        lv = (ListView) v.findViewById(R.id.listViewDic);
        lv.setItemsCanFocus(false);
        
        if (groupNameTextView != null && wordGroup != null) {
			String title = wordGroup.getTitle();

			// Capitalises only the first letter: "fruits" shows as "Fruits". An empty title is
			// shown unchanged.
			if (title.length() > 0) {
				title = title.substring(0, 1).toUpperCase() + title.substring(1);
			}
        	groupNameTextView.setText(title);
        }
        
        // Renaming goes through showInputDialog, which does nothing in view mode.
        groupNameTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showInputDialog();
			}
		});
        
        final Context ctx = v.getContext();
        // The thread's run is called directly rather than start, so the adapter is built and set
        // on the calling thread before the view is returned.
        Thread thread = new Thread() {
        	@Override
        	public void run() {
        		WordAdapter adapter = new WordAdapter(ctx, R.layout.history_list_item, wordGroup.getWords());
        		lv.setAdapter(adapter);
        		// Clears the data source's static refreshFavorite flag once the list is loaded.
        		VocabularyDataSource.refreshFavorite = false;
        	}
        };
        thread.run();
        
        
        
        return v;
    }

    /**
     * Inserts a single word at the top of the list.
     * @param w the word to insert
     */
    public void refresh(WordGroupDetail w) {
    	// insert goes into the list the adapter was built with, which is also the items list that
    	// getView reads, so the new word shows at row 0.
    	if (lv != null) {
    		((WordAdapter) lv.getAdapter()).insert(w, 0);
    		((WordAdapter) lv.getAdapter()).notifyDataSetChanged();
    	}
    }
    
    /**
     * Reloads all words of the word group into the list.
     */
    public void refresh() {
    	if (lv != null) {
    		((WordAdapter) lv.getAdapter()).setItems(wordGroup.getWords());
    		((WordAdapter) lv.getAdapter()).notifyDataSetChanged();
    	}
    }
    
    public void setWordGroup(WordGroup wordGroup) {
    	this.wordGroup = wordGroup;
    }
    

    /**
     * Rows always come from history_list_item_delete, whatever resource id is passed. Each row
     * shows either a favorite box or a delete button, depending on isDeleteMode.
     */
    private class WordAdapter extends ArrayAdapter<WordGroupDetail>{

        private List<WordGroupDetail> items;

        public WordAdapter(Context context, int textViewResourceId, List<WordGroupDetail> items) {
                super(context, textViewResourceId, items);
                this.items = items;
        }
        
        public void setItems(List<WordGroupDetail> items) {
        	this.items = items;
        }

        @Override
        public View getView(final int position, final View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = LayoutInflater.from(getContext());
                v = vi.inflate(R.layout.history_list_item_delete, null);
            }
            final WordGroupDetail o = items.get(position);
            if (o != null) {
                    final TextView tt = (TextView) v.findViewById(R.id.wordString);
                    v.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Routes a row tap to onItemClick with the list view as the parent.
							onItemClick(lv, convertView, position, 0);
						}
					});
                    CheckBox bt = (CheckBox) v.findViewById(R.id.wordFavorite);
                    ImageButton btDelete = (ImageButton) v.findViewById(R.id.buttonDelete);
                    // Both buttons are hidden first, so a recycled row from the other mode never
                    // shows the wrong one.
                    bt.setVisibility(View.GONE);
                    btDelete.setVisibility(View.GONE);
                    if (isDeleteMode) {
                    	btDelete.setVisibility(View.VISIBLE);
                    	btDelete.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View view) {
								// Deletes from the database, then from the list the rows read,
								// then redraws. position is the row's index at the time it was
								// drawn.
								vocaDataSource.open();
								vocaDataSource.deleteWordGroupDetail(items.get(position));						
								vocaDataSource.close();
								items.remove(position);
								notifyDataSetChanged();
								
							}
						});
                    } else if (bt != null){
                    	bt.setVisibility(View.VISIBLE);
                    	// The listener is attached before setChecked, so when a recycled box
                    	// changes state the listener runs and writes this word's stored value back
                    	// through updateFavorite.
                    	bt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								// Updates the in-memory item first so a redraw shows the new
								// state, then stores the change by word.
								o.setFavorite(isChecked);
								vocaDataSource.open();
			                	vocaDataSource.updateFavorite(o.getWord(), isChecked);						
			        			vocaDataSource.close();	
							}
						});

                    	bt.setChecked(o.isFavorite());               	
                    }
                    
                    if (tt != null) {
                          tt.setText(o.getWord());                            
                    }
                    
                    
            }
            return v;
    }
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Without a listener nothing happens, not even leaving delete mode. In delete mode a tap
		// only leaves that mode and redraws the rows.
		if (wordSelectionListener != null){
			if (isDeleteMode ) {
				isDeleteMode = false;
				((WordAdapter) lv.getAdapter()).notifyDataSetChanged();
			} else {
				// The row item is read as a HistoryWord and sent to the listener inside a
				// WordSelectionEvent.
				HistoryWord historyWord = (HistoryWord) ((ListView) parent).getItemAtPosition(position);
				if (historyWord != null) wordSelectionListener.onWordSelect(new WordSelectionEvent(this, historyWord));
			}
		}
	}
	
	public void setWordSelectionListener(WordSelectionListener wordSelectionListener) {
		this.wordSelectionListener = wordSelectionListener;
	}

	public void setWordGroupEdit(IWordGroupEdit wordGroupEdit) {
		this.wordGroupEdit = wordGroupEdit;
		
	}

	public void setNewGroupWordSelection(INewGroupWordSelection newGroupWordSelection) {
		this.newGroupWordSelection = newGroupWordSelection;
		
	}
	
	public void setSpeakWordListener(ISpeakWordGroupListener speakWordListener) {
		this.speakWordListener = speakWordListener;
	}

	public boolean isCreated() {
		return isCreated;
	}

	public boolean isViewMode() {
		return isViewMode;
	}

	public void setViewMode(boolean isViewMode) {
		this.isViewMode = isViewMode;
		// Before onCreateView the buttons are null, so only the flag is stored and onCreateView
		// applies it.
		if (deleteGroupButton != null && deleteVocaButton != null && addVocaButton != null && editingButton != null) {
			if (isViewMode) {
				deleteGroupButton.setVisibility(View.GONE);
				deleteVocaButton.setVisibility(View.GONE);
				addVocaButton.setVisibility(View.GONE);
				editingButton.setVisibility(View.GONE);
			} else {
				deleteGroupButton.setVisibility(View.VISIBLE);
				deleteVocaButton.setVisibility(View.VISIBLE);
				addVocaButton.setVisibility(View.VISIBLE);
				editingButton.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void showInputDialog() {
		// Renaming is allowed only outside view mode.
		if(!isViewMode){
			final EditText input = new EditText(ctx);
			final AlertDialog alert = new AlertDialog.Builder(ctx)
		    .setView(input)
		    .setTitle("Please enter new word group's name")
		    .setMessage("The word group name will be appeared as word group title")
		    .setPositiveButton("Ok", new DialogInterface.OnClickListener() { 
		    public void onClick(DialogInterface dialog, int whichButton) {
		    	String value = input.getText().toString();
		    	  
		    	if (wordGroup != null && groupNameTextView != null && vocaDataSource != null) { // just to make sure
		    		// The title is stored exactly as typed, without the first-letter capital that
		    		// onCreateView applies.
		    		wordGroup.setTitle(value);
		    		groupNameTextView.setText(value);
			    	vocaDataSource.updateWordGroupTitle(wordGroup);
		    	}
		    	   
		    }
		    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		      public void onClick(
		              final DialogInterface dialog,
		              final int whichButton) {
		          dialog.dismiss();
		      }
		  }).create();

			
			input.addTextChangedListener(new TextWatcher() {

		        @Override
		        public void onTextChanged(CharSequence s, int start,
		                int before, int count) {
		        	String value = input.getText().toString();
		        	// OK is enabled only while the text contains a non-space character, so a blank
		        	// name cannot be saved.
		        	if (value == null || value.trim().length() == 0) {
		        		alert.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
		        	} else {
		        		alert.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
		        	}
		           
		        }

		        @Override
		        public void beforeTextChanged(CharSequence s, int start,
		                int count, int after) {
		        }

		        @Override
		        public void afterTextChanged(Editable s) {
		        }
		    });
			alert.show();
			// getButton returns the button only after show, so the initial disable comes
			// afterwards; OK stays off until the first non-blank character.
			alert.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

		}
		
		
		

	}

		

}
