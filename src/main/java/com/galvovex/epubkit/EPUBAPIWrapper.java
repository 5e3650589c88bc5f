package com.galvovex.epubkit;

import com.galvovex.commondef.EncryptMethod;

import java.io.UnsupportedEncodingException;

/**
 * EPUB Service Layer API
 * 
 * NOTE : handle class provided
 */
public class EPUBAPIWrapper {


	/**
	 * EPUB file encrypt method
	 */
	public static final int EPUB_ENCRYPTMETHOD_NONE = 1;
	public static final int EPUB_ENCRYPTMETHOD_UNKNOWN	= 2;
	public static final int EPUB_ENCRYPTMETHOD_DRM = 4;
	
	/**
	 * Reference to C++ object
	 */
	private long mERKDoc = 0;
	/**
	 * Passed unchanged to nativeOpenDoc and translated by getEncryptMethod; its default of 0
	 * matches no constant and is reported like UNKNOWN.
	 */
	private int encryptType;
	
	/**
	 * "Get" method
	 */
	public long GetEPUBFile(){
		return mERKDoc;
	}
	/**
	 * "Set" method
	 */
	public void SetEPUBFile(long file){
		mERKDoc = file;
	}

	// ---------------------------------------------------------------------------
	// Interface Methods
	// ---------------------------------------------------------------------------
	
	//
	// API ENTRY
	//
	
	public native boolean Init(String strPath,String strFontsPath,String strRegUser);
	public native boolean Destroy();
	private native boolean Open(String filedir);
	
	/**
	 * Is Initialized ??
	 */
	public boolean IsInitialized()
	{
		// mInitialized is static, so this answers for every wrapper instance at once, not just
		// this one.
		return (mInitialized > 0);
	}
	
	/**
	 * Open EPUB file
	 * @param filedir: EPUB file path
	 * @return EPUBDocWrapper handle
	 */
	public EPUBDocWrapper OpenDoc(String filedir)
	{
		// The boolean from Open is not checked; success is judged only by mERKDoc being nonzero
		// afterwards.
		this.Open(filedir);
		if (mERKDoc == 0){
			return null;
		}else{
			return new EPUBDocWrapper(mERKDoc);
		}
	}
	public EncryptMethod getEncryptMethod(){
		EncryptMethod temp = new EncryptMethod();
		// Maps the native codes 1, 2 and 4 to types 0, 1 and 2; any other value, including 0,
		// gives type 1.
		switch (encryptType) {
		case EPUB_ENCRYPTMETHOD_NONE:
			temp.setType(0);
			break;
		case EPUB_ENCRYPTMETHOD_UNKNOWN:
			temp.setType(1);
			break;
		case EPUB_ENCRYPTMETHOD_DRM:
			temp.setType(2);
			break;
		default:
			temp.setType(1);
			break;
		}
		return temp;
	}
	
	/**
	 * Close document
	 * @param doc: document handle
	 */
	public void CloseDoc(EPUBDocWrapper doc)
	{
		// Close works on mERKDoc, so the handle of the document being closed must be loaded first;
		// without this the last opened document would be closed instead.
		mERKDoc = doc.getDoc();
		this.Close();
	}
	
	private native void Close();
	
	/**
	 * Is Initialized ??
	 */
	private static long mInitialized = 0;
	/**
	 * Open EPUB file with a key
	 * @param strFileUrl: EPUB file path
	 * @param fileKey: key used to open the file
	 * @return EPUBDocWrapper handle
	 */
	public EPUBDocWrapper OpenDoc(String strFileUrl, String fileKey){
		EPUBDocWrapper epubDocWrapper = null;
		// A null path or key returns null without calling native code.
		if (null == strFileUrl || null == fileKey){
			return epubDocWrapper;
		}
		byte[] pbKey = null;
		try {
			pbKey = fileKey.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (null == pbKey){
			return epubDocWrapper;
		}
		// The returned code is not checked; the result depends only on mERKDoc.
		this.nativeOpenDoc(strFileUrl,this.encryptType,pbKey);
		if (mERKDoc != 0){
			epubDocWrapper = new EPUBDocWrapper(mERKDoc);
		}
		return epubDocWrapper;
	}

	private native int nativeOpenDoc(String strFileUrl,int enType,byte[] password);
};
