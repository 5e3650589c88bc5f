/*
 * Holds a hit text code and a character index. getChar and the neighbour getters index the text
 * without checks, so call isCharIndexAvailable first.
 */
package com.galvovex.apabikit.readingdata.defs;

import com.galvovex.cebxkit.CxTextCodeInfo;

/**
 * 版式页面上被点中的字符：所在的文字码和字符下标。未点中时下标为-1
 */
public class HitTextCodeInfo {
	public CxTextCodeInfo textCode = null;
	public int charIndex = -1;

	public boolean isCharIndexAvailable() {
		return textCode != null && textCode.text != null
				&& charIndex >= 0 && charIndex < textCode.text.length();
	}

	public char getChar() {
		return textCode.text.charAt(charIndex);
	}

	/**
	 * This needs charIndex above 0, and getPostChar needs it below length minus 1;
	 * isCharIndexAvailable does not check either, so charAt can throw.
	 */
	public char getPreviousChar() {
		return textCode.text.charAt(charIndex - 1);
	}

	public char getPostChar() {
		return textCode.text.charAt(charIndex + 1);
	}
}
