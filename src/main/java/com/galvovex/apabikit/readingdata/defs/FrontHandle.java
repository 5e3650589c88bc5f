/*
 * Positions the selection's start handle at the left edge of the top-most selected rectangle, and
 * supplies its drawing and touch hit area. Call updatePos with the current selection rectangles
 * before draw or getBoundingBox. When the list is null or empty, updatePos keeps the previous
 * position.
 */
package com.galvovex.apabikit.readingdata.defs;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.galvovex.apabikit.view.PageView;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

public class FrontHandle extends Handle {
	public void updatePos(final ArrayList<CommonRect> rectsOfSelected) {
		CommonRect rect = getTopMostRect(rectsOfSelected);
		if (rect != null) {
			x = (int) rect.left;
			top = (int) rect.top;
			bottom = (int) rect.bottom;
		}
	}

	public void draw(Canvas canvas, PageView coordConverter, Rect screenBound) {
		if (isValid()) {
			super.drawFrontHandle(canvas, coordConverter, screenBound);
		}
	}

	public Rect getBoundingBox() {
		Rect ret = new Rect();
		ret.left = x - HORIZONTAL_EXPANSION_FOR_HIT_TEST;
		ret.right = x + HORIZONTAL_EXPANSION_FOR_HIT_TEST;
		// The hit box reaches further upward than downward; the tail handle's box does the
		// reverse.
		ret.top = top - VERTICALAL_EXPANSION_FOR_HIT_TEST - VERTICALAL_EXPANSION_TOP;
		ret.bottom = bottom + VERTICALAL_EXPANSION_FOR_HIT_TEST;
		return ret;
	}

	private CommonRect getTopMostRect(final ArrayList<CommonRect> rects) {
		CommonRect ret = null;
		if (rects != null && !rects.isEmpty()) {
			ret = rects.get(0);
			for (CommonRect e : rects) {
				// The comparison is strict, so on a tie the earliest rectangle is kept: two rects
				// with top 40 give the first one.
				if (e.top < ret.top) {
					ret = e;
				}
			}
		}
		return ret;
	}
}
