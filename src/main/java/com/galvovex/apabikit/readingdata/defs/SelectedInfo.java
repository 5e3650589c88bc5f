/*
 * Carries the current text selection as a list of rectangles plus its text, with helpers for hit
 * testing and for the bounding box. The copy constructor, copyTo and setRects share the list
 * reference, so later edits to the list show through every holder.
 */
package com.galvovex.apabikit.readingdata.defs;

import android.graphics.Rect;

import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

public class SelectedInfo {
	public ArrayList<CommonRect> rects = null;
	public String text = null;

	public SelectedInfo() {
	}

	public SelectedInfo(SelectedInfo obj) {
		rects = obj.rects;
		text = obj.text;
	}

	public SelectedInfo(ArrayList<CommonRect> rects, String text) {
		this.rects = rects;
		this.text = text;
	}

	/**
	 * Returns the previous list, which may be null.
	 */
	public ArrayList<CommonRect> setRects(final ArrayList<CommonRect> rects) {
		ArrayList<CommonRect> old = this.rects;
		this.rects = rects;
		return old;
	}

	public boolean isValid() {
		// A selection is valid only with non-null text and at least one rectangle; an empty string
		// still counts.
		return rects != null && text != null && !rects.isEmpty();
	}

	public void clear() {
		rects = null;
		text = null;
	}

	// point is in same coordinate of rects
	public boolean contains(float x, float y) {
		boolean ret = false;
		if (rects != null && !rects.isEmpty()) {
			// The point is truncated to int, and so are the rect edges in convert, so x 10.9 tests
			// as 10. Rect.contains excludes the right and bottom edges.
			int ix = (int) x;
			int iy = (int) y;
			Rect rect = new Rect();
			for (CommonRect e : rects) {
				convert(e, rect);
				if (rect.contains(ix, iy)) {
					ret = true;
					break;
				}				
			}
		}
		return ret;
	}

	/**
	 * Writes the union of all rectangles into the caller's rect and returns true. With null or
	 * empty rects it leaves rect untouched and returns false. For example, (0,0,10,5) and
	 * (5,8,20,12) give (0,0,20,12).
	 */
	public boolean getBoundingBox(CommonRect rect) {
		boolean ret = false;
		if (rects != null && !rects.isEmpty()) {
			CommonRect first = rects.get(0);
			rect.left = first.left;
			rect.top = first.top;
			rect.right = first.right;
			rect.bottom = first.bottom;
			for (CommonRect e : rects) {
				if (e.left < rect.left) {
					rect.left = e.left;
				}
			
				if (e.right > rect.right) {
					rect.right = e.right;
				}
				if (e.top < rect.top) {
					rect.top = e.top;
				}

				if (e.bottom > rect.bottom) {
					rect.bottom = e.bottom;
				}
			}
			ret = true;
		}
		return ret;
	}

	public void copyTo(SelectedInfo dest) {
		dest.rects = rects;
		dest.text = text;
	}

	private void convert(final CommonRect src, Rect dest) {
		dest.left = (int) src.left;
		dest.right = (int) src.right;
		dest.top = (int) src.top;
		dest.bottom = (int) src.bottom;
	}
}
