/*
 * Sorts a char into one of four classes for word selection. It tests for space first, then
 * ideographs, then letters and digits, and counts everything else as punctuation.
 */
package com.galvovex.apabikit.common;

/**
 * 选词用的字符分类。同类的相邻字符算作一个词；汉字等表意字符（类型2）每字单独成词。
 */
public class TextBroker {
	// 空白
	protected static final int CHAR_TYPE_SPACE = 0;
	// 字母和数字
	protected static final int CHAR_TYPE_LETTER = 1;
	// 汉字、假名、谚文等表意文字
	protected static final int CHAR_TYPE_IDEOGRAPH = 2;
	// 标点和其他符号
	protected static final int CHAR_TYPE_PUNCTUATION = 3;

	public int getCharType(char c) {
		if (Character.isWhitespace(c) || Character.isSpaceChar(c)) {
			return CHAR_TYPE_SPACE;
		}
		// Ideographs must be tested before isLetterOrDigit, which also accepts CJK characters;
		// otherwise '汉' would become type 1 instead of 2.
		if (isIdeograph(c)) {
			return CHAR_TYPE_IDEOGRAPH;
		}
		if (Character.isLetterOrDigit(c)) {
			return CHAR_TYPE_LETTER;
		}
		return CHAR_TYPE_PUNCTUATION;
	}

	public boolean isPunctuation(char c) {
		return getCharType(c) == CHAR_TYPE_PUNCTUATION;
	}

	private boolean isIdeograph(char c) {
		Character.UnicodeScript script = Character.UnicodeScript.of(c);
		return Character.isIdeographic(c)
				|| script == Character.UnicodeScript.HAN
				|| script == Character.UnicodeScript.HIRAGANA
				|| script == Character.UnicodeScript.KATAKANA
				|| script == Character.UnicodeScript.HANGUL;
	}
}
