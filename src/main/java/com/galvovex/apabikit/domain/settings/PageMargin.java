/*
 * All four margins start at 0, and each setter stores its value as given, with no check against
 * negative numbers.
 */
package com.galvovex.apabikit.domain.settings;

/**
 * 页边距（像素）
 */
public class PageMargin {
	private int mLeft;
	private int mTop;
	private int mRight;
	private int mBottom;

	public int getLeft() {
		return mLeft;
	}

	public void setLeft(int left) {
		mLeft = left;
	}

	public int getTop() {
		return mTop;
	}

	public void setTop(int top) {
		mTop = top;
	}

	public int getRight() {
		return mRight;
	}

	public void setRight(int right) {
		mRight = right;
	}

	public int getBottom() {
		return mBottom;
	}

	public void setBottom(int bottom) {
		mBottom = bottom;
	}
}
