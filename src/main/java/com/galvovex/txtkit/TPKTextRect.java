package com.galvovex.txtkit;

import com.galvovex.commondef.CommonBox;

import java.util.ArrayList;

/**
 * The boxes, one per character, that the text-rect natives add.
 */
public class TPKTextRect
{
	public ArrayList<CommonBox> rects = new ArrayList<CommonBox>();
}
