package com.galvovex.mercury;

/**
 * A layout box (left, top, right, bottom) read by the block processor.
 */
public class MpBox
{
	public float left;
	public float top;
	public float right;
	public float bottom;
}
