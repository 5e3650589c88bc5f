/*
 * Collects int constants named as activity request codes and result codes, mostly in
 * REQUESTCODE/RESULTCODE pairs. Request and result codes share one number space, and every value
 * here is distinct.
 */
package com.galvovex.apabi.r2kClient.reading.book;

public final class R2KCKActivityCode {
	/**
	 * Negative, unlike every other code here, so it can never match one of the positive codes
	 * below.
	 */
	public static final int REQUESTCODE_UNKNOWN = -1;
	public static final int REQUESTCODE_BOOKMARKATV = 100;
	public static final int RESULTCODE_BOOKMARKATVSELECTED = 101;
	
	public static final int REQUESTCODE_CATALOGATV = 102;
	public static final int RESULTCODE_CATALOG_OPEN = 103;
	public static final int RESULTCODE_CATALOG_BACK2LASTSCENE = 104;
	public static final int RESULTCODE_CATALOG_OPENTXTCATALOG = 105;
	public static final int RESULTCODE_CATALOG_BACK2TXTLASTSCENE = 106;
	
	public static final int REQUESTCODE_GROUPATV = 107;
	public static final int RESULTCODE_GROUPATV = 108;
	
	public static final int REQUESTCODE_GROUPSELECTATV = 109;
	public static final int RESULTCODE_GROUPSELECTATV = 110;
	
	public static final int REQUESTCODE_SETTINGSATV = 111;
	
	/**
	 * Numbering jumps from 111 to 121 here; 112-120, 124, 128-129 and 131-139 are unused and free
	 * for new codes.
	 */
	public static final int REQUESTCODE_NOTEATV = 121;
	public static final int RESULTCODE_NOTE_DONE = 122;
	public static final int RESULTCODE_NOTE_CANCELLED = 123;
	
	public static final int RESULTCODE_FINISH = 130;
	
	
	//想法类
	public static final int REQUESTCODE_ANNOTATIONLISTATV = 125;
	public static final int RESULTCODE_ANNOTATIONLIST_ITEM_CLICKED = 126;
	public static final int RESULTCODE_ANNOTATIONLIST_BACK = 127;
	
	//设置类
	public static final int REQUESTCODE_COMMON_SETTINGS = 140;
	/**
	 * Runs from 140 to 155 without gaps, so the next number after this block, 156, is already
	 * taken by QR_CODE_RESULTCODE.
	 */
	public static final int REQUESTCODE_CEBX_SETTINGS = 141;
	public static final int REQUESTCODE_PDF_SETTINGS = 142;
	public static final int REQUESTCODE_EPUB_SETTINGS = 143;
	public static final int REQUESTCODE_TXT_SETTINGS = 144;
	public static final int REQUESTCODE_ACCOUNT_SETTINGS = 145;
	public static final int REQUESTCODE_ABOUT_US_SETTINGS = 146;
	public static final int REQUESTCODE_READING_GESTURE_SETTINGS = 147;
	public static final int REQUESTCODE_THEME_SETTINGS = 148;
	public static final int REQUESTCODE_PAGE_MARGIN_SETTINGS = 149;
	public static final int REQUESTCODE_CEBX_CHINESE_FONT_SETTINGS = 150;
	public static final int REQUESTCODE_CEBX_WESTERN_FONT_SETTINGS = 151;
	public static final int REQUESTCODE_EPUB_CHINESE_FONT_SETTINGS = 152;
	public static final int REQUESTCODE_EPUB_WESTERN_FONT_SETTINGS = 153;
	public static final int REQUESTCODE_PDF_FONT_SETTINGS = 154;
	public static final int REQUESTCODE_TXT_FONT_SETTINGS = 155;
	
	public static final int QR_CODE_RESULTCODE = 156;
}
