package com.galvovex.txtkit;

import com.galvovex.commondef.CommonBox;
import com.galvovex.commondef.CommonMargin;

/**
 * Layout of a text document in pixels, set by TXTDocWrapper.nativeSetLayoutParam.
 */
public class TPKLayoutParam
{
	public int DPI;
	public int tabStop;
	public CommonBox rcBoxV;
	public CommonBox rcBoxH;
	public CommonMargin marginV;
	public CommonMargin marginH;
	public int screenDirection;
	public int alignType;
	public int blankLineStategy;
	public float lineGap;
	public float paraSpace;
}
