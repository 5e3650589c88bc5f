package com.galvovex.epubkit;

import java.io.Serializable;

/**
 * outline operation
 * 
 * NOTE : handle class provided
 * 
 * 1.retrieve outline first child and next child
 */
public class EPUBOutlineWrapper implements Serializable {
	
	// ---------------------------------------------------------------------------
	// Class Member
	// ---------------------------------------------------------------------------
	
	private static final long serialVersionUID = -3138972438633678162L;

	/**
	 * Reference to C++ object
	 */
	public long outline = 0;
	
	
	// ---------------------------------------------------------------------------
	// Methods
	// ---------------------------------------------------------------------------
	
	public EPUBOutlineWrapper( long outline ){
		// The handle is stored unchecked; EPUBDocWrapper.GetOutline only builds this with a
		// nonzero handle.
		this.outline = outline;
	}
	
	// ---------------------------------------------------------------------------
	// Interface Methods
	// ---------------------------------------------------------------------------
	
	/**
	 * retrieve the outline's first Child outline element
	 * @return EPUBOutlineElemWrapper handle
	 */
	public EPUBOutlineElemWrapper GetFirstChild(){
		// A zero handle means the outline is empty, returned as null.
		long outlineElem = nativeGetFirstChild();
		if(outlineElem == 0){
			return null;
		} else{
			return new EPUBOutlineElemWrapper(outlineElem);
		}
	}
	
	/**
	 * retrieve the outline's next Child outline element
	 * @param curChild: current outline element; null returns null
	 * @return  EPUBOutlineElemWrapper handle
	 */
	public EPUBOutlineElemWrapper GetNextChild(EPUBOutlineElemWrapper curChild){
		EPUBOutlineElemWrapper epubOutlineElemWrapper = null;
		// Iterate with GetFirstChild, then GetNextChild on each result until null. A null argument
		// returns null without calling native code.
		if (null != curChild){
			long outlineElem = nativeGetNextChild(curChild);
			if(outlineElem != 0){
				epubOutlineElemWrapper = new EPUBOutlineElemWrapper(outlineElem);
			} 
		}
		return epubOutlineElemWrapper;
		
	}
	
	private native long nativeGetFirstChild();
	private native long nativeGetNextChild(EPUBOutlineElemWrapper curChild);
	
};
