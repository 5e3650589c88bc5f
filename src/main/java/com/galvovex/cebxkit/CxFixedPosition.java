package com.galvovex.cebxkit;

/**
 * A position on a fixed page: 1-based page number and a point in document units.
 */
public class CxFixedPosition {
	public long pagenum;
	public double xpos;
	public double ypos;

	public CxFixedPosition() {
	}

	public CxFixedPosition(long pagenum, double xpos, double ypos) {
		this.pagenum = pagenum;
		this.xpos = xpos;
		this.ypos = ypos;
	}
}
