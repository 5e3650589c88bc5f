package com.galvovex.apabikit.view.common;

/**
 * Where a page starts and ends in its document; each format compares its own kind of position.
 */
public abstract class PagePosInfo {
	public abstract boolean isEqualStart(PagePosInfo right);

	public abstract boolean isEqualEnd(PagePosInfo right);
}
