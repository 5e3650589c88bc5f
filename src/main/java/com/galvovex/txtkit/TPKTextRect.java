package com.galvovex.txtkit;

import com.galvovex.commondef.CommonBox;

import java.util.ArrayList;

/**
 * The boxes that the text-rect natives add, one per line of the range.
 */
public class TPKTextRect
{
	public ArrayList<CommonBox> rects = new ArrayList<CommonBox>();
}
