package com.galvovex.pdfkit;

/**
 * One outline item, filled by PDFOutlineWrapper.GetNextItemInfo.
 */
public class PDFOutlineItemInfo {
	public int index = 0;
	public boolean haschild = false;
	public String title = null;
}
