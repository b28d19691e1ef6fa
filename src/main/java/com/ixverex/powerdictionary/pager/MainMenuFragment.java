/*
 * Builds a menu of six image buttons and forwards each click to a separate callback interface
 * supplied through a setter. Each callback field is read at click time, so the setters can run
 * before or after onCreateView, and a button whose callback is still null does nothing. The
 * fragment keeps no other state and calls the callbacks only from these clicks.
 */
package com.ixverex.powerdictionary.pager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.actionbarsherlock.app.SherlockFragment;
import com.ixverex.powerdictionary.R;

public class MainMenuFragment extends SherlockFragment {

	private ImageButton buttonHistory;
	private ImageButton buttonFavorite;
	private ImageButton buttonDownload;
	private ImageButton buttonDictOrder;
	private ImageButton buttonGroups;
	private ImageButton buttonDocuments;
	/**
	 * Each callback starts null and is filled only by its setter.
	 */
	private IHistorySelection historySelection;
	private IFavoriteSelection  favoriteSelection;
	private IDictDownloadSelection dictDownloadSelection;
	private IWordGroupSelection groupSelection;
	private IDocumentManagerSelection documentManagerSelection;
	private IDictOrderSelection dictOrderSelection;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_menu, container, false);
        
        // Every button follows one pattern: find the view, then on a click call its callback if
        // one is set.
        buttonHistory = (ImageButton) v.findViewById(R.id.buttonHistory);
        buttonHistory.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The null check lets the menu be shown and clicked before the host has wired its
				// callbacks.
				if (historySelection != null) {
					historySelection.onHistorySelection();
				}
			}
		});
        
        buttonFavorite = (ImageButton) v.findViewById(R.id.buttonFavorite);
        buttonFavorite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (favoriteSelection != null) {
					favoriteSelection.onFavoriteSelection();
				}
			}
		});
        
        buttonDownload = (ImageButton) v.findViewById(R.id.buttonDownload);
        buttonDownload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (dictDownloadSelection != null) {
					dictDownloadSelection.onDictDownloadSelection();
				}
			}
		});
        
        // The order button fires IDictOrderSelection, whose single method has the same name as the
        // download callback's method; the two are separate listener fields.
        buttonDictOrder = (ImageButton) v.findViewById(R.id.buttonDictOrder);
        buttonDictOrder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (dictOrderSelection != null) {
					dictOrderSelection.onDictDownloadSelection();
				}
			}
		});
        
        buttonGroups = (ImageButton) v.findViewById(R.id.buttonGroups);
        buttonGroups.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (groupSelection != null) {
					groupSelection.onWordGroupSelection();
				}
			}
		});
        
        buttonDocuments = (ImageButton) v.findViewById(R.id.buttonDocuments);
        buttonDocuments.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (documentManagerSelection != null) {
					documentManagerSelection.onDocumentManagerSelection();
				}
			}
		});
        
        return v;
    }

	/**
	 * Setters only store the reference; a replacement takes effect at the next click, and passing
	 * null disables that button's action.
	 */
	public void setHistorySelection(IHistorySelection historySelection) {
		this.historySelection = historySelection;
	}
	
	public void setWordGroupSelection(IWordGroupSelection groupSelection) {
		this.groupSelection = groupSelection;
	}
	
	public void setFavoriteSelection(IFavoriteSelection favoriteSelection) {
		this.favoriteSelection = favoriteSelection;
	}
	
	public void setDictDownloadSelection(IDictDownloadSelection dictDownloadSelection) {
		this.dictDownloadSelection = dictDownloadSelection;
	}

	public void setDictOrderSelection(IDictOrderSelection dictOrderSelection) {
		this.dictOrderSelection = dictOrderSelection;
	}
	
	public void setDocumentManagerSelection(IDocumentManagerSelection documentManagerSelection) {
		this.documentManagerSelection = documentManagerSelection;
	}
}
