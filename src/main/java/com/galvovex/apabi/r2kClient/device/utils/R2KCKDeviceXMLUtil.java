/*
 * Parses XML replies from the device server. getRegisterInfo fills a new R2KCKRegisterInfo and
 * returns it. getServerInfo parses a string with JDOM and sets the server address on the
 * R2KCKConnecterInfo singleton. parserLogin and parserCheckOrgId write fields into that singleton
 * and report the outcome as a single Message whose what is 0 or -1. Tag names are compared without
 * regard to case, and unlisted tags are skipped.
 */
package com.galvovex.apabi.r2kClient.device.utils;

import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import com.galvovex.apabi.r2kClient.device.R2KCKConnecterInfo;
import com.galvovex.apabi.r2kClient.device.R2KCKRegisterInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class R2KCKDeviceXMLUtil 
{
	/**
	 * @param content
	 * @return
	 */
	public static R2KCKRegisterInfo 		getRegisterInfo(InputStream content) {
		// A fresh object is returned on every path, holding only the fields whose tags appeared. A
		// parse or read error returns whatever was gathered before it.
		R2KCKRegisterInfo registerInfo = new R2KCKRegisterInfo();
		
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(content, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					// An Error element ends parsing at once. Its Code and Message attributes are
					// joined with no separator, so Code 101 with Message Bad gives 101Bad, and a
					// missing attribute appears as the text null.
					if ("Error".equalsIgnoreCase(parser.getName())) {
						String errorCodes = parser.getAttributeValue(null, "Code");
						String message = parser.getAttributeValue(null, "Message");
						registerInfo.setErrorInfo(new StringBuilder(String.valueOf(errorCodes)).append(message).toString());
						return registerInfo;
					} else if ("Orgid".equalsIgnoreCase(parser.getName())) {
						// nextText returns the element's text and leaves the parser on its end
						// tag, so the next() at the bottom of the loop moves past that tag.
						String organizeId = parser.nextText();
						registerInfo.setOrgId(organizeId);
					} else if ("Menuurl".equalsIgnoreCase(parser.getName())) {
						String menuurl = parser.nextText();
						registerInfo.setMeunuUrl(menuurl);
					} else if ("Syorgid".equalsIgnoreCase(parser.getName())) {
						String syorgid = parser.nextText();
						registerInfo.setSyOrgId(syorgid);
					} else if ("Baseurl".equalsIgnoreCase(parser.getName())) {
						String baseUrl = parser.nextText();
						// The Baseurl text is stored as the server IP.
						registerInfo.setServerIp(baseUrl);
					} else if ("Softlink".equalsIgnoreCase(parser.getName())) {
						String softlink = parser.nextText();
						registerInfo.setSoftlink(softlink);
					} else if ("Version".equalsIgnoreCase(parser.getName())) {
						String version = parser.nextText();
						registerInfo.setVersion(version);
					} else if ("Conf".equalsIgnoreCase(parser.getName())) {

					}

					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// The finally block closes the stream on every exit, including the early return
				// for Error, so callers cannot reuse it afterwards.
				content.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return registerInfo;
	}
	/**
	 * @param result
	 * @return
	 */
	public static R2KCKConnecterInfo 	getServerInfo(String result) {
		// This stays null if the string cannot be parsed, so callers must check for null.
		R2KCKConnecterInfo connectInfo = null;
		
		// false makes the builder non-validating.
		SAXBuilder sb = new SAXBuilder(false);
		// 禁止加载外部实体
		sb.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				// Every external entity or DTD reference resolves to empty input, so nothing
				// outside the given string is read.
				return new InputSource(new StringReader(""));
			}
		});
		InputSource is = new InputSource(new StringReader(result));
		try {
			Document doc = sb.build(is);
			Element root = doc.getRootElement();
			// The shared singleton is returned, not a new object. Its server IP becomes the text
			// of the root's Serverip child, or null if that child is absent.
			connectInfo = R2KCKConnecterInfo.getInstance();
			connectInfo.setServerIp(root.getChildText("Serverip"));
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return connectInfo;
	}
	
	/**
	 * @param content
	 * @param handler
	 */
	public static void 					parserLogin(InputStream content,Handler handler) {
		// The message is always sent exactly once. what is 0 for success and -1 for a null stream,
		// an Error element or a parse failure, and the Token text is carried in obj. The other fields go into the
		// singleton.
		Message msg = handler.obtainMessage();
		msg.what = 0;
		
		if (content == null) {
			msg.what = -1;
		} else {
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(content, "UTF-8");
				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:

						// break only leaves the switch, so parsing goes on after Error. what stays
						// -1 because no branch sets it back to 0.
						if ("Error".equalsIgnoreCase(parser.getName())) {
							// getAttributeValue(1) reads the second attribute. An Error element
							// with fewer than two attributes throws here, and the catch below also
							// turns that into -1.
							@SuppressWarnings("unused")
							String code = parser.getAttributeValue(1);
							msg.what = -1;
							break;
						} else if ("Uid".equalsIgnoreCase(parser.getName())) {
							String uid = parser.nextText();
							R2KCKConnecterInfo.getInstance().setUid(uid);
							break;
						} else if ("Pwd".equalsIgnoreCase(parser.getName())) {
							String pwd = parser.nextText();
							R2KCKConnecterInfo.getInstance().setPwd(pwd);
							break;
						} else if ("Orgid".equalsIgnoreCase(parser.getName())) {
							String organizeId = parser.nextText();
							R2KCKConnecterInfo.getInstance().setOrgId(organizeId);
							break;
						} else if ("Orgname".equalsIgnoreCase(parser.getName())) {
							String orgName = parser.nextText();
							R2KCKConnecterInfo.getInstance().setOrgName(orgName);
							break;
						} else if ("Jsessionid".equalsIgnoreCase(parser.getName())) {
							String sessionid = parser.nextText();
							R2KCKConnecterInfo.getInstance().setJsession(sessionid);
							break;
						} else if ("Menuurl".equalsIgnoreCase(parser.getName())) {
							String menuurl = parser.nextText();
							R2KCKConnecterInfo.getInstance().setMenuurl(menuurl);
						} else if ("Token".equalsIgnoreCase(parser.getName())) {
							String token = parser.nextText();
							msg.obj = token;
							break;
						} else if ("Baseurl".equalsIgnoreCase(parser.getName())) {
							String baseurl = parser.nextText();
							R2KCKConnecterInfo.getInstance().setBaseUrl(baseurl);
						}
						break;
					}
					eventType = parser.next();
				}
			} catch (Exception e) {
				msg.what = -1;
				e.printStackTrace();
			}
		}
		
		// sendMessage queues the message to the handler's thread, so every singleton field above
		// is already set when the handler runs.
		handler.sendMessage(msg);
	}
	/**
	 * 
	 * @function getOrgName
	 */
	public static void 					getOrgName() {
		
	}
	/**
	 * @function parserCheckOrgId
	 */
	public static void 					parserCheckOrgId(String organizeCode,InputStream content,Handler handler) {
		Message msg = handler.obtainMessage();
		// what starts at -1, so a reply with no OrgId or OrgName element reports failure.
		msg.what = -1;
		
		if (content == null) {
			msg.what = -1;
		} else {
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(content, "UTF-8");
				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:

						// Parsing continues past each matched tag, so what ends as set by the last
						// Error, OrgId or OrgName element seen.
						if ("Error".equalsIgnoreCase(parser.getName())) {
							@SuppressWarnings("unused")
							String code = parser.getAttributeValue(1);
							msg.what = -1;
							break;
						} else if ("OrgId".equalsIgnoreCase(parser.getName())) {
							// The OrgId element's text is not read. The organizeCode argument is
							// stored instead once the reply contains an OrgId element.
							msg.what = 0;
							R2KCKConnecterInfo.getInstance().setOrgId(organizeCode);
							break;
						} else if ("OrgName".equalsIgnoreCase(parser.getName())) {
							msg.what = 0;
							String orgName = parser.nextText();
							R2KCKConnecterInfo.getInstance().setOrgName(orgName);
							break;
						} 
						break;
					}
					eventType = parser.next();
				}
			} catch (Exception e) {
				// what is not changed here, so tags read before a failure can still leave it at 0.
				e.printStackTrace();
			}
		}
		
		// Exactly one message is sent, whether the stream was null, parsing failed or it
		// succeeded.
		handler.sendMessage(msg);
	}
}
