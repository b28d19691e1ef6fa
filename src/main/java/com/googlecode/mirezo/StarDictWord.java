package com.googlecode.mirezo;

import java.io.Serializable;

/**
 * A headword of a StarDict dictionary, with the lookup language it was found in.
 */
public class StarDictWord extends DictWord implements Serializable {
	private static final long serialVersionUID = 1L;
	private int language;

	public StarDictWord(String word, Location l) {
		super(word, l);
	}

	public int getLanguage() {
		return language;
	}

	public void setLanguage(int language) {
		this.language = language;
	}
}
