package com.galvovex.epubkit;

/**
 * A font file for one charset, as EbFontCharsets hands it to native code.
 */
public class EbFont {
	public String fontName;
	public int charset;
	public int fontClass = EbFontCharsets.FONTCLASS_DEFAULT;

	public EbFont() {
	}

	public EbFont(String fontName, int charset) {
		this.fontName = fontName;
		this.charset = charset;
	}

	public EbFont(String fontName, int charset, int fontClass) {
		this.fontName = fontName;
		this.charset = charset;
		this.fontClass = fontClass;
	}
}
