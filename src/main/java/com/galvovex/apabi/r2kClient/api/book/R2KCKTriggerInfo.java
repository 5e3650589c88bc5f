/*
 * Holds the parsed details of one trigger document along with two pairs of code/text tables, one
 * for the operation type and one for the content format. The update methods convert the server's
 * text fields (RightsIssuerURIType, FileFormat) into the int fields Type and ContentFormat,
 * matching text case-insensitively. checkActionConsistency then checks Type against the text, and
 * getRightsIssuerURIType maps a Type code back to text.
 */
package com.galvovex.apabi.r2kClient.api.book;

public final class R2KCKTriggerInfo {
	public static final int UNKNOW_FORMAT = 0;
	public static final int CEBX_FORMAT = 1;
	public static final int EPUB_FORMAT = 2;
	public static final int PDF_FORMAT = 3;
	
	public static final String CEBX_FORMAT_TEXT = "CEBX";
	public static final String EPUB_FORMAT_TEXT = "EPUB";
	public static final String PDF_FORMAT_TEXT = "PDF";

	/**
	 * ONLINE_TYPE has no text constant of its own; getRightsIssuerURIType maps it to
	 * UNKNOW_TYPE_TEXT.
	 */
	public static final int UNKNOW_TYPE = 0;
	public static final int BUY_TYPE = 1;
	public static final int BORROW_TYPE = 2;
	public static final int ONLINE_TYPE = 3;
	public static final int BUYONTIME_TYPE = 4;
	
	public static final String UNKNOW_TYPE_TEXT = "";
	public static final String BUY_TYPE_TEXT= "Buy";
	public static final String BORROW_TYPE_TEXT = "Borrow";
	public static final String BUYONTIME_TYPE_TEXT = "BuyOntime";
	
	public String ShopName;
	public int Type;// 操作类型，即Buy/Borrow/......
	public int ContentFormat;// 内容文件格式，即EPUB、CEBX、PDF等
	public String TrigerID; // CFX的消息ID值
	public String RightsIssuerURI;// 颁发权限的地址
	public String RightsIssuerURIType;// 操作类型，即Buy/Borrow/......
	public String ROTipsID; // 内容消息id
	public String CoverUrl; // 内容封面URL
	public String FileFormat; //保存服务器返回的格式
	public String ContentURI; // 内容文件URI地址
	public String ContentFilePath;
	public byte[] Request;// 回执请求串
	public String startTime;
	public String endTime;

	/**
	 * Defaults to a CEBX purchase with empty strings. CoverUrl, ContentFilePath, Request,
	 * startTime and endTime stay null until they are set.
	 */
	public R2KCKTriggerInfo() {
		ShopName = "";
		Type = BUY_TYPE;
		ContentFormat = CEBX_FORMAT;
		TrigerID = "";
		RightsIssuerURI = "";
		RightsIssuerURIType = "";
		FileFormat = "";
		ContentURI = "";
		ROTipsID = "";
	}
	
	public String getMetaId() {
		return ROTipsID;
	}

	/**
	 * True only when ROTipsID, the value getMetaId returns, is non-null and not empty.
	 */
	public boolean haveMetaId() {
		if (null != ROTipsID && ROTipsID.length() != 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Every code other than BUY_TYPE, BUYONTIME_TYPE and BORROW_TYPE, including ONLINE_TYPE and
	 * UNKNOW_TYPE, maps to UNKNOW_TYPE_TEXT.
	 */
	public static String getRightsIssuerURIType(final int type) {
		String url = "";
		switch (type) {
		case BUY_TYPE:
			url = BUY_TYPE_TEXT;
			break;
		case BUYONTIME_TYPE:
			url = BUYONTIME_TYPE_TEXT;
			break;
		case BORROW_TYPE:
			url = BORROW_TYPE_TEXT;
			break;
		default:
			// 若是在线看的哪种情况，则返回空
			url = UNKNOW_TYPE_TEXT;
		}
		return url;
	}
	
	/**
	 * Returns true only for a recognized text. Any other non-null text sets Type to ONLINE_TYPE
	 * and returns false, while a null text leaves Type unchanged and also returns false.
	 */
	public boolean updateTypeByRightsIssuerURIType() {
		boolean result = false;
		if (RightsIssuerURIType != null) {
			if (RightsIssuerURIType.equalsIgnoreCase(BUY_TYPE_TEXT)) {
				Type = BUY_TYPE;
				result = true;
			} else if (RightsIssuerURIType.equalsIgnoreCase(BORROW_TYPE_TEXT)) {
				Type = BORROW_TYPE;
				result = true;
			} else if (RightsIssuerURIType.equalsIgnoreCase(BUYONTIME_TYPE_TEXT)) {
				Type = BUYONTIME_TYPE;
				result = true;
			} else {
				// 在线阅读的情况，返回false
				Type = ONLINE_TYPE;
			}
		}
		return result;
	}
	
    /**
     * Works like updateTypeByRightsIssuerURIType: for example, "epub" sets EPUB_FORMAT and returns
     * true, "txt" sets UNKNOW_FORMAT and returns false, and null changes nothing.
     */
    public boolean updateContentFormatByFileFormat()
    {
    	boolean result = false;
        if (FileFormat != null) {
			if (FileFormat.equalsIgnoreCase(CEBX_FORMAT_TEXT)) {
				ContentFormat = CEBX_FORMAT;
				result = true;
			} else if (FileFormat.equalsIgnoreCase(EPUB_FORMAT_TEXT)) {
				ContentFormat = EPUB_FORMAT;
				result = true;
			} else if (FileFormat.equalsIgnoreCase(PDF_FORMAT_TEXT)) {
				ContentFormat = PDF_FORMAT;
				result = true;
			} else {
				// 未知的格式返回false
				ContentFormat = UNKNOW_FORMAT;
			}
		}
		return result;
    }
    
    /**
     * A null RightsIssuerURIType gives false for every Type. With non-null text, ONLINE_TYPE is
     * always consistent, UNKNOW_TYPE never is, and the other types need the matching text,
     * compared case-insensitively.
     */
    public boolean checkActionConsistency() {
    	boolean result = false;
    	if (RightsIssuerURIType != null) {
			switch (Type) {
			case BUY_TYPE:
				result = RightsIssuerURIType.equalsIgnoreCase(BUY_TYPE_TEXT);
				break;
			case BUYONTIME_TYPE:
				result = RightsIssuerURIType.equalsIgnoreCase(BUYONTIME_TYPE_TEXT);
				break;
			case BORROW_TYPE:
				result = RightsIssuerURIType.equalsIgnoreCase(BORROW_TYPE_TEXT);
				break;
			case ONLINE_TYPE:
				result = true;
				break;
			default:
				break;
			}
		}
    	return result;
    }
}
