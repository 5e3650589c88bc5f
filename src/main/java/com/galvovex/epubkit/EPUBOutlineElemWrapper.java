package com.galvovex.epubkit;

import java.io.Serializable;

/**
 *  outline element operation,e.g. "title" "child" "parent" are all "outline element"
 * 
 * NOTE : handle class provided
 * 
 *  1.retrieve outline element properties
 */
public class EPUBOutlineElemWrapper implements Serializable{
	
	// ---------------------------------------------------------------------------
	// Class Member
	// ---------------------------------------------------------------------------
	
	private static final long serialVersionUID = -4049077589992179241L;

	/**
	 * Reference to C++ object
	 */
	public long elem = 0;
	
	// ---------------------------------------------------------------------------
	// Methods
	// ---------------------------------------------------------------------------
	
	public EPUBOutlineElemWrapper( long elem ){
		// The handle is stored unchecked. The field is public, so any caller can read or replace
		// it.
		this.elem = elem;
	}

	// ---------------------------------------------------------------------------
	// Interface Methods
	// ---------------------------------------------------------------------------
	
	/**
	 * retrieve the outline element title
	 * @return Title
	 */
	public String GetTitle(){
		return nativeGetTitle();
	}
	
	/**
	 * retrieve Expand state of the outline element
	 * @return true:Expand;false:not
	 */
	public boolean GetExpand(){
		return nativeGetExpand();
	}
	
	/**
	 * retrieve destination of the outline element
	 * @return EbOutlineDest
	 */
	public EbOutlineDest GetDest(){
		EbOutlineDest outlineDest = new EbOutlineDest();
		// A new object is always returned; native code gives no failure signal here.
		nativeGetDest(outlineDest);
		return outlineDest;
	}
	
	/**
	 * retrieve the outline element's first Child outline element
	 * @return EPUBOutlineElemWrapper handle
	 */
	public EPUBOutlineElemWrapper GetFirstChild(){
		long outlineElem = nativeGetFirstChild();
		// A zero handle means there are no children, returned as null.
		if(outlineElem == 0){
			return null;
		} else{
			return new EPUBOutlineElemWrapper(outlineElem);
		}
	}
	
	/**
	 * retrieve the outline element's next Child outline element
	 * @param curChild: current outline element; null returns null
	 * @return  EPUBOutlineElemWrapper handle
	 */
	public EPUBOutlineElemWrapper GetNextChild(EPUBOutlineElemWrapper curChild){
		EPUBOutlineElemWrapper epubOutlineElemWrapper = null;
		// Iterate by calling GetFirstChild, then GetNextChild with the previous result until it
		// returns null. A null argument also returns null.
		if (null != curChild){
			// The whole wrapper, not just its handle, is passed to native code.
			long outlineElem = nativeGetNextChild(curChild);
			if(outlineElem != 0){
				epubOutlineElemWrapper = new EPUBOutlineElemWrapper(outlineElem);
			} 
		}
		return epubOutlineElemWrapper;
	}
	private native String nativeGetTitle();
	private native boolean nativeGetExpand();
	private native void nativeGetDest( EbOutlineDest outlineDest);
	private native long nativeGetFirstChild();
	private native long nativeGetNextChild(EPUBOutlineElemWrapper curChild);
	
};
