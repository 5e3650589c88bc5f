/*
 * Holds the attributes of the parser's current XML element as name-to-string pairs so they can be
 * read later by name. parseAttributes fills the map, then the typed getters parse the stored
 * strings, using the caller's default when a name is absent.
 */
package com.galvovex.apabikit.def;

import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class AttributeTempStore {
	private HashMap<String, String> mMap = new HashMap<String, String>();

	/**
	 * With clearOld false, attributes from earlier calls stay, and a repeated name keeps the
	 * newest value.
	 */
	public void parseAttributes(XmlPullParser parser, boolean clearOld) {
		if (clearOld)
			mMap.clear();
		
		final int n = parser.getAttributeCount();
		for (int i = 0; i < n; ++i) {
			String name = parser.getAttributeName(i);
			String value = parser.getAttributeValue(i);
			mMap.put(name, value);
		}
	}
	
	/**
	 * The default applies only to an absent key; a present but non-numeric value throws
	 * NumberFormatException, and the float and long getters behave the same way.
	 */
	public int getAsInt(String key , int defaultValue) {
		int val = defaultValue;
		String gotContent = mMap.get(key);
		if (gotContent != null)
			val = Integer.parseInt(gotContent);
		return val;
	}

	public String getAsString(String key) {
		return mMap.get(key);
	}

	public float getAsFloat(String key , float defaultValue) {
		float val = defaultValue;
		String gotContent = mMap.get(key);
		if (gotContent != null)
			val = Float.parseFloat(gotContent);
		return val;
	}
	
	public long getAsLong(String key , long defaultValue) {
		long val = defaultValue;
		String gotContent = mMap.get(key);
		if (gotContent != null)
			val = Long.parseLong(gotContent);
		return val;
	}

}
