package com.galvovex.commondef;

/**
 * A long out-parameter set by the renderer.
 */
public class CommonLong {
	public long longValue;
}
