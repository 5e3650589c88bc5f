/*
 * Draws strike-through lines for deletion annotations. The rect getter turns each annotation into
 * client rectangles, then a solid band is painted across the vertical middle of each row. The line
 * color has its alpha forced to opaque, and its thickness is the scaled, clamped width from
 * AnnotationUI.
 */
package com.galvovex.apabikit.readingdata.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.galvovex.apabikit.def.DeleteLine;
import com.galvovex.apabikit.view.PageView;

import java.util.ArrayList;

public class DeletelineUI extends AnnotationUI {
	private ArrayList<DeleteLine> mDeletelines = new ArrayList<DeleteLine>();

	public void setDeletelines(ArrayList<DeleteLine> deletelines) {
		mDeletelines = deletelines;
	}

	public void draw(Canvas canvas, PageView coordConverter) {
		if (mDeletelines == null || mDeletelines.isEmpty() || mRectsGetter == null) {
			return;
		}

		Paint pnt = new Paint();
		ArrayList<Rect> clientRects;
		for (DeleteLine deleteline : mDeletelines) {
			clientRects = mRectsGetter.getRects(deleteline, coordConverter);
			if (clientRects != null) {
				pnt.setColor(super.removeBlendPart(deleteline.color));
				drawMiddleLines(canvas, clientRects, pnt, getClientWidth(deleteline.lineWidth));
			}
		}
	}

	private void drawMiddleLines(Canvas canvas, ArrayList<Rect> clientRects, final Paint pnt, int lineWidth) {
		int verHalfWidth = lineWidth >> 1;
		boolean oddLineWidth = isOdd(lineWidth);
		Rect recttmp;
		for (Rect rc : clientRects) {
			// Rows that are empty or inverted get no line.
			if (rc.height() <= 0) {
				continue;
			}

			// if line-width is larger than row-height, clamp it to row-height
			int rowWidth = lineWidth;
			if (rowWidth > rc.height()) {
				rowWidth = rc.height();
			}
			verHalfWidth = rowWidth >> 1;
			oddLineWidth = isOdd(rowWidth);

			recttmp = new Rect();
			recttmp.left = rc.left;
			recttmp.right = rc.right;
			// The band is centered on the row's middle, and an odd width adds one pixel below. Row
			// 10..20 with width 3: centerY 15, half 1, band 14..17, three pixels tall. Width 4
			// gives 13..17.
			recttmp.top = rc.centerY() - verHalfWidth;
			recttmp.bottom = rc.centerY() + verHalfWidth;
			if (oddLineWidth) {
				recttmp.bottom++;
			}

			canvas.drawRect(recttmp, pnt);
		}
	}
}
