package com.galvovex.commondef;

import java.util.ArrayList;

/**
 * One search hit on a page: the rectangles that cover the matched text.
 */
public class CommonSearchResult {
	public ArrayList<CommonRect> rects = new ArrayList<CommonRect>();
}
