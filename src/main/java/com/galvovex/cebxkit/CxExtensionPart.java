package com.galvovex.cebxkit;

/**
 * An extension part stored with a document (the reading notes).
 */
public class CxExtensionPart {
	public String author;
	public String company;
	public String name;
	public String partID;
	public String version;
	public byte[] filedataBuf;

	public void NewData(int length) {
		filedataBuf = new byte[length];
	}
}
