package com.galvovex.apabikit.view.txt;

/**
 * A search hit as a character range, end exclusive.
 */
public class KeyRange {
	public int start;
	public int end;
}
