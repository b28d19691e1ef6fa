/*
 * Holds an event source and the selected word, both untyped and without setters, for delivery to
 * WordSelectionListener.
 */
package com.ixverex.powerdictionary.pager;

public class WordSelectionEvent {

	private Object source;
	private Object word;

	public WordSelectionEvent(Object source, Object word) {
		this.source = source;
		this.word = word;
	}

	public Object getWord() {
		return word;
	}

	public Object getSource() {
		return source;
	}

}
