package com.galvovex.drmkit;

/**
 * A byte-array out-parameter set by the DRM processor.
 */
public class DmBytesArray
{
	public byte[] result;
}
