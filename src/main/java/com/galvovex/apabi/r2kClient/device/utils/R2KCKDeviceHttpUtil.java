/*
 * Sends requests to the device server and returns the replies in three forms: a boolean after the
 * XML reply has been parsed into a Handler, a raw InputStream, or the whole body as a String.
 * writeData builds the XML text that PostData is meant to send. Both GET helpers read the first
 * Set-Cookie header and copy any jsessionid into the R2KCKConnecterInfo singleton. Failures during
 * a request are caught and printed, and show up only in the return value: false, null or an empty
 * string.
 */
package com.galvovex.apabi.r2kClient.device.utils;

import android.os.Handler;
import android.util.Xml;

import com.galvovex.apabi.r2kClient.device.R2KCKConnecterInfo;
import com.galvovex.apabi.r2kClient.device.R2KCKDeviceUtil;
import com.galvovex.apabi.r2kClient.utils.book.R2KCKApabiBookXMLParser;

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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlSerializer;

/**
 * 设备IO数据交换工具类
 */
public class R2KCKDeviceHttpUtil {
	
	/**
	 * Connect timeout in milliseconds (90 seconds), read each time one of the three HttpClient
	 * methods creates its client. PostData does not use it. It is public and mutable, so a change
	 * only affects clients created afterwards.
	 */
	public static int CONNECTION_TIMEOUT = 90000;
	/**
	 * Socket read timeout in milliseconds for the same clients. A read that waits longer than this
	 * fails, and the caller gets null or an empty string.
	 */
	public static int SO_TIMEOUT = 90000;
	/**
	 * User-Agent sent by getDatasGet and getDatasXMLStr. postDatasGet takes its agent from
	 * R2KCKDeviceUtil instead.
	 */
	public static String DEVICE_ANDROID_LARGE = "iPhone";
	  
	/** 提交xml格式的字符串
	 * @param datas
	 * @param totalHandler
	 * @return
	 */
	public static boolean PostData(String contentUrl,String datas,Handler totalHandler){
		HttpURLConnection connection = null;
		try {
			URL url = new URL(contentUrl);
			connection = (HttpURLConnection) url.openConnection();
			
			connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setUseCaches(false);
			
			// These headers are set after Content-Type, and setRequestProperty replaces an
			// existing value. If this map has a Content-Type key, it takes precedence.
			HashMap<String, String> map = R2KCKConnecterInfo.getInstance().createHeaders();
			Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
	        while (iter.hasNext()) {   
	            Map.Entry<String, String> entry = iter.next();   
	            connection.setRequestProperty(entry.getKey(), entry.getValue());
	        }
			
			connection.setRequestMethod("GET");
			connection.setInstanceFollowRedirects(true);
			connection.setUseCaches(false);
			
			// The body is flushed before getResponseCode, and that call is what completes the
			// request and reads the status line.
			OutputStream outputStream = connection.getOutputStream();
			PrintWriter pw = new PrintWriter(outputStream);
			pw.write(datas);
			pw.flush();
			
			int respoCode = connection.getResponseCode();
			// Any status other than 200 returns false without reading the body.
			if (respoCode != HttpURLConnection.HTTP_OK) {
				outputStream.close();
				connection.disconnect();
				return false;
			}
			InputStream is = connection.getInputStream();
			
			if (is == null ) {
				return false;
			}
			
			// The parser delivers its results to totalHandler. True is returned only if it
			// finishes without throwing; an exception goes to the catch and yields false.
			R2KCKApabiBookXMLParser.parserSuggest(is, totalHandler);
			
			outputStream.close();
			
			connection.disconnect();
			return true;
			
		} catch (Exception e) {
			e.printStackTrace();
			if (connection != null) {
				connection.disconnect();
			}
		}
		
		return false;
		
	}
	
	/**
	 * 编辑数据
	 * @param map
	 * @return
	 */
	public static String writeData(Map<String,String> map){
		// Builds an R2k element holding a Suggest element, which has one child per map entry: the
		// key is the tag name and the value is the text. Children follow the map's iteration
		// order, so {"Title":"abc"} gives <R2k><Suggest><Title>abc</Title></Suggest></R2k> after
		// the UTF-8 declaration.
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "R2k");
			serializer.startTag("", "Suggest");
			for (Map.Entry<String,String> entry:map.entrySet()) {
				serializer.startTag("",entry.getKey());
				serializer.text(entry.getValue());
				serializer.endTag("", entry.getKey());
			}
			serializer.endTag("", "Suggest");
			serializer.endTag("", "R2k");
			serializer.endDocument();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If serialization throws, whatever was written before the failure is still returned, so
		// the result can be an unclosed fragment. An empty map gives an empty Suggest element.
		return writer.toString();
	}
	 

	/**
	 * 包含header的get
	 * @param httpUrl
	 * @param headers
	 * @return
	 * @throws IOException
	 */
	public static InputStream getDatasGet(String httpUrl,HashMap<String,String> headers) throws IOException {
		InputStream content = null;
		HttpGet httpRequest = new HttpGet(httpUrl);
		
		// headers is iterated before the try. A null map therefore throws NullPointerException to
		// the caller instead of producing null.
		Iterator<Map.Entry<String, String>> iter = headers.entrySet().iterator();
        while (iter.hasNext()) {   
            Map.Entry<String, String> entry = iter.next();   
            httpRequest.addHeader(entry.getKey(), entry.getValue());
        }
		
		try {
			HttpClient httpclient = new DefaultHttpClient();
			
			// 设置超时和UserAgent
	        httpclient.getParams().setParameter( CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT );
	        httpclient.getParams().setParameter( CoreConnectionPNames.SO_TIMEOUT, SO_TIMEOUT );
	        httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, DEVICE_ANDROID_LARGE);
	        
			HttpResponse httpResponse =httpclient.execute(httpRequest);
			
			// Only the first Set-Cookie header is inspected. It is split on ';', and each part
			// containing jsessionid in any case gives the text after its first '='. For example,
			// "JSESSIONID=ABC123; Path=/" yields ABC123, and if several parts match, the last one
			// wins.
			Header header = httpResponse.getFirstHeader("Set-Cookie");
			if (header != null) {
				String jsessionid = null;
				String[] cookieStr = header.getValue().split(";");
				
				if(cookieStr != null){
					for (String str : cookieStr) {
						if (str.toLowerCase().contains("jsessionid")) {
							if (str != null) {
								// A matching part with no value after '=' leaves index 1 out of
								// range. The exception is caught below and the method returns
								// null.
								jsessionid = str.split("=")[1];
							}
						}
					}
				}
				// A missing or empty id leaves the session already stored in the singleton
				// unchanged.
				if(jsessionid != null && jsessionid.length() != 0){
					R2KCKConnecterInfo.getInstance().setJsession(jsessionid);
				}
			}
			
			// On 200 the open entity stream is returned unread, and the client is not shut down on
			// this path, so the caller must read and close it. Any other status shuts the client
			// down and returns null.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				content=httpResponse.getEntity().getContent();
			} else {
				httpclient.getConnectionManager().shutdown();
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
	 * 包含header的get，返回字符串
	 * @param httpUrl
	 * @param headers
	 * @return
	 * @throws IOException
	 */
	public static String getDatasXMLStr(String httpUrl,HashMap<String,String> headers) throws IOException {
		// This empty string is what callers get on a non-200 status or any caught failure, so they
		// cannot tell those cases apart from an empty body.
		String content = "";
		HttpGet httpRequest = new HttpGet(httpUrl);
		
		Iterator<Map.Entry<String, String>> iter = headers.entrySet().iterator();
        while (iter.hasNext()) {   
            Map.Entry<String, String> entry = iter.next();   
            httpRequest.addHeader(entry.getKey(), entry.getValue());
        }
		
		try {
			HttpClient httpclient = new DefaultHttpClient();
			
			// 设置超时和UserAgent
	        httpclient.getParams().setParameter( CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT );
	        httpclient.getParams().setParameter( CoreConnectionPNames.SO_TIMEOUT, SO_TIMEOUT );
	        httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, DEVICE_ANDROID_LARGE);
	        
			HttpResponse httpResponse =httpclient.execute(httpRequest);
			
			// Same cookie handling as getDatasGet: the last jsessionid part of the first
			// Set-Cookie header is stored in the singleton.
			Header header = httpResponse.getFirstHeader("Set-Cookie");
			if (header != null) {
				String jsessionid = null;
				String[] cookieStr = header.getValue().split(";");
				
				if(cookieStr != null){
					for (String str : cookieStr) {
						if (str.toLowerCase().contains("jsessionid")) {
							if (str != null) {
								jsessionid = str.split("=")[1];
							}
						}
					}
				}
				if(jsessionid != null && jsessionid.length() != 0){
					R2KCKConnecterInfo.getInstance().setJsession(jsessionid);
				}
			}
			
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity httpEntity = httpResponse.getEntity();
				// EntityUtils reads the whole body and decodes it with the charset from the
				// response Content-Type, or ISO-8859-1 when none is given.
				content = EntityUtils.toString(httpEntity);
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
	
	/** Post 表单参数并获取结果
	 * @param urlStr
	 * @param params
	 * @return
	 * @throws IOException
	 */
	public static InputStream postDatasGet(String urlStr,HashMap<String,String> params) throws IOException {
		InputStream content = null;
		HttpPost httpRequest = new HttpPost(urlStr);
		
		try {
			HttpClient httpclient = new DefaultHttpClient();
			// 设置超时和UserAgent
	        httpclient.getParams().setParameter( CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT );
	        httpclient.getParams().setParameter( CoreConnectionPNames.SO_TIMEOUT, SO_TIMEOUT );
	        httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, R2KCKDeviceUtil.getWXDeviceType("Android-Phone"));
	        
	        // Each map entry becomes one form field, encoded as application/x-www-form-urlencoded
	        // in UTF-8, in the HashMap's key order.
	        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
	        Set<String> keySet = params.keySet();
	        for(String key : keySet) {  
	             nvps.add(new BasicNameValuePair(key, params.get(key)));
	            }
	            httpRequest.setEntity(new UrlEncodedFormEntity(nvps,HTTP.UTF_8));
	        
			HttpResponse httpResponse =httpclient.execute(httpRequest);
			// As in getDatasGet, a 200 reply returns the live entity stream for the caller to read
			// and close. Other statuses shut the client down and return null.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				content = httpResponse.getEntity().getContent();
			} else {
				httpclient.getConnectionManager().shutdown();
			}
		} catch (Exception e) {  
            // Aborting releases the connection held by the failed request, and the method then
            // returns null.
            abortRequest(httpRequest);  
            e.printStackTrace();
        } 
		return content;
	}
	/**
	 * abort() cancels the request and releases its connection.
	 */
	private static void abortRequest(HttpPost request) {  
        if (request != null) {  
            request.abort();  
        }
    } 
}
