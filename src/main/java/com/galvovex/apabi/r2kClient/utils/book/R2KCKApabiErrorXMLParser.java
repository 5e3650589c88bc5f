/*
 * Reads the numeric error code from an error XML stream: the text of the _Code element, matched
 * ignoring case, with the last one winning. Without a _Code element the empty string reaches
 * Integer.parseInt, which throws NumberFormatException to the caller, as non-numeric text also
 * does.
 */
package com.galvovex.apabi.r2kClient.utils.book;

import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * 错误返回信息解析类
 */
public class R2KCKApabiErrorXMLParser {
    private static int SUCCESS_CODE;
    private static String KEY_ERROR_CODE = "_Code";
    private static String KEY_ERROR_MESSAGE = "_Message";

    public static int getCode(InputStream content) throws Exception {
        int errorcode = 0;
        String temp = "";
        XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
        parser.setInput(content, "UTF-8");               //设置输入流 并指明编码方式
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    if (KEY_ERROR_CODE.equalsIgnoreCase(parser.getName())) {
                        temp = parser.nextText();
                    } else if (KEY_ERROR_MESSAGE.equalsIgnoreCase(parser.getName())) {
                        // The message text is read and discarded; nextText still moves the parser
                        // past the element.
                        String value = parser.nextText();

                    }

                    break;
                default:
                    break;
            }
            eventType = parser.next();
        }

        errorcode = Integer.parseInt(temp);
        return errorcode;

    }

}
