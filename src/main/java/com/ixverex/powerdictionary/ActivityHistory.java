/*
 * Pairs a source object with a word; equals treats any two entries whose sources are both
 * WordListFragment instances as equal whatever their words, and every other comparison falls back
 * to Object.equals, which is identity.
 */
package com.ixverex.powerdictionary;

import com.ixverex.powerdictionary.pager.WordListFragment;

public class ActivityHistory {
	private Object source;
	private Object word;
	public ActivityHistory(Object source, Object word){
		this.source = source;
		this.word = word;
	}
	public Object getWord() {
		return word;
	}
	public Object getSource() {
		return source;
	}
	
	@Override
	public boolean equals(Object o) {
		boolean isEqual = false;
		if(this.source instanceof WordListFragment &&  o instanceof ActivityHistory){
			ActivityHistory other = (ActivityHistory)o;
			isEqual = other.source instanceof WordListFragment;
		}else{
			isEqual =  super.equals(o);
		}
		return isEqual;
	}
}
