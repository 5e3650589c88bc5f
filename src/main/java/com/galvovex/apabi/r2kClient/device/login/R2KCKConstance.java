/*
 * Builds the client's server URLs by appending fixed paths to one of two bases. Both bases read
 * the r2k.server system property, so when it is set they are the same string; otherwise each has
 * its own default. Paths are appended with no separator, so a base given through the property must
 * end with "/". Only getCheckPaperUrl takes input, which it encodes into the query.
 */
package com.galvovex.apabi.r2kClient.device.login;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class R2KCKConstance {

	//默认地址
	public static final String APABI_DEFAULT_BASE_URL = System.getProperty("r2k.server", "http://reader.example/");
	//默认地址
	public static final String APABI_DEFAULT_SERVER_IP = System.getProperty("r2k.server", "http://203.0.113.10:8080/");

	// 登陆url
	public static String getloginTestUrl() {
		StringBuilder sb = new StringBuilder();
		// Uses the base URL, while the search, activity, map, shelf and points links use the
		// server IP base.
		String _url = APABI_DEFAULT_BASE_URL;
		sb.append(_url);
		sb.append("r2k/app/j_spring_security_check");
		return sb.toString();
	}

	// 申请
	public static String getSuggesstUrl() {
		StringBuilder sb = new StringBuilder();
		String _url = APABI_DEFAULT_BASE_URL;
		sb.append(_url);
		sb.append("r2k/api/suggest");
		return sb.toString();
	}

	// 搜索
	public static String getSearchUrl() {
		StringBuilder sb = new StringBuilder();
		String _url = APABI_DEFAULT_SERVER_IP;
		sb.append(_url);
		sb.append("samplelib/View/samplelib/webpac/searchindex.jsp");
		return sb.toString();
	}

	// 发布信息
	public static String getPublishUrl() {
		StringBuilder sb = new StringBuilder();
		String _url = APABI_DEFAULT_BASE_URL;
		sb.append(_url);
		sb.append("r2kFile/info/pub/samplelib/Android-Phone/info.html");
		return sb.toString();
	}

	// 活动
	public static String getActivityUrl() {
		StringBuilder sb = new StringBuilder();
		String _url = APABI_DEFAULT_SERVER_IP;
		sb.append(_url);
		sb.append("samplelib/samplelib/news.cfm?msgtype=6");
		return sb.toString();
	}

	// 图书馆地图
	public static String getLibraryUrl() {
		StringBuilder sb = new StringBuilder();
		String _url = APABI_DEFAULT_SERVER_IP;
		sb.append(_url);
		sb.append("samplelib/samplelib/map.cfm");
		return sb.toString();
	}

	// 借阅书架
	public static String getContentBookUrl() {
		StringBuilder sb = new StringBuilder();
		String _url = APABI_DEFAULT_SERVER_IP;
		sb.append(_url);
		// The borrow count of 5 is fixed in the query string.
		sb.append("samplelib/samplelib/webpac/shelf_borrow.cfm?borrow_count=5");
		return sb.toString();
	}

	// 积分
	public static String getContentIntegralUrl() {
		StringBuilder sb = new StringBuilder();
		String _url = APABI_DEFAULT_SERVER_IP;
		sb.append(_url);
		sb.append("samplelib/samplelib/points.cfm");
		return sb.toString();
	}

	// 幻灯片
	public static String getSlideShowUrl() {
		StringBuilder sb = new StringBuilder();
		String _url = APABI_DEFAULT_BASE_URL;
		sb.append(_url);
		sb.append("r2kFile/info/pub/samplelib/Android-Phone/1192/article.html");
		return sb.toString();
	}

	// 图书
	public static String getBookUrl() {
		StringBuilder sb = new StringBuilder();
		String _url = APABI_DEFAULT_BASE_URL;
		sb.append(_url);
		sb.append("r2k/wx/b/cl/samplelib");
		return sb.toString();
	}

	// 报纸
	public static String getPaperUrl() {
		StringBuilder sb = new StringBuilder();
		String _url = APABI_DEFAULT_BASE_URL;
		sb.append(_url);
		sb.append("r2k/wx/p/pl/samplelib");
		return sb.toString();
	}
	
	// 二维码短链接查询：返回JSON，longUrl为报纸的完整地址
	public static String getCheckPaperUrl(String shortUrl) {
		StringBuilder sb = new StringBuilder();
		String _url = APABI_DEFAULT_BASE_URL;
		sb.append(_url);
		sb.append("r2k/api/shorturl?url=");
		try {
			// UTF-8 is a charset every Java platform must support, so the catch is not expected to
			// run; if it did, the URL would end at "url=" with no value. For example, "a b/c" is
			// appended as "a+b%2Fc".
			sb.append(URLEncoder.encode(shortUrl, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**检查单位是否已经存在*/
	public static String getCheckOrgId(){
		StringBuilder sb = new StringBuilder();
		String _url = APABI_DEFAULT_BASE_URL;
		sb.append(_url);
		// The query ends at its = sign, so the caller must append the encoded name prefix to
		// complete the search.
		sb.append("r2k/api/org/suggest?name_startsWith=");
		return sb.toString();
	}

}
