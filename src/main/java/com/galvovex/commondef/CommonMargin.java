/*
 * Holds four float margins in public fields, all set at once by the constructor.
 */
package com.galvovex.commondef;

/**
 * Page margins handed to the renderer.
 */
public class CommonMargin {
	public float top;
	public float bottom;
	public float left;
	public float right;

	/**
	 * Arguments run top, bottom, left, right, unlike CommonBox's left, top, right, bottom.
	 */
	public CommonMargin(float top, float bottom, float left, float right) {
		this.top = top;
		this.bottom = bottom;
		this.left = left;
		this.right = right;
	}
}
