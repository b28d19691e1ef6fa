package com.googlecode.mirezo;

/**
 * Told when the list of downloaded dictionaries or their order changes.
 */
public interface IDictChangeObserver {
	void onDictChange();
}
