/*
 * Collects image addresses from an HTML page. The stream is read completely into memory, closed,
 * and decoded as UTF-8, and the quoted src value of each img tag is added in document order.
 */
package com.galvovex.apabi.r2kphone.parser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 首页轮播图片网址解析：取出页面中每个img标签的src地址
 */
public class ImageUrlParser {
	private static final Pattern IMG_SRC = Pattern.compile(
			"<img\\b[^>]*?\\bsrc\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);

	/**
	 * 返回图片网址列表，没有数据时返回null
	 */
	public static List<String> parser(InputStream is) throws IOException {
		if (is == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buff = new byte[1024];
		int len;
		try {
			while ((len = is.read(buff)) > 0) {
				out.write(buff, 0, len);
			}
		} finally {
			is.close();
		}
		// A page with no img tags gives an empty list; null comes only from a null stream.
		List<String> urls = new ArrayList<String>();
		Matcher m = IMG_SRC.matcher(out.toString("UTF-8"));
		while (m.find()) {
			// For example, <IMG alt='x' src="a.jpg?w=1&amp;h=2"> yields a.jpg?w=1&h=2, and the tag
			// match ignores case.
			urls.add(m.group(1).replace("&amp;", "&"));
		}
		return urls;
	}
}
