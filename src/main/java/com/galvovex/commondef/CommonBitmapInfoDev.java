package com.galvovex.commondef;

/**
 * Describes a pixel buffer for the renderer: size, pixel format (2 = 32-bit ARGB), row stride
 * in bytes and dots per inch.
 */
public class CommonBitmapInfoDev {
	public int biWidth;
	public int biHeight;
	public int biPixelFormat;
	public long biStride;
	public int biDPI;
}
