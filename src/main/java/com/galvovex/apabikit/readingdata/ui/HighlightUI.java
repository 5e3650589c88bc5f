/*
 * Paints each highlight annotation as filled rectangles, using the rectangles the rect getter
 * derives for it and the highlight's own color, alpha included.
 */
package com.galvovex.apabikit.readingdata.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.galvovex.apabikit.def.Highlight;
import com.galvovex.apabikit.view.PageView;

import java.util.ArrayList;

public class HighlightUI extends AnnotationUI {
	private ArrayList<Highlight> mHighlights = new ArrayList<Highlight>();

	public void setHighlights(ArrayList<Highlight> highlights) {
		mHighlights = highlights;
	}

	public void draw(Canvas canvas, PageView coordConverter) {
		if (mHighlights == null || mHighlights.isEmpty() || mRectsGetter == null) {
			return;
		}

		Paint paint = new Paint();
		// DARKEN keeps the darker of the highlight and the existing pixel in each channel, so dark
		// text stays visible under the colored fill.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));

		ArrayList<Rect> clientRects;
		for (Highlight highlight : mHighlights) {
			clientRects = mRectsGetter.getRects(highlight, coordConverter);
			if (clientRects != null) {
				paint.setColor(highlight.color);
				super.drawRects(canvas, clientRects, paint);
			}
		}
	}
}
