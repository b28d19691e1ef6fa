package com.ixverex.powerdictionary.chrome;

/**
 * A document sent from Chrome: the page's address, its title and the text sent. The sidebar list
 * shows the title.
 */
public class ChromeDocument {
	private String url;
	private String title;
	private String content;

	public ChromeDocument(String url, String title, String content) {
		this.url = url;
		this.title = title;
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	@Override
	public String toString() {
		return title != null && title.length() > 0 ? title : url;
	}
}
