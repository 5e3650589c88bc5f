/*
 * Collects fonts, each tagged with a charset and optionally a font class, in an ordered list that
 * a consumer reads back one at a time through getFont. Each setter appends one entry, so calling
 * the same setter twice stores two fonts for that charset, then sets fontCount to the list size.
 * getFont keeps a private cursor that only moves forward, so each stored font is handed out once
 * per object.
 */
package com.galvovex.epubkit;

import java.util.ArrayList;

/**
 * EPUB Document Context Environment Define
 */
public class EbFontCharsets {
	/**
	 * font charset define
	 */
	public static final int CHARSET_ANSI = 0x00;
	/**
	 * Charset codes stored with each font; each setter picks one, e.g. SetKoreanFont uses
	 * CHARSET_JOHAB.
	 */
	public static final int CHARSET_SHITJIS = 0x80;
	public static final int CHARSET_JOHAB = 0x82 ;
	public static final int CHARSET_GB = 0x86 ;
	public static final int CHARSET_BIG5 = 0x88 ;
	/**
	 * font class define
	 */
	
	public static final int FONTCLASS_DEFAULT = 0;
	//!< Default font.
	public static final int FONTCLASS_SERIF	  = 1;
	public static final int FONTCLASS_SANSSERIF	= 2;		//!< Sans Serif font.
	public static final int FONTCLASS_MONOSPACE	= 3;		//!< Monospace font.
	public static final int FONTCLASS_CURSIVE	= 4;		//!< Cursive font.
	public static final int FONTCLASS_FANTASY	= 5;		//!< Fantasy font.
	
	public ArrayList<EbFont> fontCharsets;
	
	public EbFontCharsets(){	
		fontCharsets = new ArrayList<EbFont>();
	}
	/**
	 * Starts at 2 while the list is empty; the first setter call resets it to 1 and each later
	 * call to the current size.
	 */
	public int fontCount = 2;
	/**
	 * Read cursor for getFont; nothing resets it.
	 */
	private int index = 0;
	
	/**
	 * Add Chinese charset info
	 * @param chineseFontPath: Chinese charset font name
	 */
	public void SetChineseFont(String chineseFontPath){
		EbFont font = new EbFont(chineseFontPath,CHARSET_GB);
		fontCharsets.add(font);
		fontCount = fontCharsets.size();
	}
	public void SetChineseFont(String chineseFontPath, int fontClass) {
		// Only this setter and SetEnglishFont(String) skip a null path; the others add an entry
		// whatever the path.
		if (null != chineseFontPath){
			EbFont fontTemp = new EbFont(chineseFontPath,CHARSET_GB,fontClass);
		fontCharsets.add(fontTemp);
		fontCount = fontCharsets.size();
		}
	}
	public void SetEnglishFont(String englishFontPath){
		if (null != englishFontPath){
			EbFont font = new EbFont(englishFontPath,CHARSET_ANSI);
			fontCharsets.add(font);
			fontCount = fontCharsets.size();
		}
	}
	public void SetEnglishFont(String englishFontPath, int fontClass){
		EbFont font = new EbFont(englishFontPath,CHARSET_ANSI,fontClass);
		fontCharsets.add(font);
		fontCount = fontCharsets.size();
	}
	public void SetJapanseFont(String japaneseFontPath){
		EbFont font = new EbFont(japaneseFontPath,CHARSET_SHITJIS);
		fontCharsets.add(font);
		fontCount = fontCharsets.size();
	}
	public void SetJapanseFont(String japanFontPath,int fontClass){
		EbFont font = new EbFont(japanFontPath,CHARSET_SHITJIS,fontClass);
		fontCharsets.add(font);
		fontCount = fontCharsets.size();
	}
	public void SetKoreanFont(String koreaFontPath){
		EbFont font = new EbFont(koreaFontPath,CHARSET_JOHAB);
		fontCharsets.add(font);
		fontCount = fontCharsets.size();
	}
	public void SetKoreanFont(String koreanFontPath,int fontClass){
		EbFont font = new EbFont(koreanFontPath,CHARSET_JOHAB,fontClass);
		fontCharsets.add(font);
		fontCount = fontCharsets.size();
	}
	public void SetTaiwanFont(String taiwanFontPath){
		EbFont font = new EbFont(taiwanFontPath,CHARSET_BIG5);
		fontCharsets.add(font);
		fontCount = fontCharsets.size();
	}
	public void SetTaiwanFont(String taiwanFontPath, int fontClass){
		EbFont font = new EbFont(taiwanFontPath,CHARSET_BIG5,fontClass);
		fontCharsets.add(font);
		fontCount = fontCharsets.size();
	}
	
	/**
	 * copy the next stored font into the given object and advance
	 * @param font: receives charset, name and class
	 */
	public void getFont(EbFont font){
		// Once the cursor is past the last entry the call returns without touching font; with
		// three fonts stored, the fourth call leaves font unchanged.
		if (index < 0 || index > fontCharsets.size()-1){
			return;
		}
		font.charset = fontCharsets.get(index).charset;
		font.fontName = fontCharsets.get(index).fontName;
		font.fontClass = fontCharsets.get(index).fontClass;
		// Advancing here makes successive calls walk the list in insertion order.
		index++;
	}
}
