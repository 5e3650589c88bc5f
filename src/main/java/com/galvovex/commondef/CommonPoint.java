package com.galvovex.commondef;

/**
 * A point handed to the renderer.
 */
public class CommonPoint {
	public float x;
	public float y;
}
