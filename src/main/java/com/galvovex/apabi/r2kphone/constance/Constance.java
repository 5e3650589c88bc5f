/*
 * Builds the app's server URLs by joining a fixed path to one of two prefixes. Both prefixes come
 * from the r2k.server system property when it is set, and from separate defaults otherwise.
 * Callers such as Login read these getters each time instead of storing the URLs.
 */
package com.galvovex.apabi.r2kphone.constance;

public class Constance {

	public static final String APABI_DEFAULT_BASE_URL =System.getProperty("r2k.server", "http://reader.example/");

	public static String getLoginUrl() {
		return APABI_DEFAULT_BASE_URL + "r2k/app/j_spring_security_check";
	}

	public static String getSuggesstUrl() {
		return APABI_DEFAULT_BASE_URL + "r2k/api/suggest";
	}

	/**
	 * Reads the same property as APABI_DEFAULT_BASE_URL, so when r2k.server is set the two
	 * prefixes are equal and only the fallbacks differ. Every prefix ends in a slash, and every
	 * path below starts without one.
	 */
	public static final String APABI_DEFAULT_SERVER_IP = System.getProperty("r2k.server", "http://203.0.113.10:8080/");

	public static String getSearchUrl() {
		return APABI_DEFAULT_SERVER_IP + "demolib/View/demolib/webpac/searchindex.jsp";
	}

	public static String getPublishUrl() {
		return APABI_DEFAULT_BASE_URL + "r2kFile/info/pub/demolib/Android-Phone/info.html";
	}

	public static String getActivityUrl() {
		return APABI_DEFAULT_SERVER_IP + "demolib/demolib/news.cfm?msgtype=6";
	}

	public static String getLibraryUrl() {
		return APABI_DEFAULT_SERVER_IP + "demolib/demolib/map.cfm";
	}

	public static String getContentBookUrl() {
		return APABI_DEFAULT_SERVER_IP + "demolib/demolib/webpac/shelf_borrow.cfm?borrow_count=5";
	}

	public static String getContentIntegralUrl() {
		return APABI_DEFAULT_SERVER_IP + "demolib/demolib/points.cfm";
	}

	public static String getSlideShowUrl() {

		return APABI_DEFAULT_BASE_URL + "r2kFile/info/pub/demolib/Android-Phone/1192/article.html";
	}
	public static String getBookUrl() {
		return APABI_DEFAULT_BASE_URL + "r2k/wx/b/cl/demolib";
	}

	public static String getPaperUrl() {
		return APABI_DEFAULT_BASE_URL + "r2k/wx/p/pl/demolib";
	}

}
