package com.galvovex.pdfkit;

/**
 * The outline of a PDF document, by the handle that PDFDocWrapper.GetOutline returns. Items are
 * reached by index: the root, then the first child or the next sibling of an item.
 */
public class PDFOutlineWrapper {
	public static final int DPK_TQ_ROOT = 0;
	public static final int DPK_TQ_FIRSTCHILD = 1;
	public static final int DPK_TQ_NEXTSIBLING = 2;

	private long mDPKOutline = 0;

	public PDFOutlineWrapper(long handle) {
		mDPKOutline = handle;
	}

	/**
	 * Fills itemInfo with the item that queryType asks for from the item at index; false when
	 * there is none.
	 */
	public native boolean GetNextItemInfo(int index, PDFOutlineItemInfo itemInfo, int queryType);

	/**
	 * The 1-based page number the item at index points at, or 0 without one.
	 */
	public native int GetOutlineDestNum(int index);
}
