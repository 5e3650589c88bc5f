package com.galvovex.commondef;

/**
 * A layout box (left, top, right, bottom) handed to the renderer.
 */
public class CommonBox {
	public float left;
	public float top;
	public float right;
	public float bottom;

	public CommonBox(float left, float top, float right, float bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
}
