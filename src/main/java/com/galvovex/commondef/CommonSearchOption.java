package com.galvovex.commondef;

/**
 * What to search for.
 */
public class CommonSearchOption {
	public String pattern;
}
