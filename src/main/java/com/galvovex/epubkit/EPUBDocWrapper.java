package com.galvovex.epubkit;

import com.galvovex.commondef.CommonDocInfo;
import com.galvovex.commondef.CommonFileInfo;
import com.galvovex.commondef.CommonRect;

import java.io.Serializable;

/**
 * EPUB docment operation
 * 
 * NOTE : handle class provided
 * 
 * 1.retrieve some document properties
 */
public class EPUBDocWrapper implements Serializable {
	
	// ---------------------------------------------------------------------------
	// Class Member
	// ---------------------------------------------------------------------------
	
	private static final long serialVersionUID = 7593271776639371834L;
	
	/**
	 * Reference to C++ object
	 */
	private long doc = 0;
	
	
	
	// ---------------------------------------------------------------------------
	// Methods
	// ---------------------------------------------------------------------------
	
	public EPUBDocWrapper( long doc ){
		// The handle is stored unchecked; EPUBAPIWrapper.OpenDoc only builds this with a nonzero
		// handle.
		this.doc = doc;
		
	}
	/**
	 * CloseDoc reads this to pick which native document to close.
	 */
	public long getDoc() {
		return doc;
	}
	// ---------------------------------------------------------------------------
	// Interface Methods
	// ---------------------------------------------------------------------------
	

	public int GetChapterCount(){
		return nativeGetChapetrCount();
	}
	
	/**
	 * retrieve chapter by chapter no
	 * @param chapterNo: chapter number
	 * @return EPUBChapterWrapper handle
	 */
	public EPUBChapterWrapper GetChapter(int chapterNo){
		EPUBChapterWrapper pEPUBChapterWrapper = null;
		// Chapter numbers are 1-based and the count is queried on every call. With 12 chapters, 1
		// and 12 are accepted, while 0 and 13 return null.
		if(chapterNo<=0 || chapterNo>nativeGetChapetrCount())
			return null;
		
		long handle = nativeGetChapter(chapterNo);
		// A zero handle from native code is returned as null.
		if(handle != 0){
			pEPUBChapterWrapper = new EPUBChapterWrapper(handle);
		} 
		
		return pEPUBChapterWrapper;
	}
	/**
	 * retrieve document metadata
	 * @return CommonDocInfo
	 */
	public CommonDocInfo GetBookInfo(){
		CommonDocInfo commonDocInfo =  new CommonDocInfo();
		// Native code fills the object and reports no status, so a non-null object is always
		// returned, possibly with default fields.
		nativeGetBookInfo(commonDocInfo);
		return commonDocInfo;
	}
	
	/**
	 *  retrieve outline handle of document
	 * @return EPUBOutlineWrapper handle
	 */
	public EPUBOutlineWrapper GetOutline()
	{
		long handle = nativeGetOutline();
		
		// A zero handle means the document has no outline, returned as null.
		if(handle == 0)
			return null;
		else 
			return new EPUBOutlineWrapper(handle);
	}
	
	/**
	 * retrieve cover image of current doc
	 * @param fileInfo: receives the cover image info
	 * @return result code of the native call
	 */
	public int GetCover(CommonFileInfo fileInfo){
		return nativeGetCover(fileInfo); 
	}
	
	/**
	 * retrieve chapter number by href
	 * @param strHref: like such "ch1.xhtml#15699"
	 * @return chapter number, 0 if strHref is null
	 */
	public int GetChapterNumFromActionURL(String strHref){
		// Null returns 0 without a native call, and 0 lies outside the range GetChapter accepts.
		if (null == strHref){
			return 0;
		}
		return nativeGetChapterNumFromActionURL(strHref);
	}
	
	/**
	 * get the user visible unit of a page
	 */
	public float GetPageUnit(){
		return nativeGetPageUnit();
	}
	/**
	 * set default layout  param
	 * @param layoutParam
	 */
	public int SetDefaultLayoutParam(EbLayoutParam layoutParam){
		// This and the following setters return the native result code unchanged.
		return nativeSetDefaultLayoutParam(layoutParam);
	}
	/**
	 * 	 set the font size root multiple
	 * @param fZoom:zoom
	 * @param bCheckInside
	 */
	public int SetLayoutZoom(float fZoom, boolean bCheckInside){
		return nativeSetLayoutZoom(fZoom, bCheckInside);
	}
	/**
	 * set layout screen
	 * @param nScreenDirect
	 * @param rcScreen
	 * @param rcTrim
	 */
	public int SetLayoutScreen(int nScreenDirect,CommonRect rcScreen,CommonRect rcTrim){
		return nativeSetLayoutScreen(nScreenDirect,rcScreen, rcTrim);
	}
	/**
	 * use custom paragraph style
	 * @param paragraphStyle
	 */
	public int UseCustompParagraphStyle(EbParagraphStyle paragraphStyle){
		return nativeUseCustompParagraphStyle(paragraphStyle);
	}
	/**
	 * use custom fonts
	 * @param fontCharsets
	 */
	public int UseCustomFonts( EbFontCharsets fontCharsets){
		return nativeUseCustomFonts(fontCharsets);
	}
	/**
	 * use custom front color
	 * @param argbColor
	 */
	public int UseCustomFrontColor(EbARGBColor argbColor){
		return nativeUseCustomFrontColor(argbColor);
	}
	/**
	 * clear All Chapters
	 * @param isLayoutDataOnly
	 */
	public void ClearAllChapters(boolean isLayoutDataOnly){
		// isLayoutDataOnly is passed through; its meaning rests with native code.
		nativeClearAllChapters(isLayoutDataOnly);
	}
	
	
	private native int nativeGetCover(CommonFileInfo fileInfo);
	private native void nativeClearAllChapters(boolean isLayoutDataOnly);
	private native int nativeSetLayoutScreen(int nScreenDirect,CommonRect rcScreen, CommonRect rcTrim);
	private native int nativeSetDefaultLayoutParam(EbLayoutParam layoutParam);
	private native int nativeUseCustomFrontColor(EbARGBColor argbColor);
	private native int nativeUseCustomFonts( EbFontCharsets fontCharsets);
	private native int nativeUseCustompParagraphStyle(EbParagraphStyle paragraphStyle);
	private native int nativeGetChapetrCount();
	private native long nativeGetChapter(int chapterNo);
	private native void nativeGetBookInfo(CommonDocInfo docInfo);
	private native long nativeGetOutline();
	private native int nativeGetChapterNumFromActionURL(String strHref);
	private native float nativeGetPageUnit();
	private native int nativeSetLayoutZoom(float fZoom,boolean bCheckInside);

};
