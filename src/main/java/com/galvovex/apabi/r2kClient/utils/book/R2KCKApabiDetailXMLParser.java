/*
 * Fills a caller-supplied R2KCKApabiDownBookInfo from a book detail XML stream with a pull parser.
 * Tag names are matched ignoring case. Each recognised tag overwrites its field with the element
 * text, so a repeated tag leaves the last value.
 */
package com.galvovex.apabi.r2kClient.utils.book;

import android.util.Xml;

import com.galvovex.apabi.r2kClient.model.book.R2KCKApabiDownBookInfo;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * 返回书籍信息
 */
public class R2KCKApabiDetailXMLParser {
    /**
     * An uninitialised static int, so it is 0 and a Return code of 0 counts as success.
     */
    private static int SUCCESS_CODE;

    public static void getBookInfoDetail(InputStream content, R2KCKApabiDownBookInfo bookinfo) throws Exception {
        XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
        parser.setInput(content, "UTF-8");               //设置输入流 并指明编码方式
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {

            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    // A Return whose first attribute is non-zero stops parsing at once, keeping
                    // any fields already set from earlier tags.
                    if ("Return".equalsIgnoreCase(parser.getName())) {//解析返回的状态码
                        int code = Integer.parseInt(parser.getAttributeValue(0));
                        if (SUCCESS_CODE == code) {

                        } else {
                            return;
                        }

                    } else if ("CopyNumber".equalsIgnoreCase(parser.getName())) {
                        // Empty or missing CopyNumber text leaves pageNum unchanged; non-numeric
                        // text throws NumberFormatException to the caller.
                        String value = parser.nextText();
                        if (value != null && value.length() > 0)
                            bookinfo.pageNum = Integer.parseInt(value);
                    } else if ("Title".equalsIgnoreCase(parser.getName())) {
                        String value = parser.nextText();
                        bookinfo.title = value;
                    } else if ("Creator".equalsIgnoreCase(parser.getName())) {
                        String value = parser.nextText();
                        bookinfo.creator = value;
                    } else if ("Publisher".equalsIgnoreCase(parser.getName())) {
                        String value = parser.nextText();
                        bookinfo.publisher = value;
                    } else if ("PublishDate".equalsIgnoreCase(parser.getName())) {
                        String value = parser.nextText();
                        bookinfo.publishDate = value;
                    } else if ("CoverUrl".equalsIgnoreCase(parser.getName())) {
                        String value = parser.nextText();
                        bookinfo.coverUrl = value;
                    } else if ("ISBN".equalsIgnoreCase(parser.getName())) {
                        String value = parser.nextText();
                        bookinfo.ISBN = value;
                    }

                    break;

                case XmlPullParser.END_TAG:
                    break;

            }

            eventType = parser.next();
        }

        // Reached only after the parser hits END_DOCUMENT.
        content.close();
    }
}
