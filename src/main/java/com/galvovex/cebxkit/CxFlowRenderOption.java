package com.galvovex.cebxkit;

import com.galvovex.commondef.CommonRect;

/**
 * What a flow render is asked for: the display box, the position placed at baseypos (rows
 * from it go down when baseypos is 0, rows before it fill the box upwards otherwise), scale and
 * dpi, and whether only to measure.
 */
public class CxFlowRenderOption {
	public boolean measureonly;
	public int dpi;
	public CommonRect dispbox = new CommonRect();
	public int topalign;
	public CxFlowPosition posbase = new CxFlowPosition();
	public double baseypos;
	public float scale;
	public long smoothtag;
}
