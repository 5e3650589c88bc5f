/*
 * Parses the login XML response and writes the organisation ID, user ID, session ID and menu URL
 * into the R2KCKConnecterInfo instance as each tag is read. The outcome is reported as a single
 * handler message. what is 0 on success and -1 on a null stream, an Error tag or a parse failure;
 * the Token text, if present, becomes obj.
 */
package com.galvovex.apabi.r2kClient.device.login;

import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import com.galvovex.apabi.r2kClient.device.R2KCKConnecterInfo;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class R2KCKLoginXMLParser {
	public static void parserLogin(InputStream inputStream, Handler handler) {

		Message msg = handler.obtainMessage();
		msg.what = 0;

		if (inputStream == null) {
			msg.what = -1;
		} else {

			try {
				XmlPullParser xmlPullParser = Xml.newPullParser();
				xmlPullParser.setInput(inputStream, "UTF-8");
				int eventType = xmlPullParser.getEventType();
				// Tag names match regardless of case. nextText moves the parser to the closing
				// tag, and next() continues from there. Values stored before an Error tag or a
				// failure stay in the shared instance.
				while (eventType != XmlPullParser.END_DOCUMENT) {

					switch (eventType) {
					case XmlPullParser.START_TAG:
						// 错误
						if ("Error".equalsIgnoreCase(xmlPullParser.getName())) {
							msg.what = -1;
							xmlPullParser.getAttributeValue(1);
						}
						// 机构id
						else if ("Orgid".equalsIgnoreCase(xmlPullParser.getName())) {
							R2KCKConnecterInfo.getInstance().setOrgId(xmlPullParser.nextText());
						}else if("Uid".equalsIgnoreCase(xmlPullParser.getName())){
							R2KCKConnecterInfo.getInstance().setName(xmlPullParser.nextText());
							
						}
						else if ("Jsessionid".equalsIgnoreCase(xmlPullParser.getName())) {// 会话id
							R2KCKConnecterInfo.getInstance().setJsession(xmlPullParser.nextText());
						}
						// 菜单页面
						else if ("Menuurl".equalsIgnoreCase(xmlPullParser.getName())) {
							R2KCKConnecterInfo.getInstance().setMenuurl(xmlPullParser.nextText());
						}
						// token
						else if ("Token".equalsIgnoreCase(xmlPullParser.getName())){
							msg.obj = xmlPullParser.nextText();
						}
						break;
					}
					eventType = xmlPullParser.next();
				}
			} catch (Exception e) {
				msg.what = -1;
				e.printStackTrace();
			}
		}
		handler.sendMessage(msg);
	}
}
