package com.galvovex.cebxkit;

/**
 * A character on a fixed page: its graphic ref, the text code in it and the character in that.
 */
public class CxGRefElemPos {
	public long grefID;
	public int tcIndex;
	public int charIndex;
}
