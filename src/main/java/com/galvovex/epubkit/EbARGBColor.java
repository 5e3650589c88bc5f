package com.galvovex.epubkit;

/**
 * A colour by its alpha, red, green and blue parts (0..255); black by default.
 */
public class EbARGBColor {
	public int a = 255;
	public int r = 0;
	public int g = 0;
	public int b = 0;

	public EbARGBColor() {
	}

	public EbARGBColor(int a, int r, int g, int b) {
		this.a = a;
		this.r = r;
		this.g = g;
		this.b = b;
	}
}
