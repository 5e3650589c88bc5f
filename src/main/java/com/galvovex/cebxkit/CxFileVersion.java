package com.galvovex.cebxkit;

/**
 * Version of a document file: version packs major (bits 8-15) and minor (bits 0-7); subset 16
 * marks a file that takes annotations.
 */
public class CxFileVersion {
	public int subset;
	public int version;
}
