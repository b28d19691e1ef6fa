package com.ixverex.powerdictionary;

/**
 * Plain int constants, not an enum. Callers compare raw values against MODE_CREATE and MODE_OPEN.
 */
public class SelectionMode {

	  /**
	   * Selection mode for creating Words/Word Groups.
	   */
	  public static final int MODE_CREATE = 0;
	  /**
	   * Selection mode for opening existing Words/Word Groups.
	   */
	  public static final int MODE_OPEN = 1;
	  
	}
