/*
 * Wraps the app's HTTP calls: one method posts an XML body over HttpURLConnection and hands the
 * reply to XmlParser, and the others use Apache HttpClient to fetch streams or a decoded Bitmap.
 * Each HttpClient request builds a fresh DefaultHttpClient with the shared timeouts and a
 * User-Agent, then returns the entity stream only on status 200, else null. Some calls also copy
 * response headers (session cookie, Last-Modified) into the R2KCKConnecterInfo singleton.
 * writeData builds the XML body that PostData expects.
 */
package com.galvovex.apabi.r2kphone.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Xml;

import com.galvovex.apabi.r2kClient.device.R2KCKConnecterInfo;
import com.galvovex.apabi.r2kphone.parser.XmlParser;
import com.galvovex.apabi.r2kutils.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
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
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;
import org.xmlpull.v1.XmlSerializer;

public class HttpUtils {

	/**
	 * Timeouts in milliseconds, passed to HttpClient params. They are public and mutable and are
	 * read at each request, so a change affects only later calls.
	 */
	public static int CONNECTION_TIMEOUT = 30000;
	public static int SO_TIMEOUT = 50000;
	/**
	 * Sent as the User-Agent by every request that calls getUserAgent().
	 */
	public static String DEVICE_ANDROID_PHONE = "Android-Phone";

	/**
	 * POST请求服务器，然后解析服务器返回的xml文档
	 * 
	 * @param contentUrl
	 * @param datas
	 * @param handler
	 * @return
	 */
	public static boolean PostData(String contentUrl,
			String datas,Handler handler) {
		HttpURLConnection httpConn = null;
		InputStream inputStream = null;
		try {
			URL url = new URL(contentUrl);
			httpConn = (HttpURLConnection) url.openConnection();
			httpConn.setRequestProperty("Content-Type",
					"text/xml; charset=UTF-8");
			httpConn.setDoOutput(true);
			httpConn.setDoInput(true);
			httpConn.setUseCaches(false);

			// 添加Http Header
			HashMap<String, String> headers = R2KCKConnecterInfo.getInstance()
					.createHeaders();
			// Headers from the connector singleton are applied after Content-Type, so a header of
			// the same name from the singleton replaces it, because setRequestProperty overwrites.
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				httpConn.setRequestProperty(entry.getKey(), entry.getValue());
			}

			httpConn.setRequestMethod("GET");
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setUseCaches(false);

			// The body must be written and flushed before getResponseCode, which is the call that
			// sends the request and waits for the reply.
			OutputStream outgoingStream = httpConn.getOutputStream();
			PrintWriter writerToWeb = new PrintWriter(outgoingStream);
			writerToWeb.write(datas);
			writerToWeb.flush();

			int responseCode = httpConn.getResponseCode();
			// On any non-200 status the body is not read and the method reports failure.
			if (responseCode != HttpURLConnection.HTTP_OK) {
				outgoingStream.close();
				return false;
			}
			inputStream = httpConn.getInputStream();
			if (inputStream != null) {
				// The parser consumes the stream and reports through the handler, so true means
				// only that parsing returned without throwing.
				XmlParser.parserSuggest(inputStream,handler);
				outgoingStream.close();
				httpConn.disconnect();
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return false;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return false;
		} finally {
			// This runs on every return path, including the early false returns: it closes the
			// input quietly and disconnects.
			FileUtil.closeQuietly(inputStream);
			if (httpConn != null) {
				httpConn.disconnect();
			}
		}

	}

	/**
	 * Returns the live response stream on 200, or null on another status or on any failure inside
	 * the try, which is printed and aborts the request. The caller reads and closes the stream.
	 */
	public static InputStream getDatasGet(String httpUrl) throws IOException {
		InputStream content = null;
		HttpGet httpRequest = new HttpGet(httpUrl); // HTTP Get请求
		try {
			// A new client is built per call, so connections are not shared between calls.
			HttpClient httpclient = new DefaultHttpClient(); // 创建HttpClient对象
			httpRequest.setHeader("Accept",
					"text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
			httpclient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
			httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
					SO_TIMEOUT);
			httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT,
					getUserAgent());
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// 取得返回的数据
				content = httpResponse.getEntity().getContent();
			}

		} catch (Exception e) {
			abortRequest(httpRequest);
			e.printStackTrace();
		}
		return content;
	}

	/**
	 * Same as the one-argument form, but first captures the session id from the first Set-Cookie
	 * header.
	 */
	public static InputStream getDatasGet(String httpUrl, String username,
			String password) throws IOException {
		InputStream content = null;
		HttpGet httpRequest = new HttpGet(httpUrl); // HTTP Get请求
		try {
			HttpClient httpclient = new DefaultHttpClient(); // 创建HttpClient对象
			httpclient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
			httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
					SO_TIMEOUT);
			httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT,
					getUserAgent());
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			// The cookie is read before the status check, so a session id is stored even when the
			// status is not 200.
			Header jsessionid = httpResponse.getFirstHeader("Set-Cookie"); // 取出cookie里的jsessionId
			if (jsessionid != null) {
				String str = jsessionid.getValue();
				// For example, "JSESSIONID=abc; Path=/" splits into "JSESSIONID=abc" and "
				// Path=/". Only the first matches case-insensitively, and the text after its first
				// "=" gives "abc".
				String[] cookieStr = str.split(";");
				String jsessionStr = null;
				if (cookieStr != null) {
					for (String cookie : cookieStr) {
						if (cookie.toLowerCase().contains("jsessionid")) {
							if (cookie != null) {
								// A matching segment with no "=" throws here, and the outer catch
								// turns that into a null return.
								cookie = cookie.split("=")[1];
								jsessionStr = cookie;
							}
						}
					}
				}
				// If several segments match, the last one wins. An empty value leaves the stored
				// session unchanged.
				if (jsessionStr != null && jsessionStr.length() != 0) {
					R2KCKConnecterInfo.getInstance().setJsession(jsessionStr);
				}
			}
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// 取得返回的数据
				content = httpResponse.getEntity().getContent();
			}

		} catch (Exception e) {
			abortRequest(httpRequest);
			e.printStackTrace();
		}
		return content;
	}

	/**
	 * The abort overloads release the request's connection after a failure. Null is ignored.
	 */
	private static void abortRequest(HttpGet httpRequest) {
		if (httpRequest != null) {
			httpRequest.abort();
		}
	}

	private static void abortRequest(HttpPost httpRequest) {
		if (httpRequest != null) {
			httpRequest.abort();
		}
	}

	/**
	 * POSTs params as a UTF-8 form and returns the stream on 200, else null. Unlike the GET
	 * methods, its User-Agent comes from DeviceUtil.getDeviceType().
	 */
	public static InputStream postDatasGet(String httpUrl,
			HashMap<String, String> params) throws IOException {
		InputStream content = null;
		HttpPost httpRequest = new HttpPost(httpUrl); // HTTP Post请求
		try {
			HttpClient httpclient = new DefaultHttpClient(); // 创建HttpClient对象
			httpclient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
			httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
					SO_TIMEOUT);
			httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT,
					DeviceUtil.getDeviceType());
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			// Field order follows HashMap iteration, which is unspecified. A null map throws
			// inside the try and yields null.
			Set<String> keySet = params.keySet();
			for (String key : keySet) {
				nvps.add(new BasicNameValuePair(key, params.get(key)));
			}
			// Keys and values are URL-encoded, so {"a":"b c"} becomes the body a=b+c.
			httpRequest.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// 取得返回的数据
				content = httpResponse.getEntity().getContent();
			}
			// The normal path returns here. The final return is reached only after an exception.
			return content;

		} catch (Exception e) {
			abortRequest(httpRequest);
			e.printStackTrace();
		}
		return content;
	}

	/**
	 * Same as the one-argument getDatasGet, but a failure is only printed and the request is not
	 * aborted.
	 */
	public static InputStream getXMLDatasGet(String httpUrl) throws IOException {
		InputStream content = null;
		HttpGet httpRequest = new HttpGet(httpUrl); // HTTP Get请求
		httpRequest.setHeader("Accept",
				"text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
		try {
			HttpClient httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
			httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
					SO_TIMEOUT);
			httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT,
					getUserAgent());
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {

				content = httpResponse.getEntity().getContent();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content;
	}

	public static InputStream getMenuDatasGet(String httpUrl,
			HashMap<String, String> headers) throws IOException {
		InputStream content = null;
		HttpGet httpRequest = new HttpGet(httpUrl); // HTTP Get请求
		// Headers are added outside the try, so a null map throws to the caller. addHeader
		// appends, so it keeps any header of the same name rather than replacing it.
		for (Map.Entry<String, String> entry : headers.entrySet()) {
			httpRequest.addHeader(entry.getKey(), entry.getValue());
		}
		try {
			HttpClient httpclient = new DefaultHttpClient(); // 创建HttpClient对象
			httpclient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
			httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
					SO_TIMEOUT);
			httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT,
					getUserAgent());
			HttpResponse httpResponse = httpclient.execute(httpRequest);

			// Last-Modified is stored in the singleton before the status check, whatever the
			// status. An empty value is skipped.
			Header lastModifiedDate = httpResponse.getFirstHeader("Last-Modified"); // 取出Last-Modified
			if (lastModifiedDate != null) {
				String date = lastModifiedDate.getValue();
				if (date != null && date.length() != 0) {
					R2KCKConnecterInfo.getInstance().setModifyDate(date);
				}
			}

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// 取得返回的数据
				content = httpResponse.getEntity().getContent();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content;
	}

	/**
	 * Serializes map into <R2k><Suggest><key>value</key>…</Suggest></R2k> after a UTF-8
	 * declaration. For example, {"title":"x"} gives
	 * <R2k><Suggest><title>x</title></Suggest></R2k>.
	 */
	public static String writeData(Map<String, String> map) {
		XmlSerializer out = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			out.setOutput(writer);
			// The second argument marks the document standalone in the XML declaration.
			out.startDocument("UTF-8", true);
			out.startTag("", "R2k");
			out.startTag("", "Suggest");
			for (Map.Entry<String, String> entry : map.entrySet()) {
				// Map keys become element names verbatim, so each key must be a legal XML name.
				out.startTag("", entry.getKey());
				out.text(entry.getValue());
				out.endTag("", entry.getKey());
			}
			out.endTag("", "Suggest");
			out.endTag("", "R2k");
			out.endDocument();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// On an exception, whatever was serialized before the failure is returned.
		return writer.toString();
	}

	/**
	 * Downloads an image and decodes it scaled down by inSampleSize. It returns null for an empty
	 * URL, a non-200 status or any failure. A null URL throws at length(), which the catch turns
	 * into null.
	 */
	public static Bitmap getDataBitmap(String coverUrl, int inSampleSize) {
		HttpClient httpclient = null;
		HttpGet httpRequest = null;
		try {
			if (coverUrl.length() <= 0) {
				return null;
			}
			httpRequest = new HttpGet(coverUrl);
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
				// The whole body is buffered in memory before decoding.
				BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(
						entity);
				InputStream instream = bufHttpEntity.getContent();
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
				// inSampleSize 2 decodes at half width and half height, a quarter of the pixels.
				// Values of 1 or less decode at full size.
				opt.inSampleSize = inSampleSize;
				bitmap = BitmapFactory.decodeStream(instream, null,
						opt);
				instream.close();
			}
			return bitmap;
		} catch (Exception e) {
			if (httpRequest != null) {
				httpRequest.abort();
			}
			e.printStackTrace();
		} finally {
			// The finally block runs after the return statement above, so the bitmap is already
			// decoded when the client's connections are shut down.
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}

		return null;
	}

	public static String getUserAgent() {
		return DEVICE_ANDROID_PHONE;
	}

}
