package com.googlecode.mirezo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.ixverex.powerdictionary.pager.WordSelectionEvent;
import com.ixverex.powerdictionary.pager.WordSelectionListener;

/**
 * Exposed to a page as MyAndroid. The page script calls receiveValueFromJs with the tapped word
 * from a thread of its own; the word reaches the listener on the main thread.
 */
public class JavaScriptInterface {
	private Object parent;
	private WordSelectionListener wordSelectionListener;

	public JavaScriptInterface(Context context, Object parent, WordSelectionListener wordSelectionListener) {
		this.parent = parent;
		this.wordSelectionListener = wordSelectionListener;
	}

	public Object getParent() {
		return parent;
	}

	public void setWordSelectionListener(WordSelectionListener wordSelectionListener) {
		this.wordSelectionListener = wordSelectionListener;
	}

	@JavascriptInterface
	public void receiveValueFromJs(final String word) {
		// A tap on blank space or punctuation sends an empty word
		if (word == null || word.trim().length() == 0) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (wordSelectionListener != null) {
					wordSelectionListener.onWordSelect(new WordSelectionEvent(JavaScriptInterface.this, word.trim()));
				}
			}
		});
	}
}
