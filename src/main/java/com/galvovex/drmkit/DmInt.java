package com.galvovex.drmkit;

/**
 * An int out-parameter set by the DRM processor.
 */
public class DmInt
{
	public int result;
}
