/*
 * Holds a group's id, title and description, with its list of detail rows. words starts as an
 * empty list, never null. getWords returns that same list and setWords replaces it, so a caller's
 * changes to the list change the group.
 */
package com.ixverex.powerdictionary.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of history words.
 */
public class WordGroup {
	private long id;
	private String title;
	private String description;
	private List<WordGroupDetail> words = new ArrayList<WordGroupDetail>();

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<WordGroupDetail> getWords() {
		return words;
	}

	public void setWords(List<WordGroupDetail> words) {
		this.words = words;
	}
}
