package com.galvovex.txtkit;

import com.galvovex.epubkit.EbARGBColor;

/**
 * The font face name and colour a text document is drawn with.
 */
public class TPKFont
{
	public String fontfaceName;
	public EbARGBColor objFontColor = new EbARGBColor();

	public void setObjFontColor(EbARGBColor objFontColor)
	{
		this.objFontColor = objFontColor;
	}
}
