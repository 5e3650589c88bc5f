package com.galvovex.drmkit;

/**
 * A string out-parameter set by the DRM processor.
 */
public class DmString
{
	public String result;
}
