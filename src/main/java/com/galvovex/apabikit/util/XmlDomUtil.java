/*
 * Reads typed values out of DOM elements. getNodeValue returns the value of the first child node
 * of the first descendant element with the given tag. The int and float readers parse that text,
 * while the attribute readers parse an attribute of the element itself. Each numeric reader
 * returns the caller's default when the value is missing or does not parse.
 */
package com.galvovex.apabikit.util;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlDomUtil {
	public static String getNodeValue(Element elem, String fieldName) {
		String ret = null;

		NodeList nodes = elem.getElementsByTagName(fieldName);
		if (nodes != null) {
			Node child = nodes.item(0);
			if (child != null) {
				// Only the first child is read, so <n>12</n> gives "12". For an element child DOM
				// getNodeValue is null, so <n><b>5</b></n> gives null.
				Node childValue = child.getFirstChild();
				if (childValue != null) {
					ret = childValue.getNodeValue();
				}
			}
		}
		return ret;
	}

	public static int getNodeValueAsInt(Element elem, String name,
			int defaultValue) {
		int ret = defaultValue;
		String tmp = getNodeValue(elem, name);
		if (tmp != null) {
			try {
				ret = Integer.parseInt(tmp);
			} catch (NumberFormatException e) {
				// The parse error is printed and the default kept, e.g. "3.5" read as an int
				// returns defaultValue.
				e.printStackTrace();
			}
		}
		return ret;
	}

	public static float getNodeValueAsFloat(Element elem, String name,
			float defaultValue) {
		float ret = defaultValue;
		String tmp = getNodeValue(elem, name);
		if (tmp != null) {
			try {
				ret = Float.parseFloat(tmp);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	public static int getNodeIntAttribute(Element node, String attributeName, int defaultValue)
	{
		int ret = defaultValue;
		if (attributeName == null || attributeName.length() == 0 || node == null)
			return ret;
		
		// DOM gives empty text for an absent attribute, which fails to parse, so the default is
		// returned there too.
		String tmp = node.getAttribute(attributeName);
		if (tmp == null)
			return ret;
		else
		{
			try {
				ret = Integer.parseInt(tmp);
			} catch (NumberFormatException e) {
				//DO NOTHING.
			}
			
			return ret;
		}
	}

	public static long getNodeLongAttribute(Element node, String attributeName, long defaultValue)
	{
		long ret = defaultValue;
		if (attributeName == null || attributeName.length() == 0 || node == null)
			return ret;
		
		String tmp = node.getAttribute(attributeName);
		if (tmp == null)
			return ret;
		else
		{
			try {
				ret = Long.parseLong(tmp);
			} catch (NumberFormatException e) {
				//DO NOTHING.
			}
			
			return ret;
		}
	}
}
