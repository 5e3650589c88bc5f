/*
 * Reads an EPUB book's metadata and cover for the library: it opens the book, either plainly
 * through an EPUBAPIWrapper or through a DRM processor when a voucher file exists on disk. It then
 * fills a FileInfo with author, title, cover path, size and security flags. Author and title share
 * one cached CommonDocInfo fetched from the document wrapper on first use. open must run before
 * the info getters, and close releases the wrapper through whichever path opened it, unless the
 * parser was built around a wrapper it is told is in use.
 */
package com.galvovex.apabikit.domain.doc.epub;

import android.util.Log;

import com.galvovex.apabikit.domain.doc.DocInfoParser;
import com.galvovex.apabikit.domain.doc.cebx.KernelCalls;
import com.galvovex.apabikit.domain.doc.info.FileInfo;
import com.galvovex.apabikit.util.FileUtil;
import com.galvovex.commondef.CommonDocInfo;
import com.galvovex.commondef.CommonFileInfo;
import com.galvovex.commondef.EncryptMethod;
import com.galvovex.epubkit.EPUBAPIWrapper;
import com.galvovex.epubkit.EPUBDocWrapper;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class EPUBDocInfoParser extends DocInfoParser {
	
	public static final String CAPITAL_EPUB_FILE_EXTENTION = "EPUB";
	
	/**
	 * Loaded lazily by getAuthor or getTitle, whichever runs first, then reused by both.
	 */
	private CommonDocInfo docInfo = null;
	private EPUBAPIWrapper mInitializer;
	private EPUBDocWrapper mDocWrapper = null;
	private boolean isSecurity;
	private boolean fromNetwork;
	//for drm files
	private String voucherFilePath = null;
	private KernelCalls.DRMDocAssistant drmAssistant = null;
	/**
	 * When true, close returns at once and leaves the wrapper open.
	 */
	private boolean isUsed = false;

	public EPUBDocInfoParser() {
		super();
	}

	/**
	 * Lets the parser reuse an already open wrapper; open then returns true without opening
	 * anything.
	 */
	public EPUBDocInfoParser(EPUBDocWrapper epubDocWrapper, boolean isUsed)
	{
		super();
		this.mDocWrapper = epubDocWrapper;
		this.isUsed = isUsed;
	}

	@Override
	public boolean open(String filePath, String voucherPath, String workingDir,
						 String resDir, String drmWorkingDir)
	{
		 // Base init runs and the paths are stored before the early return, so a preset wrapper
		 // still gets directories and a file path.
		 super.init(resDir, workingDir, drmWorkingDir);
		 this.mFilePath = filePath;
		 this.voucherFilePath = voucherPath;
		 
		 if (mDocWrapper != null) {
			 return true;
		 }
		 
		 mInitializer = new EPUBAPIWrapper();		 
 		 // The kernel is initialised only when it reports that it is not already initialised; a
 		 // failed Init makes open fail.
 		 if(mInitializer.IsInitialized() == false)
		 {
			 boolean rtn = mInitializer.Init(resDir, workingDir, drmWorkingDir);
			 if(rtn == false)
			 {
				 return false;		 
			 }
		 }
				 
 		// A voucher file present on disk selects the DRM path, which marks the book as from the
 		// network even when the open failed; isSecurity is not computed on this path.
 		if(this.isDRMProtected()){
 			openDRMDoc();
 			fromNetwork = true;
 			return mDocWrapper != null;
 		}
		 mDocWrapper = mInitializer.OpenDoc(mFilePath);
		 // Runs after OpenDoc whether or not it succeeded, reading the encryption method from the
		 // initialiser.
		 initIsSecurity();
 		if (mDocWrapper != null) {
 			return true;
 		}
		 return false;
	}
	
	/**
	 * Encryption types 2 and 3 set isSecurity; any other type leaves it false.
	 */
	private void initIsSecurity() {
		EncryptMethod encryptMethod = mInitializer.getEncryptMethod();
		switch (encryptMethod.getType()) {
		case 2:
		case 3:
			isSecurity = true;
			break;
		default:
			break;
		}
	}
	
	private void openDRMDoc() {
		drmAssistant = KernelCalls.openEPUBDoc(mFilePath, voucherFilePath, getDRMWorkingDir(),getDeviceId());
		if(drmAssistant != null && drmAssistant.docWrapper instanceof EPUBDocWrapper){
			mDocWrapper = ((EPUBDocWrapper)drmAssistant.docWrapper);
		}
	}
	
	/**
	 * True only when a voucher path was given and that file exists.
	 */
	private boolean isDRMProtected(){
		if(voucherFilePath == null){
			return false;
		} 
		File file = new File(voucherFilePath);
		return file.exists();
	}

	@Override
	public FileInfo getBookInfo() {
		Log.e("DocInfoParser", "EPUB:" + mFilePath + ", getBookInfo");
		FileInfo fileInfo = new FileInfo(mFilePath);
        fileInfo.setAuthor(getAuthor());
        fileInfo.setTitle(getTitle());
        fileInfo.setFilePath(mFilePath);
		
        String coverPath = getCoverFilePath(fileInfo);
		if (coverPath != null) {
            fileInfo.setCoverPath(coverPath);
		}
		
        fileInfo.setTotolPageCount(100);
        fileInfo.setFileFormat(FileUtil.getFileExt(mFilePath));
		
        Log.e("DocInfoParser", "EPUB:" + mFilePath + ", isSecurity:" + isSecurity);
		fileInfo.setIsSecurity(isSecurity);
		// The source id is 99 for books opened through DRM and 0 otherwise.
		fileInfo.setFileSourceId(fromNetwork ? 99 : 0);
		fileInfo.setFileSize(getFileSize(mFilePath));

		return fileInfo;
	}

	private int getFileSize(String filePath) {
		if (filePath != null && filePath.length() != 0) {
			return (int)FileUtil.getFileSize(filePath);
		}
		return 0;
	}
	
	/**
	 * If the wrapper is null and nothing is cached, returns "" without caching, so a later call
	 * can still fetch the info; a null author also becomes "".
	 */
	public String getAuthor()
	{
		 String author = "";
		if(this.docInfo != null){
			author = docInfo.author == null ? "" : docInfo.author;
		}else if(this.mDocWrapper == null){
			return author;
		}else{
			this.docInfo = this.mDocWrapper.GetBookInfo();
			if(this.docInfo.author == null)
				author = "";
			else
				author = this.docInfo.author;
		}
		
		return author;
	}

	@Override
	public String getTitle()
	{
		String title = "";
		if(this.docInfo != null){
			title = docInfo.title == null ? "" : docInfo.title;
		}else if(this.mDocWrapper == null){
			return title;
		}else{
			this.docInfo = this.mDocWrapper.GetBookInfo();
			if(this.docInfo.title == null)
				title = "";
			else
				title = this.docInfo.title;
		}
		
		return title;
	}
	
	@Override
	public void close() {
		// DRM-opened books are closed through KernelCalls so the processor is destroyed too; other
		// books are closed through the initialiser.
		if(this.isUsed)
		{
			return;
		}
		if(this.mDocWrapper == null)
		{
			return;
		}
		if(this.drmAssistant != null && this.drmAssistant.isDRMProtected()){
			KernelCalls.closeEPUBDoc(this.drmAssistant);
		}else{
			mInitializer.CloseDoc(this.mDocWrapper);
		}
	}	

	@Override
	protected String getConcreteExtension() {
		return CAPITAL_EPUB_FILE_EXTENTION;
	}

	private String getCoverFilePath(FileInfo fileInfo) {
		String coverFilePath = null;
		if (mBookInfoFolder == null) {
			return coverFilePath;
		}
		
		if (!createFolderIfDesired()) {
			return coverFilePath;
		}

		try {
            coverFilePath = getCoverPath(mFilePath);
			File coverFile = new File(coverFilePath);
			// An existing non-empty cover file is reused as the cache; a missing file is created
			// empty first, and only a non-empty one short-circuits, so an empty file is refilled
			// next time.
			if (!coverFile.exists()) {
				coverFile.createNewFile();
			} else if (coverFile.length() != 0L) {
				return coverFilePath;
			}
			
			
			com.galvovex.commondef.CommonFileInfo fileinfo = new com.galvovex.commondef.CommonFileInfo();
			
			getCoverImage(fileinfo);
			// Bytes are written only when the kernel returned data; the stored length bounds the
			// write.
			if(fileinfo.filedatalength > 0L && fileinfo.filedataBuf != null)
			{					
				FileOutputStream fos = new FileOutputStream(coverFile);
				DataOutputStream dos = new DataOutputStream(fos);
				dos.write(fileinfo.filedataBuf, 0, (int)fileinfo.filedatalength);
				if (dos != null)
					dos.close();
				if (fos != null)
					fos.close();
			}					
		} catch (Exception e) {
			e.printStackTrace();
			coverFilePath = null;
		}
		
		return coverFilePath;
	}	
	
	private boolean getCoverImage(com.galvovex.commondef.CommonFileInfo fileinfo)
	{
		// The result counts as success only when the kernel returns 0 and reports non-zero data
		// length.
		int ret = this.mDocWrapper.GetCover(fileinfo);
		// 0 means success
		if(ret == 0 && fileinfo.filedatalength != 0)
		{				
			return true;
		}					
		else
		{
			return false;
		}			
	}

	@Override
	protected byte[] getCoverData() {
		CommonFileInfo coverFileInfo = new CommonFileInfo();
		getCoverImage(coverFileInfo);
		return coverFileInfo.filedataBuf;
	}

	@Override
	public int getDocSecurityType() {
		if (fromNetwork) {
			return 2;
		} else if (isSecurity && !fromNetwork) {
			return 3;
		}
		return 1;
	}

}
