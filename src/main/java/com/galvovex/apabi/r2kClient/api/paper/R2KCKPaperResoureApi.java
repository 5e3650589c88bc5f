/*
 * Wraps the newspaper REST endpoints of the device server. Each fetch method builds a URL from
 * R2KCKConnecterInfo's normalised server address and sends a GET with the cookie headers from
 * createHeaders. It then hands the XML text to the matching parser and returns that parser's
 * public field or getter result. An IOException is printed and swallowed, and the empty response
 * string is still passed to the parser, so a failure shows up only through what the parser yields.
 * The subscription method instead posts or deletes an XML body through HttpUtils and returns that
 * call's boolean.
 */
package com.galvovex.apabi.r2kClient.api.paper;

import com.galvovex.apabi.r2kClient.device.R2KCKConnecterInfo;
import com.galvovex.apabi.r2kClient.device.utils.R2KCKDeviceHttpUtil;
import com.galvovex.apabi.r2kClient.model.paper.R2KCKArticle;
import com.galvovex.apabi.r2kClient.model.paper.R2KCKPage;
import com.galvovex.apabi.r2kClient.model.paper.R2KCKPaper;
import com.galvovex.apabi.r2kClient.model.paper.R2KCKPaperPage;
import com.galvovex.apabi.r2kClient.utils.paper.R2KCKArticlesInPageResponseParser;
import com.galvovex.apabi.r2kClient.utils.paper.R2KCKPaperInPagesResponseParser;
import com.galvovex.apabi.r2kClient.utils.paper.R2KCKPaperInPeriodsResponseParser;
import com.galvovex.apabi.r2kClient.utils.paper.R2KCKPaperInViewResponseParser;
import com.galvovex.apabi.r2kClient.utils.paper.R2KCKPaperSubjectsParser;
import com.galvovex.apabi.r2kClient.utils.paper.R2KCKPaperSubscribeXMLWriter;
import com.galvovex.apabi.r2kutils.HttpUtils;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

/**
 * @Description 报纸相关接口
 * @Class R2KCKPaperResoureApi
 */
public class R2KCKPaperResoureApi {

	/**
	 * @Description 获取所有可看的报纸
	 * @param query
	 * @return 报纸信息
	 */
	public static Vector<Object> getPaperInfo(String... query) {
		String requestUrl = "";
		Vector<Object> papersVec = null;
		int len = query.length;
		// The base URL already carries ?hasCebx=1, so each extra query fragment is appended
		// verbatim and needs its own leading &; for example, passing "&from=1" gives
		// <server>/r2k/api/paper?hasCebx=1&from=1.
		requestUrl = R2KCKConnecterInfo.getInstance().getServerIp()
				+ "/r2k/api/paper?hasCebx=1";
		for (int i = 0; i < len; i++) {
			requestUrl += query[i];
		}
		String result = "";
		try {
			result = R2KCKDeviceHttpUtil.getDatasXMLStr(requestUrl,
					R2KCKConnecterInfo.getInstance().createHeaders());
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The parser runs even when the request failed, and its papersVec field is returned as is,
		// with no null check.
		R2KCKPaperInViewResponseParser parser = new R2KCKPaperInViewResponseParser();
		parser.parse(result);
		papersVec = parser.papersVec;
		return papersVec;
	}
	/**
	 * @Description 获取所有已订阅的报纸
	 * @param query
	 * @return 报纸信息
	 */
	public static Vector<Object> getsubscribePaperInfo(String... query) {
		String requestUrl = "";
		Vector<Object> papersVec = null;
		int len = query.length;

		// Unlike getPaperInfo, this base URL has no query string, so the first appended fragment
		// has to begin with ? and later ones with &.
		requestUrl = R2KCKConnecterInfo.getInstance().getServerIp()
				+ "/r2k/api/subscribe/paper";
		for (int i = 0; i < len; i++) {
			requestUrl += query[i];
		}
		String result = "";
		try {
			result = R2KCKDeviceHttpUtil.getDatasXMLStr(requestUrl,
					R2KCKConnecterInfo.getInstance().createHeaders());
		} catch (IOException e) {
			e.printStackTrace();
		}
		R2KCKPaperInViewResponseParser parser = new R2KCKPaperInViewResponseParser();
		parser.parse(result);
		papersVec = parser.papersVec;
		return papersVec;
	}
	/**
	 * @Description 订阅/取消订阅报纸
	 * @param action设置0为订阅报纸，1为取消订阅
	 * @param paperID
	 * @return
	 */
	public static boolean subscribePaperByAction(int action,String paperID) {
		String requestUrl = "";
		requestUrl = R2KCKConnecterInfo.getInstance().getServerIp()
				+ "/r2k/api/subscribe/paper";
		// Subscribe and unsubscribe send the same XML body naming the paper; only the HTTP method
		// differs.
		String xmlData = R2KCKPaperSubscribeXMLWriter.createXML(paperID);
		boolean res = false;
		// Action 0 sends a POST and action 1 a DELETE to the same URL; any other value sends
		// nothing and returns false.
		if(action==0){
			res = HttpUtils.posData(requestUrl, xmlData,
					R2KCKConnecterInfo.getInstance().createHeaders());
		}else if(action==1){
			res = HttpUtils.deleteData(requestUrl, xmlData,
					R2KCKConnecterInfo.getInstance().createHeaders());
		}
		return res;
		
	}

	/**
	 * @Description 获取对应分类的报纸
	 * @param subject
	 *            分类类型
	 * @return 报纸信息
	 */
	public static Vector<Object> getPaperInfoBySubject(String subject) {
		String requestUrl = "";
		Vector<Object> papersVec = null;

		// The subject code is inserted exactly as given, with no URL encoding.
		requestUrl = R2KCKConnecterInfo.getInstance().getServerIp()
				+ "/r2k/api/paper?subjectCode=" + subject + "&"
				+ "hasCebx=1";
		String result = "";
		try {
			result = R2KCKDeviceHttpUtil.getDatasXMLStr(requestUrl,
					R2KCKConnecterInfo.getInstance().createHeaders());
		} catch (IOException e) {
			e.printStackTrace();
		}
		R2KCKPaperInViewResponseParser parser = new R2KCKPaperInViewResponseParser();
		parser.parse(result);
		papersVec = parser.papersVec;
		return papersVec;
	}

	/**
	 * @Description 获取所有报纸的类别（如时政、法制等）
	 * @return 获取所有报纸的类别
	 */
	public static Vector<Object> getPaperSubjects() {
		String requestUrl = "";
		Vector<Object> papersVec = null;

		requestUrl = R2KCKConnecterInfo.getInstance().getServerIp()
				+ "/r2k/api/subjectCode";
		String result = "";
		try {
			result = R2KCKDeviceHttpUtil.getDatasXMLStr(requestUrl,
					R2KCKConnecterInfo.getInstance().createHeaders());
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Subjects come back through a different parser, but the result is still read from a field
		// named papersVec.
		R2KCKPaperSubjectsParser parser = new R2KCKPaperSubjectsParser();
		parser.parse(result);
		papersVec = parser.papersVec;
		return papersVec;
	}

	/**
	 * @Description 获取包含关键字的报纸
	 * @param query
	 *            关键字
	 * @return 报纸信息
	 */
	public static Vector<Object> getPaperInfoByKey(String query) {
		String requestUrl = "";
		Vector<Object> papersVec = null;

		// The keyword is inserted unencoded, and the result window is fixed to items 1 through
		// 1000.
		requestUrl = R2KCKConnecterInfo.getInstance().getServerIp()
				+ "/r2k/api/paper?q=" + query + "&from=1&to=1000&hasCebx=1";
		String result = "";
		try {
			result = R2KCKDeviceHttpUtil.getDatasXMLStr(requestUrl,
					R2KCKConnecterInfo.getInstance().createHeaders());
		} catch (IOException e) {
			e.printStackTrace();
		}
		R2KCKPaperInViewResponseParser parser = new R2KCKPaperInViewResponseParser();
		parser.parse(result);
		papersVec = parser.papersVec;
		return papersVec;
	}

	/**
	 * @Description 获取报纸的版面信息
	 * @param url对应接口URL
	 * @return 版面信息
	 */
	public static List<R2KCKPage> getItemsInfo(String url) {
		String result = "";
		try {
			// The caller supplies the complete URL, so no server address is prepended here.
			result = R2KCKDeviceHttpUtil.getDatasXMLStr(url,
					R2KCKConnecterInfo.getInstance().createHeaders());
		} catch (IOException e) {
			e.printStackTrace();
		}
		R2KCKPaperInPagesResponseParser parser = new R2KCKPaperInPagesResponseParser();
		parser.parse(result);
		// If no paper was parsed, including after a failed request, this returns null rather than
		// an empty list.
		if (parser.paper == null) {
			return null;
		}
		return parser.paper.pages;

	}

	/**
	 * @Description 获取历史期刊信息
	 * @param paperID报纸ID
	 * @param startDate历史起始时间
	 * @param endDate
	 *            历史结尾时间
	 * @return 报纸信息
	 */
	public static R2KCKPaper getPeriods(String paperID, String startDate,
			String endDate) {
		String requestUrl = "";
		// The paper id becomes a path segment, and both dates are passed through in whatever
		// format the caller uses.
		requestUrl = R2KCKConnecterInfo.getInstance().getServerIp()
				+ "/r2k/api/paper/" + paperID + "?startdate=" + startDate
				+ "&enddate=" + endDate + "&hasCebx=1";
		String result = "";
		try {
			result = R2KCKDeviceHttpUtil.getDatasXMLStr(requestUrl,
					R2KCKConnecterInfo.getInstance().createHeaders());
		} catch (IOException e) {
			e.printStackTrace();
		}
		R2KCKPaperInPeriodsResponseParser parser = new R2KCKPaperInPeriodsResponseParser();
		parser.parse(result);
		return parser.getPaper();
	}

	/**
	 * @Description 获取期刊URL
	 * @param periodID
	 * @return 期刊URL
	 */
	public static String getPeriodURL(String periodID) {
		String requestUrl = "";
		// This only builds the URL and makes no request, which lets getPeriodPaper reuse it.
		requestUrl = R2KCKConnecterInfo.getInstance().getServerIp()
				+ "/r2k/api/period/" + periodID;

		return requestUrl;

	}

	/**
	 * @Description 获取指定某期报纸信息（含历史）
	 * @param periodID
	 * @return 某期报纸信息
	 */
	public static R2KCKPaper getPeriodPaper(String periodID) {
		String requestUrl = "";
		requestUrl = getPeriodURL(periodID);
		String result = "";
		try {
			result = R2KCKDeviceHttpUtil.getDatasXMLStr(requestUrl,
					R2KCKConnecterInfo.getInstance().createHeaders());
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Period responses share the pages parser with getItemsInfo, but here the whole paper is
		// returned, and it may be null.
		R2KCKPaperInPagesResponseParser parser = new R2KCKPaperInPagesResponseParser();
		parser.parse(result);
		return parser.paper;

	}

	/**
	 * @Description 获取版面的文章列表
	 * @param pageID
	 *            版面ID
	 * @return 文章
	 */
	public static R2KCKPaperPage getArticles(String pageID) {
		String requestUrl = "";
		// The page id becomes the last path segment of the URL.
		requestUrl = R2KCKConnecterInfo.getInstance().getServerIp()
				+ "/r2k/api/page/" + pageID;
		String result = "";
		try {
			result = R2KCKDeviceHttpUtil.getDatasXMLStr(requestUrl,
					R2KCKConnecterInfo.getInstance().createHeaders());
		} catch (IOException e) {
			e.printStackTrace();
		}
		R2KCKArticlesInPageResponseParser parser = new R2KCKArticlesInPageResponseParser();
		parser.parse(result);
		return parser.paperPage;
	}

	/**
	 * @Description 获取文章细节
	 * @param articalUrl
	 *            文章URL
	 * @return 文章
	 */
	public static R2KCKArticle getArticleDetail(String articalUrl) {
		String requestUrl = "";
		// As in getItemsInfo, the URL is used as given, without prefixing the server address.
		requestUrl = articalUrl;
		String result = "";
		try {
			result = R2KCKDeviceHttpUtil.getDatasXMLStr(requestUrl,
					R2KCKConnecterInfo.getInstance().createHeaders());
		} catch (IOException e) {
			e.printStackTrace();
		}
		R2KCKArticlesInPageResponseParser parser = new R2KCKArticlesInPageResponseParser();
		// parseArticalDetail, not parse, fills the parser's article field; getArticles uses the
		// same parser class for page article lists.
		parser.parseArticalDetail(result);
		return parser.article;
	}

}
