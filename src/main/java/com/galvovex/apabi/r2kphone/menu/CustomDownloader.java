/*
 * Downloads the menu resource. fileDownload reads the menu URL from the shared R2KCKConnecterInfo
 * instance, requests it with the headers from createHeaders, and passes the stream to
 * FileUtil.saveFileToDir under MenuInfo with the name menu and the type zip. It returns false when
 * no stream comes back or an IOException occurs.
 */
package com.galvovex.apabi.r2kphone.menu;

import com.galvovex.apabi.r2kClient.device.R2KCKConnecterInfo;
import com.galvovex.apabi.r2kphone.utils.DeviceUtil;
import com.galvovex.apabi.r2kutils.FileUtil;
import com.galvovex.apabi.r2kphone.utils.HttpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CustomDownloader implements FileDownloadCenter {
	private List<String> list = new ArrayList<String>();
	private static CustomDownloader downloadCenter = null;

	public void addTask(String url) {
		list.add(url);
	}

	public static CustomDownloader getInstance() {
		if (downloadCenter == null) {
			downloadCenter = new CustomDownloader();
		}
		return downloadCenter;
	}

	public boolean fileDownload() throws Exception {
		InputStream is = null;
		try {
			String url = R2KCKConnecterInfo.getInstance().getMenuurl();
			is = HttpUtils.getMenuDatasGet(url, createHeaders());
			// A null stream is treated like an IOException: the method reports false and nothing
			// is written.
			if (is == null)
				return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		try {
			FileUtil.initFileDir();
			FileUtil.saveFileToDir(is, "MenuInfo", "menu", "zip");
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 为请求创建请求头
	 */
	public HashMap<String, String> createHeaders() {
		HashMap<String, String> headers = new HashMap<String, String>();
		// The cookie carries the org id, the session id and the URL-encoded user name, so a name
		// with spaces or non-ASCII letters still fits in the header.
		headers.put(
				"Cookie",
				"orgid=" + R2KCKConnecterInfo.getInstance().getOrgId()
						+ ";JSESSIONID="
						+ R2KCKConnecterInfo.getInstance().getJsession()
						+ ";userid="
						+ URLEncoder.encode(R2KCKConnecterInfo.getInstance().getName()));

		headers.put("User-Agent", DeviceUtil.getDeviceType());
		// If-Modified-Since takes the stored modify date, which MenuCenter clears when no menu XML
		// is on disk.
		headers.put("If-Modified-Since", R2KCKConnecterInfo.getInstance()
				.getModifyDate());
		return headers;
	}
}
