/*
 * Wraps a native PDF document handle given at construction and forwards page, outline, version and
 * metadata queries to native methods. GetPage hands pages back as long handles, and ReleasePage
 * takes them back. Rendering goes either into a caller-supplied int buffer described by a bitmap
 * info, or straight onto an Android Bitmap through the private native call.
 */
package com.galvovex.pdfkit;

import android.graphics.Bitmap;

import com.galvovex.commondef.CommonBitmapInfoDev;
import com.galvovex.commondef.CommonDocInfo;
import com.galvovex.commondef.CommonRect;

import java.io.Serializable;

public class PDFDocWrapper implements Serializable {
	
	private static final long serialVersionUID = -7879362691170428436L;
	/**
	 * Native document handle; only the constructor sets it.
	 */
	private long mDPKDoc = 0;

    /**
     * Flags for dwSmoothFlags. The nonzero values are distinct powers of two, so they can be ORed
     * together; for example TEXT | IMAGE gives 8 | 2 = 10, and NONE leaves every bit clear.
     */
    public static final transient int DK_SMOOTH_NONE = 0;
    public static final transient int DK_SMOOTH_TEXT = 8;
    public static final transient int DK_SMOOTH_IMAGE = 2;
    public static final transient int DK_SMOOTH_GRAPH = 4;

    public PDFDocWrapper(long handle) {
		mDPKDoc = handle;
	}

	public native boolean RenderPage(CommonBitmapInfoDev bitmapInfo,
			int[] buffer, int width, int height, CommonRect rcPage,
			double dbXScale, double dbYScale, double dbRotation, long dwSmoothFlags);
	
	public native int GetPageCount();

	public native long GetPage(int pageIndex);
	
	public native void ReleasePage(long dpkPage, boolean bCache);
	
	public native void GetPDFVersion(PDFVersion pdfVersion);
	
	public native long GetOutline();
	
	public native void GetDocInfo(CommonDocInfo docInfo);

    public native boolean SetDefaultFontFaceName(String lpFaceName, int iUnicode);

	/**
	 * Forwards every argument unchanged to the private native call and returns its result.
	 */
	public boolean RenderPageOnBitmap(Bitmap bitmap, int iLeft, int iTop, CommonRect rcPage,
			double dbXScale, double dbYScale, double dbRotation, long dwSmoothFlags){
		return nativeRenderPageOnBitmap(bitmap, iLeft, iTop, rcPage, dbXScale, dbYScale, dbRotation, dwSmoothFlags);
	}
		
	private native boolean nativeRenderPageOnBitmap(Bitmap bitmap, int iLeft, int iTop, CommonRect rcPage,
			double dbXScale, double dbYScale, double dbRotation, long dwSmoothFlags);
}
