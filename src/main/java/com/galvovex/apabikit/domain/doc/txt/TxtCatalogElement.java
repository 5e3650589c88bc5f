package com.galvovex.apabikit.domain.doc.txt;

/**
 * One TXT catalog entry: its title and its position in characters.
 */
public class TxtCatalogElement {
	private String mTitle;
	private long mPosInChar;

	public TxtCatalogElement(String title, long posInChar) {
		mTitle = title;
		mPosInChar = posInChar;
	}
}
