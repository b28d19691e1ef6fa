/*
 * Holds a word and a Location; toString returns only the word.
 */
package com.googlecode.mirezo;

public class DictWord {
	public String word;
	public Location l;

	public DictWord(String word, Location l) {
		this.word = word;
		this.l = l;
	}

	@Override
	public String toString() {
		return word;
	}
}
