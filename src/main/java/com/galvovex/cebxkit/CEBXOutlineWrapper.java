/*
 * Holds the top-level outline handle made by CEBXDocWrapper.GetOutline. Children are fetched by
 * index and wrapped as CEBXOutlineElemWrapper, or null when the native handle is 0.
 */
package com.galvovex.cebxkit;

import java.io.Serializable;

public class CEBXOutlineWrapper implements Serializable {
	private static final long serialVersionUID = -7734428780331961583L;
	private long mXEKOutline;

	public CEBXOutlineWrapper(long hOutline) {
		this.mXEKOutline = hOutline;
	}

	public CEBXOutlineElemWrapper GetChildByIndex(int index) {
		long outlineelem = GetXEKChildByIndex(index);
		if (outlineelem!=0)
			return new CEBXOutlineElemWrapper(outlineelem);
		else 
			return null;
	}

	public native int GetChildCount();

	private native long GetXEKChildByIndex(int index);
}
