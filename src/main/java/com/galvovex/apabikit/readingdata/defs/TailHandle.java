/*
 * Positions the selection's end handle at the right edge of the bottom-most selected rectangle,
 * and supplies its drawing and touch hit area. As with the start handle, updatePos keeps the
 * previous position on a null or empty list. draw paints only when the inherited validity check
 * passes.
 */
package com.galvovex.apabikit.readingdata.defs;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.galvovex.apabikit.view.PageView;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

public class TailHandle extends Handle {

	public void updatePos(final ArrayList<CommonRect> rectsOfSelected) {
		CommonRect rect = getBottomMostRect(rectsOfSelected);
		if (rect != null) {
			x = (int) rect.right;
			top = (int) rect.top;
			bottom = (int) rect.bottom;
		}
	}

	public void draw(Canvas canvas, PageView coordConverter, Rect screenBound) {
		if (isValid()) {
			super.drawTailHandle(canvas, coordConverter, screenBound);
		}
	}

	private CommonRect getBottomMostRect(final ArrayList<CommonRect> rects) {
		CommonRect ret = null;
		if (rects != null && !rects.isEmpty()) {
			ret = rects.get(0);
			for (CommonRect e : rects) {
				// The comparison is strict, so on a tie the earliest rectangle is kept.
				if (e.bottom > ret.bottom) {
					ret = e;
				}
			}
		}
		return ret;
	}

	public Rect getBoundingBox() {
		Rect ret = new Rect();
		ret.left = x - HORIZONTAL_EXPANSION_FOR_HIT_TEST;
		ret.right = x + HORIZONTAL_EXPANSION_FOR_HIT_TEST;
		ret.top = top - VERTICALAL_EXPANSION_FOR_HIT_TEST;
		// The hit box reaches further downward, opposite to the start handle's box, which reaches
		// further upward.
		ret.bottom = bottom + VERTICALAL_EXPANSION_FOR_HIT_TEST + VERTICALAL_EXPANSION_BOTTOM;
		return ret;
	}
}
