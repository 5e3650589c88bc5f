package com.galvovex.txtkit;

/**
 * How TXTDocWrapper.nativeRenderPage draws a page.
 */
public class TPKRenderInfo
{
	public int dpi;
	public int smoothTag;
}
