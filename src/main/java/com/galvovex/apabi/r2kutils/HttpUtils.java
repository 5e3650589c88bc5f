/*
 * Wraps the app's HTTP calls: most methods build a DefaultHttpClient for each call with the shared
 * timeouts and a fixed user agent, send a GET, POST or DELETE-with-body, and reduce the response
 * to a stream, string, bitmap, length or success flag. Success means status 200, or 206 for the
 * range methods; other statuses and caught exceptions give null, 0 or false. Streams taken from
 * open responses stay tied to their connection, so the caller reads and closes them. posData alone
 * uses HttpURLConnection, to send a PUT. The static fields serve both as mutable settings and as
 * keys into a header map supplied by the caller.
 */
package com.galvovex.apabi.r2kutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;

public class HttpUtils {

	/**
	 * Connection timeout in milliseconds (90 s). It is public and non-final, so an assignment
	 * changes every later HttpClient request made here; posData never applies it.
	 */
	public static int CONNECTION_TIMEOUT = 90 * 1000;

	/**
	 * Socket read timeout, also 90 s, applied together with CONNECTION_TIMEOUT.
	 */
	public static int SO_TIMEOUT = 90 * 1000;// socket连接超时

	public static String DEVICE_ANDROID_PHONE = "Android-Phone";// 默认Phone

	public static String DEVICE_ANDROID_PAD = "Android-Pad";

	/**
	 * Key under which callers of getDatasGet(HashMap) put the request URL.
	 */
	public static String URL = "URL";// 下载的URL

	/**
	 * Key under which getDatasGet(HashMap) writes back the response's Last-Modified value, for a
	 * later getModifyTime check.
	 */
	public static String LAST_MODIFIED_TIME = "LastModifiedTime";// 服务器最后修改时间

	/**
	 * HTTP GET方式，默认只下载,可获取inputstream
	 */
	public static InputStream getDatasGet(String url) throws IOException {
		// Returns the live body stream only for status 200; any other status gives null. On an
		// exception the request is aborted to free its connection and null is returned, so the
		// declared IOException never escapes from here.
		InputStream dataStream = null;
		HttpGet httpRequest = new HttpGet(url);
		try {
			HttpClient httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
			httpclient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, SO_TIMEOUT);
			httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT,
					getUserAgent());
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity httpEntity = httpResponse.getEntity();
				dataStream = httpEntity.getContent();
			}
		} catch (Exception e) {
			abortRequest(httpRequest);
			e.printStackTrace();
		}
		return dataStream;
	}

	/**
	 * HTTP GET方式，默认只下载,可获取inputstream
	 */
	public static InputStream getDatasGet(HashMap<String, String> headerMap)
			throws IOException {
		InputStream dataStream = null;
		// If the URL key is missing, this yields null, and the HttpGet constructor then throws
		// straight to the caller because it sits outside the try.
		String url = headerMap.get(URL);
		HttpGet httpRequest = new HttpGet(url);
		try {
			HttpClient httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
			httpclient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, SO_TIMEOUT);
			httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT,
					getUserAgent());
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			// The Last-Modified header is recorded before the status check, so headerMap is
			// updated even when no body stream is returned.
			Header header = httpResponse.getFirstHeader("Last-Modified");
			if (header != null) {
				String value = header.getValue();
				if (value != null) {
					headerMap.put(LAST_MODIFIED_TIME, value);
				}
			}
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity httpEntity = httpResponse.getEntity();
				dataStream = httpEntity.getContent();
			}
		} catch (Exception e) {
			abortRequest(httpRequest);
			e.printStackTrace();
		}
		return dataStream;
	}

	/**
	 * HTTP 判断文件是否更改
	 */
	public static boolean getModifyTime(String url, String modifyTime)
			throws IOException {
		// Conditional GET: the server replies 200 when the resource changed after modifyTime and
		// normally 304 when it did not, so only 200 counts as modified. Errors also report false.
		boolean isModify = false;
		HttpGet httpRequest = new HttpGet(url);
		try {
			HttpClient httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
			httpclient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, SO_TIMEOUT);
			httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT,
					getUserAgent());
			httpRequest.addHeader("If-Modified-Since", modifyTime);
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				isModify = true;
			}
		} catch (Exception e) {
			abortRequest(httpRequest);
			e.printStackTrace();
		}
		return isModify;
	}

	private static void abortRequest(HttpGet request) {
		// Aborting a GET that failed part way releases its connection; a null request is ignored.
		if (request != null) {
			request.abort();
		}
	}

	/**
	 * HTTP GET方式，下载xml文件,可获取inputstream
	 */
	public static InputStream getXMLDatasGet(String url) throws IOException {
		// Same flow as getDatasGet(String), plus a browser-style Accept header that prefers HTML
		// and XML. Exceptions are printed and null is returned.
		InputStream dataStream = null;
		HttpGet httpRequest = new HttpGet(url);
		httpRequest.setHeader("Accept",
				"text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
		try {
			HttpClient httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
			httpclient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, SO_TIMEOUT);
			httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT,
					HttpUtils.getUserAgent());
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity httpEntity = httpResponse.getEntity();
				dataStream = httpEntity.getContent();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataStream;

	}

	public static Bitmap getDataBitmap(String url, int sampleBitmap) {
		HttpGet httpRequest = null;
		HttpClient httpclient = null;
		try {
			// A null url throws here and lands in the catch, so it returns null just like an empty
			// url.
			if (url.length() > 0) {
				httpRequest = new HttpGet(url);
				httpclient = new DefaultHttpClient();
				httpclient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT,
						CONNECTION_TIMEOUT);
				httpclient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, SO_TIMEOUT);
				httpclient.getParams().setParameter(
						CoreProtocolPNames.USER_AGENT, getUserAgent());
				HttpResponse response = httpclient.execute(httpRequest);
				Bitmap bitmap = null;
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					// Buffering reads the whole body into memory before decoding starts. The
					// decoded Bitmap uses ARGB_8888 pixels.
					BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(
							entity);
					InputStream instream = bufHttpEntity.getContent();
					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
					bitmap = BitmapFactory.decodeStream(instream, null, opt);
					instream.close();
				}
				return bitmap;
			} else {
				return null;
			}
		} catch (Exception e) {
			if (httpRequest != null) {
				httpRequest.abort();
			}
			e.printStackTrace();
		} finally {
			// Shutdown runs on every path, including the normal return, and releases the one-off
			// client's connections.
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}
		return null;
	}

	/**
	 * 获取user agent，用于区分请求来源。
	 * 
	 * @return 目前始终返回移动设备（Phone）的标识。
	 */
	public static String getUserAgent() {
		// Always returns the phone identifier, whatever device the code runs on.
		return DEVICE_ANDROID_PHONE;
	}

	public static String getJsonString(String strUrl) {
		// Reads the entire 200 response body into a String; any other status or an exception
		// leaves null.
		String jsonString = null;
		HttpGet httpRequest = new HttpGet(strUrl);
		httpRequest.setHeader("Accept",
				"text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
		try {
			HttpClient httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
			httpclient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, SO_TIMEOUT);
			httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT,
					HttpUtils.getUserAgent());
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity httpEntity = httpResponse.getEntity();
				jsonString = EntityUtils.toString(httpEntity);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonString;

	}

	/**
	 * HTTP GET方式，返回Content-Length头给出的文件长度，失败时返回0.
	 */
	public static long getFileLength(String url) {
		// Sends a full GET without a user agent and uses only the Content-Length header, never the
		// body.
		long ContentLength = 0;
		HttpGet httpRequest = new HttpGet(url);
		try {
			HttpClient httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
			httpclient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, SO_TIMEOUT);
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// A missing header throws NullPointerException, and a length above
				// Integer.MAX_VALUE makes parseInt fail. Both are caught and give 0, like any
				// other failure.
				Header header = httpResponse.getFirstHeader("Content-Length");
				ContentLength = Integer.parseInt(header.getValue());
			}
		} catch (Exception e) {
			abortRequest(httpRequest);
			e.printStackTrace();
		}
		return ContentLength;
	}

	/**
	 * HTTP GET方式,分段下载
	 */
	public static InputStream getDataRange(String url, long startpos, long endpos) {
		InputStream dataStream = null;
		HttpGet httpGet = new HttpGet(url);
		HttpClient httpclient = new DefaultHttpClient();
		try {
			httpclient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
			httpclient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, SO_TIMEOUT);
			// The Range end is inclusive: startpos 0 and endpos 1023 send "bytes=0-1023", which
			// asks for the first 1024 bytes.
			String posrangestart = String.valueOf(startpos);
			String posrangeend = String.valueOf(endpos);
			// 指定下载请求的获取范围
			httpGet.addHeader("Range", "bytes=" + posrangestart + "-"
					+ posrangeend);
			HttpResponse httpResponse = httpclient.execute(httpGet);
			// Only 206 Partial Content is accepted; a server that ignores Range and answers 200
			// yields null.
			if (httpResponse.getStatusLine().getStatusCode() == 206) {
				HttpEntity httpEntity = httpResponse.getEntity();
				dataStream = httpEntity.getContent();
			}
		} catch (Exception e) {
			abortRequest(httpGet);
			e.printStackTrace();
		}
		return dataStream;
	}

	/**
	 * HTTP GET方式,分段下载
	 */
	public static HttpResponse getDataRange2(String url, long startpos,
			long endpos) throws ClientProtocolException, IOException {
		// Unlike getDataRange, exceptions propagate to the caller, and the whole 206 response is
		// returned so the caller can read headers such as Content-Range and consume the entity.
		// Any other status gives null.
		HttpGet httpGet = new HttpGet(url);
		HttpClient httpclient = new DefaultHttpClient();

		httpclient.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
		httpclient.getParams()
				.setParameter(CoreConnectionPNames.SO_TIMEOUT, SO_TIMEOUT);
		String posrangestart = String.valueOf(startpos);
		String posrangeend = String.valueOf(endpos);
		// 指定下载请求的获取范围
		httpGet.addHeader("Range", "bytes=" + posrangestart + "-" + posrangeend);
		HttpResponse httpResponse = httpclient.execute(httpGet);
		if (httpResponse.getStatusLine().getStatusCode() == 206) {
			return httpResponse;
		}
		return null;
	}

	/**
	 * HTTP POST方式
	 */
	public static InputStream postDatasGet(String url,
			HashMap<String, String> params) throws IOException {
		// The params become a UTF-8 form body in the HashMap's iteration order. A null map throws
		// inside the try, so the request is aborted and null is returned.
		InputStream dataStream = null;
		HttpPost httpRequest = new HttpPost(url);
		try {
			HttpClient httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
			httpclient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, SO_TIMEOUT);
			httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT,
					getUserAgent());
			// 封装参数
			List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			Set<String> set = params.keySet();
			for (String key : set) {
				paramsList.add(new BasicNameValuePair(key, params.get(key)));
			}
			httpRequest
					.setEntity(new UrlEncodedFormEntity(paramsList, "UTF-8"));
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity httpEntity = httpResponse.getEntity();
				dataStream = httpEntity.getContent();
			}
		} catch (Exception e) {
			abortRequest(httpRequest);
			e.printStackTrace();
		}
		return dataStream;
	}

	/**
	 * HTTP PUT方式
	 */
	public static boolean posData(String urlPath, String content,
			HashMap<String, String> headerValues) {

		try {
			// Sends a PUT despite the method's name. It returns true only when the status is 200
			// and the input stream opens; any exception, including one from a null headerValues,
			// yields false.
			URL url = new URL(urlPath);

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			conn.setRequestProperty("Content-Type",
					"text/xml; charset=UTF-8");
			conn.setDoOutput(true);// 使用 URL 连接进行输出
			conn.setDoInput(true);// 使用 URL 连接进行输入
			conn.setUseCaches(false);// 忽略缓存
			conn.setRequestProperty("User-Agent", getUserAgent());

			// Caller headers are set after the defaults, and setRequestProperty replaces values by
			// key, so a caller's Content-Type or User-Agent takes precedence.
			Iterator<Map.Entry<String, String>> iter = headerValues.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				conn.setRequestProperty(entry.getKey(), entry.getValue());
			}

			// The method must be set before getOutputStream opens the connection; with setDoOutput
			// alone, the default GET would be switched to POST.
			conn.setRequestMethod("PUT");// 设置请求方式
			conn.setInstanceFollowRedirects(true);// 是否自动执行 HTTP 重定向
			conn.setUseCaches(false);// 忽略缓存

			// 得到输出流
			OutputStream outputStream = conn.getOutputStream();
			PrintWriter printWriter = new PrintWriter(outputStream);
			printWriter.write(content);
			printWriter.flush();
			
			// Reading the response code completes the upload and waits for the status line.
			int respCode =conn.getResponseCode();
			if (respCode != 200) {
				outputStream.close();
				conn.disconnect();
				return false;
			}

			InputStream ins = conn.getInputStream();
			if (ins == null) {
				return false;
			}
			ins.close();

			if (outputStream != null) {
				outputStream.close();
			}
			
			conn.disconnect();

			return true;

		} catch (Exception ee) {
			ee.printStackTrace();
		}
		return false;

	}

	/**
	 * POST overload of abortRequest, called from the catch block in postDatasGet.
	 */
	private static void abortRequest(HttpPost request) {
		if (request != null) {
			request.abort();
		}
	}

	/**
	 * HTTP DELETE方式（带请求体）
	 */
	public static boolean deleteData(String contentUrl, String deviceInfo,
			HashMap<String, String> headerValues) {
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpDeleteWithBody httpdelete = new HttpDeleteWithBody(contentUrl);

			httpclient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
			httpclient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, SO_TIMEOUT);
			httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT,
					getUserAgent());
			// Content-Type is set before the loop, and addHeader appends, so a Content-Type
			// supplied by the caller adds a second header instead of replacing this one.
			httpdelete.setHeader("Content-Type", "text/xml; charset=UTF-8");
			Set<String> set = headerValues.keySet();
			for (String key : set) {
				httpdelete.addHeader(key, headerValues.get(key));
			}
			// deviceInfo is sent as a UTF-8 request body. Only status 200 returns true, after the
			// body stream is closed and the client is shut down.
			httpdelete.setEntity(new StringEntity(deviceInfo, "UTF-8"));
			HttpResponse httpResponse = httpclient.execute(httpdelete);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity httpEntity = httpResponse.getEntity();
				InputStream dataStream = httpEntity.getContent();
				dataStream.close();
				httpclient.getConnectionManager().shutdown();
				return true;
			}
			// A non-200 response still releases the client before the method falls through to
			// false.
			httpclient.getConnectionManager().shutdown();
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		return false;
	}

}
