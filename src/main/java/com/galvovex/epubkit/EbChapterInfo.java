package com.galvovex.epubkit;

/**
 * Filled by EPUBChapterWrapper.GetChapterInfo: the chapter's share of the whole book (0..1).
 */
public class EbChapterInfo {
	public float sizePercent = 0;
}
