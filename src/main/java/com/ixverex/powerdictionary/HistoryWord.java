/*
 * Holds the fields of one history row. Equality and hashing use only the word text, so a set or
 * map keeps one entry per word whatever its id, time, favorite flag or language.
 */
package com.ixverex.powerdictionary;

/**
 * A looked-up word as stored in the history table. Two history words are equal when their text
 * is.
 */
public class HistoryWord {
	private long id;
	private String word;
	private long time;
	private boolean favorite;
	private int language;

	public HistoryWord() {
	}

	/**
	 * Copies each field. All of them are primitives or an immutable String, so later changes to
	 * the copy leave w as it was.
	 */
	public HistoryWord(HistoryWord w) {
		this.id = w.id;
		this.word = w.word;
		this.time = w.time;
		this.favorite = w.favorite;
		this.language = w.language;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public int getLanguage() {
		return language;
	}

	public void setLanguage(int language) {
		this.language = language;
	}

	@Override
	public boolean equals(Object o) {
		// A null word makes this false even when comparing against itself.
		return o instanceof HistoryWord && word != null && word.equals(((HistoryWord) o).word);
	}

	@Override
	public int hashCode() {
		return word == null ? 0 : word.hashCode();
	}
}
