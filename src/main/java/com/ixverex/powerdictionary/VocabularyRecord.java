package com.ixverex.powerdictionary;

/**
 * A row of the vocabularies table: a word with its meaning.
 */
public class VocabularyRecord {
	private long id;
	private String word;
	private String meaning;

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

	public String getMeaning() {
		return meaning;
	}

	public void setMeaning(String meaning) {
		this.meaning = meaning;
	}
}
