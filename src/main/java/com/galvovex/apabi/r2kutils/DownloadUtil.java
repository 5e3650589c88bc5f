/*
 * Static helpers that turn network responses into usable objects: an XML DOM from a connection or
 * a stream, a Bitmap from an image URL, and a percent-escaped URL string. The connection overload
 * of getXMLDocument passes its input stream to the stream overload, which parses the stream and
 * always closes it; only after that does the connection overload disconnect. Failures are not
 * thrown: each fetching or parsing method reports them by returning null.
 */
package com.galvovex.apabi.r2kutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;

/**
 * 通用的下载工具类。
 * 
 */
public class DownloadUtil {

	/**
	 * 从InputStream读取数据到Document,在下载文件时使用。
	 * 
	 * @param conn
	 *            HttpURLConnection实例
	 * @return 返回从InputStream读取的XML Document
	 */
	public static Document getXMLDocument(HttpURLConnection conn) {
		// Returns null for a null connection or when getInputStream throws. Once the stream is
		// obtained, disconnect runs even if parsing produced null, because the parser overload
		// reports failure by return value.
		Document doc = null;
		if (conn == null)
			return doc;
		// 如果参数为null，则直接返回null
		try {
			InputStream is = conn.getInputStream();
			doc = DownloadUtil.getXMLDocument(is);
			conn.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * 从InputStream读取数据到Document,在下载文件时使用。
	 * 
	 * @param is
	 *            InputStream实例
	 * @return 返回从InputStream读取的XML Document
	 */
	public static Document getXMLDocument(InputStream is) {
		// Any parse or I/O failure yields null rather than a partial document. Past the null
		// check, the finally block closes the stream on every path, so the caller cannot read from
		// it afterwards.
		Document doc = null;
		if (is == null)
			return doc;
		// 如果参数为null，则直接返回null
		try {
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
					.newInstance();
			// Turning off external general and parameter entities stops the parser from loading
			// resources that the XML names. A parser that rejects these features throws
			// ParserConfigurationException, which is swallowed so parsing still runs with its
			// defaults.
			try {
				// 禁止解析外部实体
				docBuilderFactory.setFeature(
						"http://xml.org/sax/features/external-general-entities", false);
				docBuilderFactory.setFeature(
						"http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				// 解析器不支持这些特性时保持默认设置
			}
			DocumentBuilder docBuilder = docBuilderFactory
					.newDocumentBuilder();
			doc = docBuilder.parse(is);
		} catch (IOException e) {
			doc = null;
		} catch (Exception e) {
			doc = null;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				// 关闭失败时忽略
			}
		}
		return doc;
	}

	/**
	 * 根据URL地址获得指定位图（Android Bitmap）。
	 * 
	 * @param urlpath
	 *            包含位图(JPG，PNG等图片)的URL地址
	 * @return Bitmap，如果URL无效或无法解析，则返回null
	 */
	public static Bitmap getBookImage(String urlpath) {
		try {
			// A null urlpath throws here and is caught below, so both null and empty input return
			// null.
			if (urlpath.length() > 0) {
				URL url = new URL(urlpath);
				HttpGet httpRequest = new HttpGet(url.toURI());
				HttpClient httpclient = new DefaultHttpClient();
				try {
					HttpResponse response = httpclient.execute(httpRequest);
					HttpEntity entity = response.getEntity();
					// BufferedHttpEntity reads the whole body into memory, so the decoder gets a
					// complete stream.
					BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(
							entity);
					InputStream instream = bufHttpEntity.getContent();
					try {
						return BitmapFactory.decodeStream(instream);
					} finally {
						instream.close();
					}
				} finally {
					// Runs even after the decode's return, so the one-off client's connections are
					// released on every path.
					httpclient.getConnectionManager().shutdown();
				}
			} else {
				return null;
			}
		} catch (Exception e) {
			return null;
		}
	}

	// [1] 中文字符的UTF-8编码
	// [2] 空格用%20替换
	public static String normalizeURL(String url) {
		// Works byte by byte on the platform-default encoding (UTF-8 on Android). Non-negative
		// bytes other than space are copied as characters, while spaces and negative (multi-byte)
		// bytes become %xx. For example, "a b" gives "a%20b", and the byte -28 formats as "%e4"
		// because %x renders a Byte as unsigned.
		String formatURL = "";
		byte[] bytes = url.getBytes();
		for (int i = 0; i < bytes.length; i++) {
			// 如果大于等于0，说明是非中文字符，直接添加，否则转换后添加
			if (((bytes[i] >= 0)) && (bytes[i] != ' '))
				formatURL += (char) bytes[i];
			else
				formatURL += String.format("%%%02x", bytes[i]);
		}

		return formatURL;
	}
}
