package com.galvovex.epubkit;

/**
 * Where an outline element points: a 1-based chapter number and a tag in it.
 */
public class EbOutlineDest {
	public int chapterNo = 0;
	public String tag = null;
}
