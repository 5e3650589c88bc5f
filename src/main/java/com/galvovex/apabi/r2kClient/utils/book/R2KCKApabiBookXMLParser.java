/*
 * Parses XML responses from the book service. parse fetches a URL over HTTP; on a 200 response it
 * fills totalCount and appends one R2KCKApabiDownBookInfo per Record to mRecordList, so repeated
 * calls on one instance accumulate records. getAllUrl and parserSuggest are static pull-parser
 * readers over a given stream: the first returns a borrow URL, the second reports success or
 * failure to a Handler. Both static readers count a status code of 0 as success.
 */
package com.galvovex.apabi.r2kClient.utils.book;

import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import com.galvovex.apabi.r2kClient.model.book.R2KCKApabiDownBookInfo;
import com.galvovex.apabi.r2kutils.DownloadUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;

public class R2KCKApabiBookXMLParser {
	public static final String key_code = "code";
	public static final String key_message = "message";
	public static final String key_records = "Records";
	public static final String key_record = "Record";
	public static final String key_identifier = "Identifier";
	public static final String key_creator = "Creator";
	public static final String key_publisher = "Publisher";
	public static final String key_coverurl = "CoverUrl";
	public static final String key_abstract = "Abstract";
	public static final String key_title = "Title";
	public static final String key_totalCount = "TotalCount";
	public static final String key_publishdate = "PublishDate";
	public static final String key_error = "Error";

	public String code;
	public String message;
	/**
	 * TotalCount value from the last parse; stays 0 if the element is absent or appears more than
	 * once.
	 */
	public int totalCount = 0;
	/**
	 * Records appended by parse and never cleared here, so a second parse on the same instance
	 * adds to the first results.
	 */
	public Vector<Object> mRecordList = new Vector<Object>();

	/**
	 * Only IOException is caught; a non-numeric TotalCount throws NumberFormatException to the
	 * caller. Records are read only when exactly one TotalCount element and exactly one Records
	 * element exist anywhere under the root.
	 */
	public void parse(String requestURL) {

		HttpURLConnection connection = null;
		try {
			URL url = new URL(requestURL);
			connection = (HttpURLConnection) url
					.openConnection();
			// Only connecting is bounded, at 10 s; no read timeout is set here.
			connection.setConnectTimeout(10000);
			int responseCode = connection.getResponseCode();
			if (responseCode == 200) {
				Document doc = DownloadUtil.getXMLDocument(connection);
				if (doc != null) {
					Element root = doc.getDocumentElement();
					NodeList totalcountList = root.getElementsByTagName(key_totalCount);
					if (totalcountList.getLength() == 1) {//获取totalCount节点信息
						Element totalcountNode 	= (Element)totalcountList.item(0);
			
					NodeList recordsList = root.getElementsByTagName(key_records);

					// Parsed before the records, so a TotalCount element with no text child throws
					// before any record is added.
					totalCount = Integer.parseInt(totalcountNode.getFirstChild().getNodeValue());
					if (recordsList.getLength() == 1) {
						Element recordsRoot = (Element) recordsList.item(0);
						NodeList recordList = recordsRoot.getElementsByTagName(key_record);
						int itemCount = recordList.getLength();
						// Each field is copied only when the record has exactly one such element
						// with a text child; otherwise the field keeps its default.
						// getElementsByTagName searches all descendants, so nested elements with
						// the same name count too.
						for (int i = 0; i < itemCount; ++i) {
							Element recordNode = (Element) recordList.item(i);
							R2KCKApabiDownBookInfo record = new R2KCKApabiDownBookInfo();

							NodeList fileUIDNodes = recordNode.getElementsByTagName(key_identifier);
							if (fileUIDNodes.getLength() == 1&&fileUIDNodes.item(0).getFirstChild()!=null) {                            
								record.fileUID = fileUIDNodes.item(0).getFirstChild().getNodeValue();
							}

							NodeList coverUrlNodes = recordNode.getElementsByTagName(key_coverurl);
							if (coverUrlNodes.getLength() == 1&&coverUrlNodes.item(0).getFirstChild()!=null) {
								record.coverUrl = coverUrlNodes.item(0).getFirstChild().getNodeValue();
							}

							NodeList titleNodes = recordNode.getElementsByTagName(key_title);
							if (titleNodes.getLength() ==1&&titleNodes.item(0).getFirstChild()!=null) {
								record.title = titleNodes.item(0).getFirstChild().getNodeValue();
							}

							NodeList creatorNodes = recordNode.getElementsByTagName(key_creator);
							if (creatorNodes.getLength() == 1&&creatorNodes.item(0).getFirstChild()!=null) {
								record.creator = creatorNodes.item(0).getFirstChild().getNodeValue();
							}

							NodeList publisherNodes = recordNode.getElementsByTagName(key_publisher);
							if (publisherNodes.getLength() == 1&&publisherNodes.item(0).getFirstChild()!=null) {
								record.publisher = publisherNodes.item(0).getFirstChild().getNodeValue();
							}

							NodeList abstractNodes = recordNode.getElementsByTagName(key_abstract);
							if (abstractNodes.getLength() ==1&&abstractNodes.item(0).getFirstChild()!=null) {
								record.abstractInfo = abstractNodes.item(0).getFirstChild().getNodeValue();
							}

							NodeList publishDateNodes = recordNode.getElementsByTagName(key_publishdate);
							if (publishDateNodes.getLength() == 1&&publishDateNodes.item(0).getFirstChild()!=null) {
								record.publishDate = publishDateNodes.item(0).getFirstChild().getNodeValue();
							}

							mRecordList.add(record);

						}

						connection.disconnect();
					}
				}
			}
		}
			
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including early failures, releasing the connection opened above.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static int SUCCESS_CODE;

    /**
     * Scans for a Message element whose first attribute is a status code; any non-zero code
     * returns an empty string at once. Otherwise returns the text of the last borrowurl element,
     * or an empty string if there is none. A non-numeric code throws NumberFormatException to the
     * caller.
     */
    public static String getAllUrl(InputStream content) throws Exception {
        String allUrl="";
        XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
        parser.setInput(content, "UTF-8");               //设置输入流 并指明编码方式
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    if ("Message".equalsIgnoreCase(parser.getName())) {//解析返回的状态码
                        int code = Integer.parseInt(parser.getAttributeValue(0));
                        if(code!=0){//返回值成功状态为0
                            return "";
                        }

                    }else if("borrowurl".equalsIgnoreCase(parser.getName())){
                        allUrl = parser.nextText();
                    }
                    break;
                default:
                    break;
            }
            eventType = parser.next();
        }
        return allUrl;
    }

    /**
     * Always sends exactly one message. what is 0 for a null stream, a parse failure, a Success
     * code other than SUCCESS_CODE (0) or an Error element. It is 1 when a Success element carries
     * a matching code. Later tags override earlier ones, so a Success after an Error sets what
     * back to 1. An Error element also puts its second attribute in obj.
     */
    public static void parserSuggest(InputStream content, Handler handler) {
        Message msg = handler.obtainMessage();
        if (content == null) {
            msg.what = 0;
        } else {

            try {

                XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
                parser.setInput(content, "UTF-8");               //设置输入流 并指明编码方式


                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            if ("Success".equalsIgnoreCase(parser.getName())) {//解析返回的状态码
                                int code = Integer.parseInt(parser.getAttributeValue(0));
                                if (SUCCESS_CODE == code) {
                                    msg.what = 1;
                                } else {
                                    msg.what = 0;
                                }
                            } else if ("Error".equalsIgnoreCase(parser.getName())) {
                                msg.what = 0;
                                msg.obj = parser.getAttributeValue(1);
                            }

                            break;
                        default:
                            break;
                    }
                    eventType = parser.next();

                }

            } catch (Exception e) {
                // Any exception, such as a missing attribute or a bad number, falls back to
                // failure and keeps any obj already set.
                msg.what = 0;
                e.printStackTrace();
            }

        }
        handler.sendMessage(msg);
    }

}
