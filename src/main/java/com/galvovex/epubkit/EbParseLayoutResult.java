package com.galvovex.epubkit;

/**
 * Where a chapter page is asked for and where it was found. The render option (1 page number,
 * 2 paragraph and element index, 3 percent, 4 tag) is read on the Java side only; the GetPage
 * calls fill the other fields, and ret is 0 when the page was found.
 */
public class EbParseLayoutResult {
	public int pageNo = 1;
	public int paraIndex = 0;
	public int elemIndex = 0;
	public float percent = 0;
	public String tag = null;
	public int ret = 0;

	private int renderOption = 1;

	public int getRenderOption() {
		return renderOption;
	}

	public void setRenderOption(int renderOption) {
		this.renderOption = renderOption;
	}
}
