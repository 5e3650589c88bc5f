package com.galvovex.commondef;

/**
 * A string out-parameter set by the renderer.
 */
public class CommonString {
	public String result;
}
