package com.galvovex.commondef;

/**
 * Document metadata filled by the renderer.
 */
public class CommonDocInfo {
	public String title;
	public String author;
	public String publisher;
}
