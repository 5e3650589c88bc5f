package com.galvovex.commondef;

/**
 * Destination of a link or outline entry; index is the 1-based page number.
 */
public class CommonGotoDest {
	public int index;
}
