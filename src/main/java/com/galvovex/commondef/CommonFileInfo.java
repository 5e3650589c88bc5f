package com.galvovex.commondef;

/**
 * A block of file data (cover image, embedded file) filled by the renderer.
 */
public class CommonFileInfo {
	public byte[] filedataBuf;
	public long filedatalength;
}
