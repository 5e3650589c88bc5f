/*
 * Reads a token from an XML response with a pull parser that walks start tags in document order. A
 * Return element whose first attribute does not parse to 0 stops the scan with an empty string;
 * otherwise the text of the last token element is returned, or an empty string if there is none.
 */
package com.galvovex.apabi.r2kClient.utils.book;

import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class R2KCKApabiTokenXMLParser {
	private static int SUCCESS_CODE = 0;
	
	public static String getToken(InputStream xml) throws Exception {
		String token = "";
		XmlPullParser parser = Xml.newPullParser(); 
		parser.setInput(xml, "UTF-8");
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			
			switch (eventType) {
			
			case XmlPullParser.START_TAG:
				
				if("Return".equalsIgnoreCase(parser.getName())){
					int code = Integer.parseInt(parser.getAttributeValue(0));
					if(!(SUCCESS_CODE == code)){
						return "";
					}
				}else if("token".equalsIgnoreCase(parser.getName())){
					token = parser.nextText();
				}
				
				break;
			}
			eventType = parser.next();
		
		}
		return token;
	}
	
}
