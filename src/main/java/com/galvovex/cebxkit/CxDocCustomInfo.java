package com.galvovex.cebxkit;

/**
 * One custom metadata item of a document.
 */
public class CxDocCustomInfo {
	public String itemName;
	public String itemValue;
}
