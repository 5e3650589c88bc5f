package com.galvovex.apabikit.domain.doc.txt;

import java.util.ArrayList;

/**
 * A TXT catalog: the file's size in characters, the file it was made for, and its entries.
 */
public class TxtCatalog {
	private long mCharSize;
	private String mFilePath;
	private ArrayList<TxtCatalogElement> mElements = new ArrayList<TxtCatalogElement>();

	public TxtCatalog(long charSize, String filePath) {
		mCharSize = charSize;
		mFilePath = filePath;
	}

	public void setElements(ArrayList<TxtCatalogElement> elements) {
		mElements = elements;
	}
}
