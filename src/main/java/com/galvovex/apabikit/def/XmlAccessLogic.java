/*
 * Loads and saves a tree of XML nodes with a pull parser and a serializer. A subclass supplies its
 * tag name through getType, its attribute and text handlers, and a numbered list of child
 * accessors. load reads the current element's attributes and optional text, then walks child start
 * tags until the first end tag. It hands each child to the accessor whose type matches and skips
 * unknown subtrees. save writes the same shape back in index order.
 */
package com.galvovex.apabikit.def;

import android.util.Log;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class XmlAccessLogic implements XmlAccessor {
    final private static String tag = XmlAccessLogic.class.getName();

    /**
     * Expects the parser on this element's START_TAG. Children are loaded with false, so they stop
     * on their own END_TAG, and the next() at the bottom of this loop steps past it.
     */
    final public void load(XmlPullParser _xpp, boolean callParserNextAtEnd)
            throws XmlPullParserException, IOException {
        XmlPullParser xpp = _xpp;
        AttributeTempStore attGetter = new AttributeTempStore();
        attGetter.parseAttributes(xpp, false);
        this.onAttributesLoaded(attGetter);

        // Text is captured only when it directly follows the start tag; any other event that
        // next() returns is left for the loop below to handle.
        if (xpp.next() == XmlPullParser.TEXT) {
            String txt = xpp.getText();
            onTextLoaded(txt);
        }

        while (true) {
            int evType = xpp.getEventType();
            String tag = xpp.getName();

            // Any END_TAG ends the loop, and the tag name only decides whether the parser also
            // advances past it.
            if (evType == XmlPullParser.END_TAG) {
                if (isEqualTag(getType(), tag) && callParserNextAtEnd)
                    xpp.next();
                break;
            } else if (evType == XmlPullParser.START_TAG) {
                XmlLoader loader = getSubNodeAccessor(tag);
                if (loader != null)
                    loader.load(xpp, false);
                else
                    skipSubTree(xpp);
            }

            xpp.next();
        }
    }

    /**
     * Assumes the parser is on a START_TAG. For <a><b/></a>, depth goes 2, 1, then 0, leaving the
     * parser on </a>. END_DOCUMENT ends the loop on truncated input.
     */
    private void skipSubTree(XmlPullParser xpp) throws XmlPullParserException, IOException {
        int depth = 1;
        while (depth > 0) {
            int ev = xpp.next();
            if (ev == XmlPullParser.START_TAG)
                depth++;
            else if (ev == XmlPullParser.END_TAG)
                depth--;
            else if (ev == XmlPullParser.END_DOCUMENT)
                break;
        }
    }

    /**
     * Either tag being null gives false.
     */
    private boolean isEqualTag(String tag1, String tag2) {
        boolean result = false;
        if (tag1 != null && tag2 != null) {
            if (tag1.equals("SegmentReference")) {
                // the misspelled tag name is accepted as well
                if (tag2.equals("SegmentReference") || tag2.equals("SegmentRefence"))
                    result = true;
            } else {
                result = tag1.equals(tag2);
            }
        }
        return result;
    }

    final public void save(XmlSerializer s) throws IllegalArgumentException, IllegalStateException,
            IOException {
        String nodeTag = getType();
        // A null type is only logged, and writing goes on.
        if (nodeTag == null) {
            Log.e(tag, "null---------------");
        }
        s.startTag(null, nodeTag);
        saveAttributes(s);
        saveText(s);
        int n = getSubNodeCount();
        for (int i = 0, im = n; i < im; i++) {
            XmlAccessor accessor = getSubNodeAccessor(i);
            if (null != accessor) {
                accessor.save(s);
            }
        }
        s.endTag(null, nodeTag);
    }

    /**
     * Linear scan that returns the first child accessor whose type matches the tag, or null.
     */
    protected final XmlAccessor getSubNodeAccessor(String tag) {
        int n = getSubNodeCount();
        for (int i = 0, im = n; i < im; i++) {
            XmlAccessor accessor = getSubNodeAccessor(i);
            if (isEqualTag(accessor.getType(), tag))
                return accessor;
        }

        return null;
    }

    protected final void saveAttribute(XmlSerializer s, String tag, String value)
            throws IllegalArgumentException, IllegalStateException, IOException {
        // A null value leaves the attribute out entirely, whereas the other helpers always write
        // one.
        if (value != null)
            s.attribute(null, tag, value);
    }

    protected final void saveIntAttribute(XmlSerializer s, String tag, int value)
            throws IllegalArgumentException, IllegalStateException, IOException {
        s.attribute(null, tag, String.valueOf(value));
    }

    protected final void saveFloatAttribute(XmlSerializer s, String tag, float value)
            throws IllegalArgumentException, IllegalStateException, IOException {
        s.attribute(null, tag, String.valueOf(value));
    }

    protected final void saveColorAttribute(XmlSerializer s, String tag, int value)
            throws IllegalArgumentException, IllegalStateException, IOException {
        s.attribute(null, tag, Converter.colorToString(value));
    }

    protected final void saveTimeAttribute(XmlSerializer s, String tag, Date value)
            throws IllegalArgumentException, IllegalStateException, IOException {
        s.attribute(null, tag, Converter.dateToString(value));
    }
}
