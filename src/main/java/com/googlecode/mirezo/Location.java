package com.googlecode.mirezo;

import java.io.Serializable;

/**
 * Where an entry lies in a dictionary's definitions file: its byte offset and its length.
 */
public class Location implements Serializable {
	private static final long serialVersionUID = 1L;
	public long offset;
	public int size;

	public Location(long offset, int size) {
		this.offset = offset;
		this.size = size;
	}
}
