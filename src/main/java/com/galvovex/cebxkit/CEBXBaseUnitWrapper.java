/*
 * Keeps a native base-unit handle given at construction and returns the ID that the native side
 * reports for it.
 */
package com.galvovex.cebxkit;

public class CEBXBaseUnitWrapper {
	private long xekBaseUnit;

	public CEBXBaseUnitWrapper(long xekBaseUnit) {
		this.xekBaseUnit = xekBaseUnit;
	}

	public int getID() {
		int id = -1;
		id = nativeGetID();
		if (id == 0) {
			id = 0;
		}
		return id;
	}

	private native int nativeGetID();
}
