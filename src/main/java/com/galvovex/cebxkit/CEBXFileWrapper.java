/*
 * Wraps a native file that can hold several documents. The static mInitialized counter gates both
 * OpenDoc overloads. After a native open returns 0, the current values of mXEKDoc and
 * mXEKStructureDoc are passed into a new CEBXDocWrapper, which keeps its own copies. CloseDoc
 * sends the doc wrapper's handle back to native code, and DRM information is read through a
 * null-checked native call.
 */
package com.galvovex.cebxkit;

import com.galvovex.commondef.CommonDocInfo;
import com.galvovex.commondef.CommonFileInfo;

public class CEBXFileWrapper {
	public static final int XEK_SECURITY_NONE = 0;
	public static final int XEK_SECURITY_LOCAL = 1;
	public static final int XEK_SECURITY_DRM = 2;

	/**
	 * Static, so it is shared by all instances. IsInitialized treats any positive value as
	 * initialized, and both OpenDoc overloads return null while it is 0.
	 */
	private static long mInitialized = 0;

	private long mCEBXCBFileOP = 0;
	private long mXEKFile = 0;
	private long mXEKDoc = 0;		//下级模块持有外部句柄, 不释放
	private long mXEKStructureDoc = 0;//下级模块持有外部句柄, 不释放

	public boolean IsInitialized() {
		return mInitialized > 0 ? true : false;
	}

	public long getXEKFileID() {
		return this.mXEKFile;
	}
	
	public CEBXDocWrapper OpenDoc(int id) {
		long nRet = -1;
		if (IsInitialized()) {
			// Zero from the native open means success; any other value makes OpenDoc return null.
			nRet = OpenXEKDoc(id);
			if (nRet == 0) {	//只有成功才打开文档
				return new CEBXDocWrapper(this.mXEKDoc,this.mXEKStructureDoc);
			}
		}
		return null;
	}

	/**
	 * Uses the handle stored in the given doc wrapper, not this file's mXEKDoc field; a null doc
	 * throws NullPointerException.
	 */
	public void CloseDoc(CEBXDocWrapper doc) {
		CloseXEKDoc(doc.GetXEKDoc());
	}

	/**
	 * 打开带密码保护的文档
	 * @param id
	 * @param password
	 * @return
	 */
	public CEBXDocWrapper OpenDoc(int id, String password) {
		// A null password returns null without any native call.
		if (IsInitialized() && password != null) {
			long nRet = OpenXEKDoc(id, password);
			if (nRet == 0) {	//只有成功才打开文档
				return new CEBXDocWrapper(this.mXEKDoc,this.mXEKStructureDoc);
			}
		}
		return null;
	}

	/**
     * 获取DRM信息
     * @param docIndex
     * @param drmInfo
     * @return
     */
	public int getDocDRMInfo(int docIndex, XekDRMInfo drmInfo) {
	    // A null drmInfo gives -1; otherwise the native result is passed through unchanged.
	    int ret = -1;
	    if (null != drmInfo) {
	        ret = nativeGetDocDRMInfo(docIndex, drmInfo);
	    }
	    return ret;
	}

	public native void Close();

	public native boolean Open(String pFileName, int nMode);

	public native boolean OpenOP(CEBXCBFileOP pFileOP, int nMode);

	public native boolean Init(String pFontPath, String pAppPath,
			String pSSOProfileName);

	/**
	 * 注册系统不存在的字体名称到字体文件的映射
	 * @param facename
	 * @param fontfilename
	 * @return
	 */
	public native boolean RegisterFontFaceName(String facename,
			String fontfilename);

	public native boolean Destroy();

	public native int GetDocumentCount();

	public native void GetCustomInfo(int id, int index,CxDocCustomInfo pCustomInfo);
	
	public native int GetCustomInfoCount(int id);
	
	public native void GetDocCoverData(int id, CommonFileInfo pFileInfo);

	public native int GetDocSecurityType(int id);

	public native void GetFileVersion(CxFileVersion pFileVersion);

	public native void GetDocInfo(int id, CommonDocInfo pDocInfo);

	private native void CloseXEKDoc(long lXEKDoc);

	private native long OpenXEKDoc(int id);

	private native long OpenXEKDoc(int id, String password);
	
	private native int nativeGetDocDRMInfo(int docIndex, XekDRMInfo drmInfo);
}
