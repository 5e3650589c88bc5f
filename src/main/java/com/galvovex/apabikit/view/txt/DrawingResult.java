package com.galvovex.apabikit.view.txt;

import com.galvovex.apabikit.txt.selection.ContentSelector;

/**
 * The pixels and position of a drawn TXT page, with its text selector.
 */
public class DrawingResult {
	public int[] pageData;
	public long startOffset;
	public long currentOffset;
	public ContentSelector contextSelector;
}
