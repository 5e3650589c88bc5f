/*
 * Builds the request URLs for the e-book service as plain strings; nothing here performs a
 * request. Each builder joins a base URL, the shared static orgID, a servlet path and query
 * parameters. The three static user fields are the only mutable state, and orgID must be set
 * before any builder except getSuggesstUrl is called, because its value is read on every call.
 * Free-text values go through UTF-8 URL encoding only in login_Book and getSearchBookUrl; every
 * other argument is appended as given.
 */
package com.galvovex.apabi.r2kClient.api.book;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class R2KCKApabiProtocal {
	/**
	 * Inserted right after the base URL in every builder except getSuggesstUrl, so changing it at
	 * runtime changes all later URLs; username and psw are not read anywhere in this class.
	 */
	public static String orgID = "";
	public static String username = "";
	public static String psw = "";

	public static final String APABI_TOKEN = "YOUR_API_TOKEN";
	/**
	 * Both base URLs read the same "r2k.server" system property once, at class load, so when it is
	 * set they are equal; the defaults end with "/" so orgID and the path can follow directly.
	 */
	public static final String APABI_DEFAULT_BASE_URL = System.getProperty("r2k.server", "http://www.ebookservice.example/");
	public static final String APABI_SUGGEST_BASE_URL = System.getProperty("r2k.server", "http://r.ebookservice.example/");

	public static final int DEFALTPAGESIZE = 100;

	/**
	 * Returns only the query part, without base URL or orgID, with name and password inserted
	 * unencoded.
	 */
	public String login(String strName, String strPsw) {
		String url = "api=signin&uid=" + strName + "&pwd=" + strPsw + "&token="
				+ APABI_TOKEN;
		return url;
	}

	/**
	 * 登录
	 * @param name
	 * @param pwd
	 * @return
	 */
	public static String login_Book(String name, String pwd) {
		// If UTF-8 encoding throws, the raw name and password are used as a fallback, so the URL
		// is still returned.
		String encName = name;
		String encPwd = pwd;
		try {
			encName = URLEncoder.encode(name, "UTF-8");
			encPwd = URLEncoder.encode(pwd, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = APABI_DEFAULT_BASE_URL + orgID +"/mobile.mvc?api=signin" + "&uid="
				+ encName + "&pwd=" + encPwd;
		return url;
	}

	public static String checkTokenUrl(String token) {
		String url = APABI_DEFAULT_BASE_URL + orgID + "/uspservice.mvc?api=checktoken&token="
				+ token;
		return url;
	}

	public static String getCfxUrl(String token, String fileUID, String deviceId) {

		return APABI_DEFAULT_BASE_URL + orgID + "/uspservice.mvc?api=borrow&metaid=" + fileUID
				+ "&did=" + deviceId + "&dtype=Android&dpid=Android" + "&token="
				+ token;
	}

	public static String getCommenlistUrl(int page, int pagesize, String token) {
		String url = APABI_DEFAULT_BASE_URL + orgID + "/mobile.mvc?api=commendlist&page=" + page
				+ "&pagesize=" + pagesize + "&token=" + token;
		return url;
	}

	/**
	 * Fixes pagesize at DEFALTPAGESIZE (100) and uses APABI_TOKEN in place of a caller token.
	 */
	public static String getCommenlistUrl(int page) {
		String url = APABI_DEFAULT_BASE_URL + orgID + "/mobile.mvc?api=commendlist&page=" + page
				+ "&pagesize=" + DEFALTPAGESIZE + "&token=" + APABI_TOKEN;
		return url;
	}


	public static String getCataloglistUrl(int page) {
		String url = APABI_DEFAULT_BASE_URL + orgID + "/mobile.mvc?api=commendcategory";
		return url;
	}

	public static String getBooklistByCatalogUrl(String resLibID, int page, String catalogType, int pagesize) {
		String url = APABI_DEFAULT_BASE_URL + orgID + "/mobile.mvc?api=categorysearch&type="
			+ catalogType +"&code=" + resLibID + "&page=" + page + "&pagesize=" + pagesize;
		return url;
	}

	public static String getSearchBookUrl(int page, String searchKey,
			int pagesize) {
		String encodeStr = searchKey;

		try {
			encodeStr = URLEncoder.encode(searchKey, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// The order, ordertype and type parameters are fixed; only key, page and pagesize vary.
		String url = APABI_DEFAULT_BASE_URL + orgID + "/mobile.mvc?api=metadatasearch&key="
				+ encodeStr + "&order=2&ordertype=1&page=" + page
				+ "&type=1&pagesize=" + pagesize;
		return url;
	}

	/**
	 * 得到借阅历史的Url
	 *
	 * @param page
	 *
	 * @param pagesize
	 *
	 * @param token
	 * @return
	 */
	public static String getBookHistoryUrl(int page, int pagesize, String token) {
		return APABI_DEFAULT_BASE_URL + orgID + "/uspservice.mvc?api=borrowhistory&type=0&page=" + page
				+ "&pagesize=" + pagesize + "&token=" + token;
	}

	/**
	 * Uses the suggest base URL and no orgID, so it does not depend on the shared static state.
	 */
	public static String getSuggesstUrl() {
		return APABI_SUGGEST_BASE_URL + "r2k/api/suggest";
	}
}
