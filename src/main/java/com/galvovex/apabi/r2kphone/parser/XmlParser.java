/*
 * Static helpers that read server XML responses with an Android pull parser in UTF-8, matching
 * element names without regard to case. getToken returns the token text directly. parserSuggest
 * and parserLogin report through a Handler message whose what field carries the outcome, and
 * parserLogin also stores login fields on the shared R2KCKConnecterInfo instance. parserLibrary
 * returns the Library entries it found. Each method reads until the end of the document and does
 * not close the stream.
 */
package com.galvovex.apabi.r2kphone.parser;

import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import com.galvovex.apabi.r2kClient.device.R2KCKConnecterInfo;
import com.galvovex.apabi.r2kphone.model.Library;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlParser {
	/**
	 * Value of the first attribute of a Return or Success tag that counts as success.
	 */
	private static int SUCCESS_CODE = 0;

	/**
	 * Parse the token from the response; returns "" when the return code is not a success
	 */
	public static String getToken(InputStream content) throws Exception {
		if (content == null) {
			return "";
		}
		final String tokenKey = "token";
		String token = "";
		XmlPullParser xmlParser = Xml.newPullParser();
		xmlParser.setInput(content, "UTF-8");
		int evtType = xmlParser.getEventType();
		while (evtType != XmlPullParser.END_DOCUMENT) {
			switch (evtType) {
			case XmlPullParser.START_TAG:
				if ("Return".equalsIgnoreCase(xmlParser.getName())) {
					// The first attribute is parsed as an integer, so a non-numeric value throws
					// NumberFormatException to the caller. A failing Return after the token still
					// gives "", and without any Return tag the last token read is returned.
					int code = Integer.parseInt(xmlParser.getAttributeValue(0));
					if (SUCCESS_CODE != code) {
						return "";
					}
				} else if (tokenKey.equalsIgnoreCase(xmlParser.getName())) {
					token = xmlParser.nextText();
				}
				break;
			default:
				break;
			}
			evtType = xmlParser.next();
		}
		return token;
	}

	/**
	 * Parse the 'Success' / 'Error' result of a suggestion request
	 */
	public static void parserSuggest(InputStream content, Handler handler) {
		// Exactly one message is sent for each call, including null input and parse errors.
		Message message = handler.obtainMessage();
		if (content == null) {
			message.what = 0;
		} else {
			try {
				XmlPullParser xmlParser = Xml.newPullParser();
				xmlParser.setInput(content, "UTF-8");
				int evtType = xmlParser.getEventType();
				while (evtType != XmlPullParser.END_DOCUMENT) {
					switch (evtType) {
					case XmlPullParser.START_TAG:
						// Tags overwrite what in document order, e.g. Success with code 0 followed
						// by Error ends with what 0; what is 1 only if the last Success or Error
						// tag seen is a Success with code 0.
						if ("Success".equalsIgnoreCase(xmlParser.getName())) {
							int code = Integer.parseInt(xmlParser.getAttributeValue(0));
							if (SUCCESS_CODE != code) {
								message.what = 0;
							} else {
								message.what = 1;
							}
						} else if ("Error".equalsIgnoreCase(xmlParser.getName())) {
							message.what = 0;
							// The second attribute of the Error tag is passed back as obj.
							message.obj = xmlParser.getAttributeValue(1);
						}
						break;
					default:
						break;
					}
					evtType = xmlParser.next();
				}
			} catch (Exception e) {
				message.what = 0;
				e.printStackTrace();
			}
		}

		handler.sendMessage(message);
	}

	/**
	 * Parse the ConnecterInfo information
	 */
	public static void parserLogin(InputStream content, Handler handler) {
		Message message = handler.obtainMessage();
		// 0 means the response parsed without an Error tag; -1 marks null input, an Error tag or a
		// parse failure.
		message.what = 0;

		if (content == null) {
			message.what = -1;
		} else {
			try {
				XmlPullParser xmlParser = Xml.newPullParser();
				xmlParser.setInput(content, "UTF-8");
				int evtType = xmlParser.getEventType();
				while (evtType != XmlPullParser.END_DOCUMENT) {
					switch (evtType) {
					case XmlPullParser.START_TAG:
						if ("Error".equalsIgnoreCase(xmlParser.getName())) {
							message.what = -1;
							xmlParser.getAttributeValue(1);
						} else if ("Orgid".equalsIgnoreCase(xmlParser.getName())) {
							// Each value is written to the singleton as soon as it is read, so
							// fields set before a later Error or exception stay set.
							String id = safeNextText(xmlParser);
							if (id != null) {
								R2KCKConnecterInfo.getInstance().setOrgId(id);
							}
						} else if ("Uid".equalsIgnoreCase(xmlParser.getName())) {
							String id = safeNextText(xmlParser);
							if (id != null) {
								R2KCKConnecterInfo.getInstance().setName(id);
							}
						} else if ("Jsessionid".equalsIgnoreCase(xmlParser.getName())) {
							String jsession_id = safeNextText(xmlParser);
							if (jsession_id != null) {
								R2KCKConnecterInfo.getInstance().setJsession(jsession_id);
							}
						} else if ("Menuurl".equalsIgnoreCase(xmlParser.getName())) {
							String menuUrl = safeNextText(xmlParser);
							if (menuUrl != null) {
								R2KCKConnecterInfo.getInstance().setMenuurl(menuUrl);
							}
						} else if ("Token".equalsIgnoreCase(xmlParser.getName())) {
							// The token goes back to the handler as obj instead of being stored on
							// the singleton.
							message.obj = safeNextText(xmlParser);
						} else if ("Baseurl".equalsIgnoreCase(xmlParser.getName())) {
							if ("Baseurl".equalsIgnoreCase(xmlParser.getName())) {
								String baseUrl = safeNextText(xmlParser);
								if (baseUrl != null) {
									R2KCKConnecterInfo.getInstance().setBaseUrl(baseUrl);
								}
							}
						}
						break;
					default:
						break;
					}
					evtType = xmlParser.next();
				}
			} catch (Exception e) {
				message.what = -1;
				e.printStackTrace();
			}
		}

		handler.sendMessage(message);
	}

	/**
	 * Returns the element text from nextText and, if the parser is not left on an END_TAG,
	 * advances with nextTag so the caller's next() starts after the element.
	 */
	private static String safeNextText(XmlPullParser parser) throws XmlPullParserException, IOException {
		String result = parser.nextText();
		if (parser.getEventType() != XmlPullParser.END_TAG) {
			parser.nextTag();
		}
		return result;
	}

	public static List<Library> parserLibrary(InputStream content) {
		List<Library> libs = new ArrayList<Library>();
		// Null input gives an empty list, not null.
		if (content == null) {
			return libs;
		}

		try {
			XmlPullParser xmlParser = Xml.newPullParser();
			xmlParser.setInput(content, "UTF-8");
			int evtType = xmlParser.getEventType();
			Library library = null;
			while (evtType != XmlPullParser.END_DOCUMENT) {
				switch (evtType) {
				case XmlPullParser.START_TAG:
					// A Lib start tag begins a new entry; child tags outside a Lib are skipped
					// because library is null there.
					if ("Lib".equalsIgnoreCase(xmlParser.getName())) {
						library = new Library();
					} else if ("Name".equalsIgnoreCase(xmlParser.getName())) {
						if (library != null)
							library.setName(xmlParser.nextText());
					} else if ("Link".equalsIgnoreCase(xmlParser.getName())) {
						if (library != null)
							library.setLink(xmlParser.nextText());
					} else if ("Address".equalsIgnoreCase(xmlParser.getName())) {
						if (library != null)
							library.setAddress(xmlParser.nextText());
					} else if ("OpenTime".equalsIgnoreCase(xmlParser.getName())) {
						if (library != null)
							library.setOpenTime(xmlParser.nextText());
					} else if ("Phone".equalsIgnoreCase(xmlParser.getName())) {
						if (library != null)
							library.setPhone(xmlParser.nextText());
					} else if ("Bus".equalsIgnoreCase(xmlParser.getName())) {
						if (library != null)
							library.setBus(xmlParser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					if ("Lib".equalsIgnoreCase(xmlParser.getName())) {
						// Entries are added only at a Lib end tag, so a Lib cut short by an error
						// is dropped.
						libs.add(library);
						library = null;
					}
					break;
				default:
					break;
				}
				evtType = xmlParser.next();
			}
		} catch (Exception e) {
			// The exception is printed and the libraries completed before it are still returned.
			e.printStackTrace();
		}
		return libs;
	}
}
