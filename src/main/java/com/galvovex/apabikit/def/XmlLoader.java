/*
 * Contract for an object that fills itself from the node an XmlPullParser is positioned on,
 * passing parser and I/O errors on to the caller.
 */
package com.galvovex.apabikit.def;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 从XML节点读入自身
 */
public interface XmlLoader {
	void load(XmlPullParser xpp, boolean callParserNextAtEnd) throws XmlPullParserException, IOException;
}
