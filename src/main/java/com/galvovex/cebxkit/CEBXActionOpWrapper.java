package com.galvovex.cebxkit;

import com.galvovex.commondef.CommonGotoDest;

/**
 * Wraps a native action-op handle of a graphic ref.
 */
public class CEBXActionOpWrapper {
	private long mXEKActionOp;

	public CEBXActionOpWrapper() {
		mXEKActionOp = 0;
	}

	public void SetXEKActionOp(long handle) {
		mXEKActionOp = handle;
	}

	public native int GetType();

	public native String GetBase();

	public native String GetURI();

	public native boolean GetGotoDest(CommonGotoDest dest);
}
