package com.galvovex.epubkit;

import com.galvovex.commondef.CommonBox;
import com.galvovex.commondef.CommonMargin;

/**
 * Default layout of a document, in millimetres: page boxes and margins for each screen
 * direction, font size and zoom.
 */
public class EbLayoutParam {
	public int dpi;
	public EbFontCharsets fontCharsets;
	public CommonBox boxVertical;
	public CommonBox boxHorizontal;
	public CommonMargin marginVertical;
	public CommonMargin marginHorizontal;
	public float fontSize;
	public float maxFontSize;
	public int marginOption;
	public int screenDirection;
	public float zoom;
	public int language;
}
