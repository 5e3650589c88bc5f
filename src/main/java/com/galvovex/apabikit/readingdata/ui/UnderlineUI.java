/*
 * Draws underline annotations. The rect getter maps each one to client rectangles, and a solid
 * band of the scaled, clamped width is painted along each row's bottom edge. The band uses the
 * annotation's color made opaque. mUnderlines starts null, so draw returns early until a non-empty
 * list and a rect getter are set.
 */
package com.galvovex.apabikit.readingdata.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.galvovex.apabikit.def.UnderLine;
import com.galvovex.apabikit.view.PageView;

import java.util.ArrayList;

public class UnderlineUI extends AnnotationUI {

	private ArrayList<UnderLine> mUnderlines = null;

	public void setUnderlines(ArrayList<UnderLine> underlines) {
		mUnderlines = underlines;
	}

	public void draw(Canvas canvas, PageView coordConverter) {
		if (mUnderlines == null || mUnderlines.isEmpty() || mRectsGetter == null) {
			return;
		}

		Paint pnt = new Paint();
		ArrayList<Rect> clientRects;
		for (UnderLine underline : mUnderlines) {
			clientRects = mRectsGetter.getRects(underline, coordConverter);
			if (clientRects != null) {
				pnt.setColor(super.removeBlendPart(underline.color));
				drawBottomLines(canvas, clientRects, pnt, getClientWidth(underline.lineWidth));
			}
		}
	}

	private void drawBottomLines(Canvas canvas, ArrayList<Rect> clientRects, final Paint pnt, int lineWidth) {
		int verHalfWidth = lineWidth >> 1;
		boolean oddLineWidth = isOdd(lineWidth);
		Rect recttmp;
		for (Rect rc : clientRects) {
			if (rc.height() <= 0) {
				continue;
			}

			// if line-width is larger than row-height, clamp it to row-height
			int rowWidth = lineWidth;
			// A row thinner than the width caps it: height 2 with width 5 draws 2 pixels.
			if (rowWidth > rc.height()) {
				rowWidth = rc.height();
			}
			verHalfWidth = rowWidth >> 1;
			oddLineWidth = isOdd(rowWidth);

			recttmp = new Rect();
			recttmp.left = rc.left;
			recttmp.right = rc.right;
			// The band straddles the row's bottom edge, so part of it lies below the row. Bottom
			// 20 with width 3 gives 19..22; width 4 gives 18..22.
			recttmp.top = rc.bottom - verHalfWidth;
			recttmp.bottom = rc.bottom + verHalfWidth;
			if (oddLineWidth) {
				recttmp.bottom++;
			}

			canvas.drawRect(recttmp, pnt);
		}
	}
}
