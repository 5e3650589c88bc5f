package com.galvovex.apabikit.view.txt;

import com.galvovex.cebxkit.CxFlowRenderResult;
import com.galvovex.txtkit.TXTPageWrapper;

/**
 * Where a rendered TXT page lies: its start and end offsets and the page object.
 */
public class TxtRenderResult extends CxFlowRenderResult {
	public long mStartOffset;
	public long mCurrentOffset;
	public TXTPageWrapper page;
}
