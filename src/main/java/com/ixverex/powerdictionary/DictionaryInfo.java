/*
 * Holds one downloadable dictionary's name, download link, string id, integer picture, numeric
 * uId, checked flag and language; DownloadTask uses the link to fetch the archive and the uId to
 * track and register it.
 */
package com.ixverex.powerdictionary;

public class DictionaryInfo {
	private String name;
	private String link;
	private int picture;
	private String id;
	private int uId;
	/**
	 * New entries start checked and, through the five-argument constructor, with language 0.
	 */
	private boolean isChecked = true;
	private int language = 0;
	
	public DictionaryInfo(String name, String link, String id, int picture, int uId) {
		this(name, link, id, picture, uId, 0);
	}
	
	public DictionaryInfo(String name, String link, String id, int picture, int uId, int language) {
		this.name = name;
		this.link = link;
		this.id = id;
		this.picture = picture;
		this.uId = uId;
		this.language = language;
	}

	public String getName() {
		return name;
	}

	public String getLink() {
		return link;
	}

	public String getId() {
		return id;
	}
	
	/**
	 * Equality rests on id alone, so two entries with the same id but a different uId or link are
	 * equal.
	 */
	@Override
	public boolean equals(Object o) {
		DictionaryInfo other = (DictionaryInfo)o;
        return this.id.equals(other.getId());
	}

	public int getPicture() {
		return picture;
	}

	public int getuId() {
		return uId;
	}

	public void setChecked(boolean isChecked){
		this.isChecked = isChecked;
	}
	public boolean isChecked(){
		return this.isChecked;
	}

	public int getLanguage() {
		return language;
	}

	public void setLanguage(int language) {
		this.language = language;
	}
	
	
}
