/*
 * Builds and caches the small bitmaps that mark annotations. getIcon reads a data item's style.
 * The note style returns a single resource bitmap, decoded on first use. The highlight,
 * delete-line and underline styles each keep a cache keyed by color, filled on a miss by drawing a
 * colored decoration together with the shared annotation bitmap. No image is decoded until the
 * first request.
 */
package com.galvovex.apabikit.def;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.HashMap;

public class SharedIcons {
	private int mAnnoIconId = -1;
	private Bitmap mAnnoIcon = null;
	/**
	 * Keys are ARGB color ints, and each style and color pair gets one bitmap; nothing in this
	 * class ever removes an entry.
	 */
	private HashMap<Integer, Bitmap> mUnderLinesIcons = new HashMap<Integer, Bitmap>();
	private HashMap<Integer, Bitmap> mDeletelinesIcons = new HashMap<Integer, Bitmap>();
	private HashMap<Integer, Bitmap> mHighlightsIcons = new HashMap<Integer, Bitmap>();

	private int mNoteResId = -1;
	private Bitmap mNoteIcon = null;

	private Resources mRes = null;

	public SharedIcons(Resources res, int annoIconId, int noteResId) {
		mRes = res;
		mAnnoIconId = annoIconId;
		mNoteResId = noteResId;
	}

	/**
	 * Returns null for any style outside 1 to 4, or when a resource fails to decode; a failed
	 * decode leaves the field null, so the next call tries again and nothing is cached.
	 */
	public Bitmap getIcon(BaseData d) {
		Bitmap ret = null;
		int style = d.getDataStyle();
		HashMap<Integer, Bitmap> list = null;
		// 1: note, 2: highlight, 3: delete line, 4: underline
		switch (style) {
		case 1:
			if (mNoteIcon == null) {
				mNoteIcon = BitmapFactory.decodeResource(mRes, mNoteResId);
			}
			ret = mNoteIcon;
			break;
		case 2:
			list = mHighlightsIcons;
			break;
		case 3:
			list = mDeletelinesIcons;
			break;
		case 4:
			list = mUnderLinesIcons;
			break;
		}

		if (list != null) {
			int color = d.color;
			if (list.containsKey(color)) {
				ret = list.get(color);
			} else {
				if (null == mAnnoIcon)
					mAnnoIcon = BitmapFactory.decodeResource(mRes,
							mAnnoIconId);

				// Icons are drawn and cached only once the base annotation bitmap exists, since
				// drawing reads its width, height and pixels.
				if (null != mAnnoIcon) {
					ret = createAnnotationIcon(d, color);
					list.put(color, ret);
				}
			}
		}

		return ret;
	}

	/**
	 * The new ARGB_8888 bitmap matches the base icon's size; style 4 draws its line at the bottom,
	 * while any other non-highlight style draws it across the middle.
	 */
	private Bitmap createAnnotationIcon(BaseData d, int color) {
		Bitmap bmp = Bitmap.createBitmap(mAnnoIcon.getWidth(),
				mAnnoIcon.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvasTemp = new Canvas(bmp);
		if (d.getDataStyle() == 2) {
			drawDecorationForHighlight(canvasTemp, color);
		} else {
			drawDecorationForLines(
					canvasTemp,
					color,
					d.getDataStyle() == 4);
		}

		canvasTemp.save(Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
				| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
				| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
				| Canvas.CLIP_TO_LAYER_SAVE_FLAG);
		canvasTemp.restore();

		return bmp;
	}

	private void drawDecorationForLines(Canvas canvasTemp, int color,
			boolean isBottom) {
		canvasTemp.drawBitmap(mAnnoIcon, 0, 0, null);
		Paint paint = new Paint();
		paint.setColor(color);
		// For an icon 20 pixels high, an underline sits on row 19 and a delete line on row 10 (20
		// >> 1).
		int y = isBottom ? (mAnnoIcon.getHeight() - 1)
				: (mAnnoIcon.getHeight() >> 1);
		canvasTemp.drawLine(1, y, mAnnoIcon.getWidth() - 1, y, paint);
	}

	/**
	 * The fill comes first so the icon's opaque pixels stay visible above the color; swapping the
	 * two draws would hide the icon.
	 */
	private void drawDecorationForHighlight(Canvas canvasTemp, int color) {
		Paint paint = new Paint();
		paint.setColor(color);
		canvasTemp.drawRect(0, 0, mAnnoIcon.getWidth(), mAnnoIcon.getHeight(),
				paint);
		canvasTemp.drawBitmap(mAnnoIcon, 0, 0, null);
	}
}
