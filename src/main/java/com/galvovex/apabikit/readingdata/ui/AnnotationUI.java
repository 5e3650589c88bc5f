/*
 * Base class for annotation painters. It holds the rect getter that maps an annotation to
 * on-screen rectangles, plus small drawing and color helpers. Subclasses need a getter from
 * setReadingDataRectsGetter before drawing, and their draw methods return early while it is null.
 */
package com.galvovex.apabikit.readingdata.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.galvovex.apabikit.readingdata.ReadingDataUI;
import com.galvovex.apabikit.readingdata.defs.ReadingDataRectsGetter;

import java.util.ArrayList;

public abstract class AnnotationUI extends ReadingDataUI {

	protected static final int MAX_WIDTH = 5;
	protected static final int MIN_WIDTH = 1;
	protected ReadingDataRectsGetter mRectsGetter = null;

	public void setReadingDataRectsGetter(ReadingDataRectsGetter getter) {
		mRectsGetter = getter;
	}

	/**
	 * following helper functions are for sub-classes to use
	 */

	protected void drawRects(Canvas canvas, ArrayList<Rect> rects, final Paint paint) {
		for (Rect rc : rects) {
			canvas.drawRect(rc, paint);
		}
	}

	/**
	 * Builds a new Paint on each call, so only the color differs from a default fill paint.
	 */
	protected void drawRects(Canvas canvas, ArrayList<Rect> rects, int color) {
		Paint pnt = new Paint();
		pnt.setColor(color);
		drawRects(canvas, rects, pnt);
	}

	protected void drawRect(Canvas canvas, final Rect rc, int color) {
		Paint pnt = new Paint();
		pnt.setColor(color);
		canvas.drawRect(rc, pnt);
	}

	protected void drawHorLine(int y, int left, int right, Canvas canvas, final Paint pnt) {
		canvas.drawLine(left, y, right, y, pnt);
	}

	/**
	 * Keeps the RGB of srcColor and replaces its alpha.
	 */
	protected int getBlendedColor(int alpha, int srcColor) {
		return Color.argb(alpha, Color.red(srcColor), Color.green(srcColor), Color.blue(srcColor));
	}

	/**
	 * Forces full opacity while keeping RGB: a half-transparent red becomes solid red.
	 */
	protected int removeBlendPart(int blendedColor) {
		return Color.argb(255, Color.red(blendedColor), Color.green(blendedColor), Color.blue(blendedColor));
	}

	/**
	 * Scales a logical line width by the getter's scale, rounds half up and clamps to 1..5 pixels.
	 * Width 2 at scale 1.3 gives 2.6 + 0.5 = 3.1, so 3. Width 10 at scale 1 clamps to 5. Width 0.2
	 * rounds to 0 and becomes 1. mRectsGetter must be set.
	 */
	protected int getClientWidth(float width) {
		float scale = mRectsGetter.getScale();
		int clientWidth = (int) (width * scale + 0.5);
		if (clientWidth > MAX_WIDTH) {
			clientWidth = MAX_WIDTH;
		} else if (clientWidth < MIN_WIDTH) {
			clientWidth = MIN_WIDTH;
		}
		return clientWidth;
	}

	// low-bit is 1
	protected boolean isOdd(int number) {
		return (number & 1) == 1;
	}
}
