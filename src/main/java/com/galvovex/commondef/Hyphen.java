package com.galvovex.commondef;

/**
 * Hyphenation language: 0 none, 1 automatic, 2 English, 3 German.
 */
public class Hyphen {
	private int language;

	public void setLanguage(int language) {
		this.language = language;
	}

	public int getLanguage() {
		return language;
	}
}
