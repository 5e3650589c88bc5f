package com.galvovex.commondef;

import java.io.Serializable;

/**
 * A rectangle in document or view units. The renderer fills the four sides by name, and calls
 * SetRectValue.
 */
public class CommonRect implements Serializable {
	private static final long serialVersionUID = 1L;

	public float left;
	public float top;
	public float right;
	public float bottom;

	public CommonRect() {
	}

	public CommonRect(CommonRect src) {
		src.copyTo(this);
	}

	public void SetRectValue(float l, float t, float r, float b) {
		left = l;
		top = t;
		right = r;
		bottom = b;
	}

	public boolean contains(float x, float y) {
		return x >= left && x <= right && containY(y);
	}

	public boolean containY(float y) {
		return y >= top && y <= bottom;
	}

	public void copyTo(CommonRect dest) {
		dest.SetRectValue(left, top, right, bottom);
	}

	public float getCenterX() {
		return (left + right) / 2;
	}

	public float getCenterY() {
		return (top + bottom) / 2;
	}

	/**
	 * Swaps the sides so that left <= right and top <= bottom.
	 */
	public void normalize() {
		if (left > right) {
			float t = left;
			left = right;
			right = t;
		}
		if (top > bottom) {
			float t = top;
			top = bottom;
			bottom = t;
		}
	}
}
