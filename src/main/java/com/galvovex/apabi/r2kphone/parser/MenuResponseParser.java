/*
 * Reads a menu definition from an XML file into the public menus field. parse opens the file at
 * the given path and hands the stream to getMenuArray, which walks the document with a pull
 * parser. A Menus element creates the list and records its count attribute. Each Menu element
 * starts a Menu object that later Title, Description, Link and Normal elements fill, and the Menu
 * end tag appends it to the list. Menus and Menu are inner classes, so creating one needs an
 * enclosing parser instance.
 */
package com.galvovex.apabi.r2kphone.parser;

import android.util.Xml;

import com.galvovex.apabi.r2kutils.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MenuResponseParser extends ResponseParser {

	/**
	 * Null until a Menus start tag is read; a second Menus tag replaces it with a new empty list.
	 */
	public Menus menus;
	public final static String key_menus = "Menus";
	public final static String key_count = "count";
	public final static String key_menu = "Menu";
	public final static String key_title = "Title";
	public final static String key_link = "Link";
	public static final String key_type = "type";
	public static final String key_background = "Background";
	public static final String key_icon = "Icon";
	public static final String key_icons = "Icons";
	public static final String key_icon_normal = "Normal";
	public static final String key_icon_Selected = "Selected";
	public static final String key_icon_Frozen = "Frozen";

	@Override
	public void parse(String strXML) {
		// The argument is used as a file path, not as XML text.
		File srcFile = new File(strXML);
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(srcFile);
			getMenuArray(fin);
		} catch (IOException e) {
			// Errors are printed and swallowed, so menus may be null or hold only the menus
			// finished before the failure.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on success and on failure; fin is still null if the file could not be opened.
			FileUtil.closeQuietly(fin);
		}
	}

	public void getMenuArray(FileInputStream content) throws Exception {
		XmlPullParser xmlParser = Xml.newPullParser();
		xmlParser.setInput(content, "UTF-8");
		int evtType = xmlParser.getEventType();
		// The menu being filled. It is null outside a Menu element, so Title, Description, Link
		// and Normal tags found there are skipped.
		Menu tmpMenu = null;
		while (evtType != XmlPullParser.END_DOCUMENT) {
			switch (evtType) {
			case XmlPullParser.START_TAG:
				if (key_menus.equalsIgnoreCase(xmlParser.getName())) {
					menus = new Menus();
					menus.vectormenus = new Vector<Menu>();
					// Kept as the raw attribute text; it is not compared with how many menus are
					// read.
					menus.counts = xmlParser.getAttributeValue(null, key_count);

				} else if (key_menu.equalsIgnoreCase(xmlParser.getName())) {
					tmpMenu = new Menu();
					// Any value other than "false" (including a missing attribute) counts as true
					final String startPage = xmlParser.getAttributeValue(null, "startpage");
					tmpMenu.startPage = "false".equals(startPage) ? false : true;
				} else if (key_title.equalsIgnoreCase(xmlParser.getName())) {
					if (tmpMenu != null) {
						tmpMenu.title = safeNextText(xmlParser);
					}
				} else if ("Description".equalsIgnoreCase(xmlParser.getName())) {
					if (tmpMenu != null) {
						tmpMenu.description = safeNextText(xmlParser);
					}
				}

				else if (key_link.equalsIgnoreCase(xmlParser.getName())) {
					// Read before the null check, so a Link outside a Menu is ignored and its text
					// is left to the main loop.
					String type = xmlParser.getAttributeValue(null, key_type);

					if (tmpMenu != null) {

						// Matching ignores case, e.g. type="Books" gives BOOK; an unknown or
						// missing type leaves linkType null while the raw string is still stored
						// in type.
						if ("self".equalsIgnoreCase(type)) {
							tmpMenu.linkType = LinkType.SELF;
						} else if ("publish".equalsIgnoreCase(type)) {
							tmpMenu.linkType = LinkType.PUBLISH;
						} else if ("newspaper".equalsIgnoreCase(type)) {
							tmpMenu.linkType = LinkType.NEWS;
						} else if ("books".equalsIgnoreCase(type)) {
							tmpMenu.linkType = LinkType.BOOK;
						} else if ("topic".equalsIgnoreCase(type)) {
							tmpMenu.linkType = LinkType.TOPIC;
						} else if ("link".equalsIgnoreCase(type)) {
							tmpMenu.linkType = LinkType.LINK;
						} else if ("intent".equalsIgnoreCase(type)) {
							tmpMenu.linkType = LinkType.INTENT;
						} else if ("picture".equalsIgnoreCase(type)) {
							tmpMenu.linkType = LinkType.PICTURE;
						} else if ("navigation".equalsIgnoreCase(type)) {
							tmpMenu.linkType = LinkType.NAVIGATION;
						} else if ("USER".equalsIgnoreCase(type)) {
							tmpMenu.linkType = LinkType.USER;
						}
						tmpMenu.type = type;
						// Consumes the element text up to its end tag, so the loop's next()
						// continues after the Link.
						tmpMenu.url = safeNextText(xmlParser);

					}
				} else if ("Normal".equalsIgnoreCase(xmlParser.getName())) {
					if (tmpMenu != null) {
						tmpMenu.icon = safeNextText(xmlParser);
					}

				}
				break;
			case XmlPullParser.END_TAG:
				if (key_menu.equalsIgnoreCase(xmlParser.getName())) {
					// Relies on a Menus start tag having created the list before the first Menu
					// end tag.
					menus.vectormenus.add(tmpMenu);
					tmpMenu = null;
				}
				break;
			}
			evtType = xmlParser.next();
		}
	}

	/**
	 * nextText returns the element's text and leaves the parser on the END_TAG; if the parser is
	 * anywhere else, nextTag moves on so the caller's next() starts after the element.
	 */
	private String safeNextText(XmlPullParser parser) throws XmlPullParserException, IOException {
		String result = parser.nextText();
		if (parser.getEventType() != XmlPullParser.END_TAG) {
			parser.nextTag();
		}
		return result;
	}

	public class Menus {
		public List<Menu> vectormenus;
		public String counts;
	}

	public class Menu {
		public String title;
		public String description = "";
		public String url;
		public boolean startPage;
		public LinkType linkType;
		/**
		 * Not set by the parser, so it is false for every parsed menu.
		 */
		public boolean isSelect;
		public String icon;
		public String type;
	}

	public enum LinkType {
		SELF, // 离线菜单
		PUBLISH, // 出版信息
		NEWS, // 报纸信息
		PICTURE,
		BOOK, // 书籍
		TOPIC, // 新闻预告
		LINK, // 外部浏览器
		INTENT, // 外部多媒体软件或者事件
		NAVIGATION, USER,
		MAGAZINE // 期刊
	}
}
