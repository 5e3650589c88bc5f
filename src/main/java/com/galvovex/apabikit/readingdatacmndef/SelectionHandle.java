/*
 * Holds a vertical segment at x running from top to bottom, with -1 in all three fields meaning
 * unset. Hit tests pad that segment by 60 on every side and compare against the stored values
 * directly, while drawing first converts each coordinate through the PageView into client
 * coordinates. The front handle places its anchor 15 pixels above the top and the tail handle 15
 * pixels below the bottom. The anchor is drawn as the set bitmap centred on that point, or as a
 * small circle if no bitmap is set.
 */
package com.galvovex.apabikit.readingdatacmndef;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.apabikit.view.common.GraphicDefaults;

public class SelectionHandle {
	protected final int EXPANDED_LENGTH_FOR_ANCHOR_POINT = 15;
	protected final int ANCHOR_POINT_RADIUS = 3;
	protected final int HORIZONTAL_EXPANSION_FOR_HIT_TEST = 60;
	protected final int VERTICALAL_EXPANSION_FOR_HIT_TEST = 60;
	protected final int VERTICALAL_EXPANSION_TOP = 100;
	protected final int VERTICALAL_EXPANSION_BOTTOM = 100;

	protected final int ANCHOR_POINT_COLOR = GraphicDefaults.DEFAULT_SELECT_ANCHOR_COLOR;
	protected final int ACTIVATED_COLOR = GraphicDefaults.DEFAULT_ACTIVATED_COLOR;

	protected int top = -1;
	protected int bottom = -1;
	protected int x = -1;

	private Bitmap mAnchor = null;

	protected int color = ANCHOR_POINT_COLOR;

	public int getX() {
		return x;
	}

	public int getVerticalCenter() {
		// Floor of the midpoint: top 100 and bottom 131 give 115.
		return (top + bottom) >> 1;
	}

	public int getTop() {
		return top;
	}

	public int getBottom() {
		return bottom;
	}

	public void clear() {
		top = -1;
		bottom = -1;
		x = -1;
	}

	public boolean isValid() {
		// Any one of the three fields still at -1 makes the handle invalid.
		if (top == -1 || bottom == -1 || x == -1)
			return false;
		else
			return true;
	}

	public boolean hit(Point pt) {
		Rect boundingBox = getBoundingBox();
		return boundingBox.contains(pt.x, pt.y);
	}

	public boolean hit(int x, int y) {
		Rect boundingBox = getBoundingBox();
		return boundingBox.contains(x, y);
	}

	public boolean hit(FloatPoint pt) {
		Rect boundingBox = getBoundingBox();
		// Casting truncates toward zero, so a point at -0.5 is tested as 0.
		return boundingBox.contains((int) pt.x, (int) pt.y);
	}

	public boolean hit(float x, float y) {
		Rect boundingBox = getBoundingBox();
		return boundingBox.contains((int) x, (int) y);
	}

	/**
	 * Example: x 200, top 50, bottom 80 gives left 140, right 260, top -10, bottom 140.
	 * Rect.contains excludes the right and bottom edges.
	 */
	public Rect getBoundingBox() {
		Rect ret = new Rect();

		ret.left = x - HORIZONTAL_EXPANSION_FOR_HIT_TEST;
		ret.right = x + HORIZONTAL_EXPANSION_FOR_HIT_TEST;
		ret.top = top - VERTICALAL_EXPANSION_FOR_HIT_TEST;
		ret.bottom = bottom + VERTICALAL_EXPANSION_FOR_HIT_TEST;

		return ret;
	}

	/**
	 * Matches the anchor centre that drawFrontHandle uses, so callers can locate the drawn anchor.
	 */
	protected int getFrontAnchorCenterY(PageView coordConverter) {
		int clientTop = logicToClientY(coordConverter, top);
		int expandedTop = clientTop - EXPANDED_LENGTH_FOR_ANCHOR_POINT;
		return expandedTop;
	}

	protected int getTailAnchorCenterY(PageView coordConverter) {
		int clientBtm = logicToClientY(coordConverter, bottom);
		int expandedBtm = clientBtm + EXPANDED_LENGTH_FOR_ANCHOR_POINT;
		return expandedBtm;
	}

	protected void drawFrontHandle(Canvas canvas, PageView coordConverter,
			Rect screenBound) {
		Paint paint = new Paint();
		paint.setColor(color);

		// draw line that represents this handle
		int clientX = logicToClientX(coordConverter, x);
		int clientTop = logicToClientY(coordConverter, top);
		int clientBtm = logicToClientY(coordConverter, bottom);

		int expandedTop = clientTop - EXPANDED_LENGTH_FOR_ANCHOR_POINT;
		// The line starts one pixel inside the anchor's lower half. With a 20-wide bitmap the
		// radius is 10 and the line starts at expandedTop + 9. Without a bitmap the radius is 1,
		// so it starts at the anchor centre.
		canvas.drawLine(clientX, expandedTop + getAnchorRadius(1) - 1, clientX,
				clientBtm, paint);

		// draw anchor point
		int cx = clientX;
		int cy = expandedTop;
		drawAnchor(canvas, paint, cx, cy);
	}

	protected void drawTailHandle(Canvas canvas, PageView coordConverter,
			Rect screenBound) {
		Paint paint = new Paint();
		paint.setColor(color);

		// draw line that represents this handle
		int clientX = logicToClientX(coordConverter, x);
		int clientTop = logicToClientY(coordConverter, top);
		int clientBtm = logicToClientY(coordConverter, bottom);

		int expandedBtm = clientBtm + EXPANDED_LENGTH_FOR_ANCHOR_POINT;
		// Mirror of the front handle: the line stops just inside the anchor's upper half below the
		// bottom.
		canvas.drawLine(clientX, clientTop, clientX,
				expandedBtm - getAnchorRadius(1) + 1, paint);

		// draw anchor point
		int cx = clientX;
		int cy = expandedBtm;
		drawAnchor(canvas, paint, cx, cy);
	}

	public boolean isAnchorBmpSet() {
		if (mAnchor == null) {
			return false;
		}
		return true;
	}

	public void setAnchorBmp(Resources res, int drawableId) {
		// If decoding fails, BitmapFactory returns null, which keeps the circle fallback.
		Bitmap bmp = BitmapFactory.decodeResource(res, drawableId);
		setAnchorBmp(bmp);
	}

	public void setAnchorBmp(Bitmap bmp) {
		mAnchor = bmp;
	}

	private int getAnchorRadius(int defaultValue) {
		// Half the bitmap width, rounded down, serves as the radius. No bitmap height is
		// considered here.
		return (mAnchor != null ? (mAnchor.getWidth() >> 1) : defaultValue);
	}

	private void drawAnchor(Canvas canvas, Paint paint, int cx, int cy) {
		if (mAnchor == null) {
			canvas.drawCircle(cx, cy, ANCHOR_POINT_RADIUS, paint);
		} else {
			Matrix matrix = new Matrix();
			int anchorBmpHorHalf = mAnchor.getWidth() >> 1;
			int anchorBmpVerHalf = mAnchor.getHeight() >> 1;
			// Shifts the bitmap so its centre lands on (cx, cy). A 21x21 bitmap is offset by 10 on
			// each axis.
			matrix.setTranslate(cx - anchorBmpHorHalf, cy - anchorBmpVerHalf);
			canvas.drawBitmap(mAnchor, matrix, paint);
		}
	}

	private int logicToClientX(PageView coordConverter, int docX) {
		// With no converter, or a null result, the document value is returned unchanged, so
		// drawing falls back to document coordinates. Only one axis is read, and the other
		// component is passed as 0.
		if (coordConverter != null) {
			FloatPoint pt = new FloatPoint(docX, 0);
			Point clientPt = coordConverter.logicToClient(pt);
			if (clientPt != null)
				docX = clientPt.x;
		}
		return docX;
	}

	private int logicToClientY(PageView coordConverter, int docY) {
		if (coordConverter != null) {
			FloatPoint pt = new FloatPoint(0, docY);
			Point clientPt = coordConverter.logicToClient(pt);
			if (clientPt != null)
				docY = clientPt.y;
		}
		return docY;
	}
}
