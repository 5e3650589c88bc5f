package com.galvovex.commondef;

/**
 * An int out-parameter set by the renderer.
 */
public class CommonInt {
	public int intValue;
}
