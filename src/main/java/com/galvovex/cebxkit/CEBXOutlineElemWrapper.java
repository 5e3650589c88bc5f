/*
 * Wraps one native outline entry: its title, colour, style, expansion state and jump target come
 * from native calls, and its children are reached by index as new wrappers.
 */
package com.galvovex.cebxkit;

import com.galvovex.commondef.CommonGotoDest;

public class CEBXOutlineElemWrapper {
	private long mXEKOutlineElem;

	public CEBXOutlineElemWrapper(long hOutlineElem) {
		this.mXEKOutlineElem = hOutlineElem;
	}

	public long GetXEKHandle() {
		return mXEKOutlineElem;
	}

	/**
	 * Builds a new wrapper on each call rather than caching one; a 0 child handle from native code
	 * gives null.
	 */
	public CEBXOutlineElemWrapper GetChildByIndex(int index) {
		long outlineelem = GetXEKChildByIndex(index);
		if (outlineelem!=0)
			return new CEBXOutlineElemWrapper(outlineelem);
		else 
			return null;
	}

	public native boolean GetGotoDest(CommonGotoDest destDate);

	public native int GetTextColor();

	public native byte GetTextStyle();

	public native int GetChildCount();

	public native boolean GetExpand();

	public native String GetTitle();

	private native long GetXEKChildByIndex(int index);

}
