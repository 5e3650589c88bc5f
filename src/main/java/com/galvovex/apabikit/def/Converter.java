/*
 * Static helpers that convert annotation values to and from the strings used in XML attributes:
 * dates, whitespace-separated number lists, RGB colors, point lists, positions and line-style
 * names. Parsers return null or the caller's default when the input has the wrong shape. A token
 * that is not a number still throws NumberFormatException.
 */
package com.galvovex.apabikit.def;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Converter {
	/**
	 * The '@' in the pattern is swapped for 'T' on output and swapped back before parsing, so
	 * stored strings carry 'T' between date and time.
	 */
	private static DateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd@HH:mm:ss");
	private static final String LINESTYLE_SOLID = "Solid";
	private static final String LINESTYLE_DASH = "Dash";
	private static final String LINESTYLE_DOT = "Dot";
	private static final String LINESTYLE_DOTDASH = "DotDash";
	private static Map<String, Integer> styles = null;
    
	public static String dateToString(Date date) {
		return mDateFormat.format(date).replace('@', 'T');
	}

	/**
	 * A parse failure is printed and yields null; a null input throws before any parsing.
	 */
	public static Date stringToDate(String formatedDate) {
		Date date = null;
		try {
			String s = formatedDate.replace('T', '@');
			date = mDateFormat.parse(s);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	public static ArrayList<Integer> split2Ints(String text) {
		// Splits on runs of whitespace; a leading blank produces an empty first token, which makes
		// the parse throw.
		String[] results = text.split("[\\s]+", Integer.MAX_VALUE);

		ArrayList<Integer> ret = new ArrayList<Integer>();
		for (String e : results)
			ret.add(Integer.parseInt(e));
		return ret;
	}

	public static ArrayList<Integer> split2Ints_FloatCompatible(String text) {
		ArrayList<Float> floats = split2Floats(text);

		ArrayList<Integer> ret = new ArrayList<Integer>();
		for (Float e : floats) {
			// The cast truncates toward zero, so "3.9 -1.5" gives 3 and -1.
			int v = (int) ((float) e);
			ret.add(v);
		}
		return ret;
	}

	public static ArrayList<Float> split2Floats(String text) {
		String[] results = text.split("[\\s]+", Integer.MAX_VALUE);

		ArrayList<Float> ret = new ArrayList<Float>();
		for (String e : results)
			ret.add(Float.parseFloat(e));
		return ret;
	}

	/**
	 * Only the first three numbers are used, and the alpha byte is set to 0xff; e.g. "255 128 0"
	 * gives 0xffff8000. Fewer than three numbers return valForFailed.
	 */
	public static int stringToColor(String text, int valForFailed) {
		ArrayList<Integer> argb = split2Ints_FloatCompatible(text);
		if (argb.size() >= 3) {
			int r = argb.get(0);
			int g = argb.get(1);
			int b = argb.get(2);
			valForFailed = 0xff << 24 | (r << 16) | (g << 8) | (b << 0);
		}
		return valForFailed;
	}
	
	/**
	 * Alpha is dropped, so 0x80102030 becomes "16 32 48".
	 */
	public static String colorToString(int color) {
	    int r = (color & 0x00ff0000) >> 16;
	    int g = (color & 0x0000ff00) >> 8;
	    int b = (color & 0x000000ff);
	    return String.format("%d %d %d", r, g, b);
	}
	
	/**
	 * Pairs consecutive numbers into points, so "1 2 3 4" gives (1,2) and (3,4); an odd count
	 * returns null.
	 */
	public static ArrayList<FloatPoint> stringToPoints(String text) {
		ArrayList<Float> floats = Converter.split2Floats(text);
		final int size = floats.size();
		ArrayList<FloatPoint> a = null;

		if ((size & 1) == 1) { // rule out invalid string(not odd)
		} else {
			a = new ArrayList<FloatPoint>();

			int i = 0;
			while (i < size) {
				FloatPoint p = new FloatPoint(floats.get(i++), floats.get(i++));
				a.add(p);
			}
		}
		return a;
	}
	
    public static String pointsToString(List<FloatPoint> ptsList) {
        if (ptsList == null || ptsList.size() == 0) {
            return "";
        } else {
            StringBuffer ret = new StringBuffer();

            final int sizeExceptLast = ptsList.size() - 1;
            for (int i = 0; i < sizeExceptLast; ++i) {
                FloatPoint pt = ptsList.get(i);
                ret.append(String.valueOf(pt.x)).append(" ").append(String.valueOf(pt.y))
                        .append(" ");
            }
            // The last point is written outside the loop so the result has no trailing space.
            FloatPoint pt = ptsList.get(sizeExceptLast);
            ret.append(String.valueOf(pt.x)).append(" ").append(String.valueOf(pt.y));

            return ret.toString();
        }
    }
    
    public static List<FloatPoint> stringToFloatPoints(String formattedStr) {
        List<FloatPoint> ret = null;
        // Null or empty input returns null, whereas pointsToString turns an empty list into "".
        if (formattedStr != null && formattedStr.length() != 0) {
            ArrayList<Float> floats = Converter.split2Floats(formattedStr);
            
            if ((floats.size() & 1) != 0) { // rule out invalid string(not odd)
            }
            else {
                ret = new ArrayList<FloatPoint>();
                final int n = floats.size();
                for (int i = 0; i < n;) {
                    ret.add(new FloatPoint(floats.get(i++), floats.get(i++)));
                }
            }
        }
        return ret;
    }
	
	public static String convertLineStyle(int lineStyle) {
		String r = LINESTYLE_SOLID;
		// Codes outside 1 to 4 fall back to "Solid".
		switch (lineStyle) {
		case 1:
			r = LINESTYLE_SOLID;
			break;
		case 2:
			r = LINESTYLE_DASH;
			break;
		case 3:
			r = LINESTYLE_DOT;
			break;
		case 4:
			r = LINESTYLE_DOTDASH;
			break;
		}
		return r;
	}
	
	public static int convertLineStyle(String style) {
		int defaultIfFailed = 1;
		return convertLineStyle(style, defaultIfFailed);
    }
    
	public static int convertLineStyle(String style,int defaultIfFailed) {
		if (style != null) {
			// The name-to-code map is built on first use.
			if (styles == null)
				createLineStyleMapCache();
			Integer value = styles.get(style);
			// e.g. "Dot" gives 3; matching is case-sensitive, so "dot" keeps the default.
			if (value != null) // conversion is TOLERABLE...
				defaultIfFailed = value;
		}
		return defaultIfFailed;
	}

    public static String lineStyleToString(int lineStyle) {
        return convertLineStyle(lineStyle);
    }
	
    public static Position stringToPosition(String strPos) {
        Position position = null;
        if (strPos != null) {
            ArrayList<Float> results = Converter.split2Floats(strPos);
            // Exactly two numbers are needed; any other count returns null.
            if (results != null && results.size() == 2) {
                position = new Position(results.get(0), results.get(1));
            }
        }
        return position;
    }
	
	public static String positionToString(Position pos) {
	    // Locale.US keeps '.' as the decimal separator, and %f prints six decimals, e.g. (1.5, 2)
	    // gives "1.500000 2.000000".
	    return (pos == null) ? "" : String.format(Locale.US, "%f %f", pos.x, pos.y);
	}
	
	private static void createLineStyleMapCache() {
		styles = new HashMap<String, Integer>();
		styles.put(LINESTYLE_SOLID, 1);
		styles.put(LINESTYLE_DASH, 2);
		styles.put(LINESTYLE_DOT, 3);
		styles.put(LINESTYLE_DOTDASH, 4);
	}
}
