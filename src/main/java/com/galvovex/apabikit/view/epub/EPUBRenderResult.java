package com.galvovex.apabikit.view.epub;

import com.galvovex.cebxkit.CxFlowRenderResult;

/**
 * Where a rendered EPUB page lies: chapter, page in the chapter and flow position.
 */
public class EPUBRenderResult extends CxFlowRenderResult {
	public int mCurChapterNo;
	public int mCurPageNo;
	public int mParaIndex;
	public int mElemIndex;
	public float mScale;
	public float percentInChapter;
}
