package com.galvovex.commondef;

/**
 * How a document is protected.
 */
public class EncryptMethod {
	private int type;

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
