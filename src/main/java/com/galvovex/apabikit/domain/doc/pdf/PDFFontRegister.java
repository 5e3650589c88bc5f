/*
 * Registers the default ANSI and GB fonts with the native PDF layer through a PDFSyncCaller.
 * initialize stores the directories in the base class, starts the native layer if it is not yet
 * up, and then registers both fonts. The two-argument initialize can also bind those fonts as
 * defaults of the document handed to the constructor. isInitialized is true only when the native
 * layer is up and both fonts are registered.
 */
package com.galvovex.apabikit.domain.doc.pdf;

import android.content.Context;

import com.galvovex.apabikit.domain.doc.FontRegister;
import com.galvovex.apabikit.util.FileUtil;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.wrap.Kit;
import com.galvovex.pdfkit.PDFDocWrapper;

public class PDFFontRegister extends FontRegister {
	private PDFSyncCaller mFileWrapper = null;

	/**
	 * Set only after both default fonts register; a failed attempt leaves it false, so the next
	 * initialize call tries the registration again.
	 */
	private boolean mIsDefaultFontRegistered = false;
	
	private PDFDocWrapper doc;
	
	public PDFFontRegister(){
		mFileWrapper = new PDFSyncCaller();
	}
	/**
	 * The document is passed on to the caller so that setDefaultFont has a document to act on.
	 */
	public PDFFontRegister(PDFDocWrapper doc){
		this.doc = doc;
		mFileWrapper = new PDFSyncCaller();
		mFileWrapper.setDoc(this.doc);
	}

	@Override
	public boolean isInitialized() {
		return mFileWrapper.isInitialized() && mIsDefaultFontRegistered;
	}

	@Override
	public boolean initialize(Context context, String parentDir,
			String workingDir, String drmWorkingDir) {
		boolean result = true;
		// The directories are stored before the early return, so even a call on an already
		// initialized register updates them.
		super.init(parentDir, workingDir, drmWorkingDir);
		if (isInitialized())
			return result;
		if (context == null)
			return false;
		if (mFileWrapper == null)
			mFileWrapper = new PDFSyncCaller();
		// The parentDir checks apply only while this caller's native layer is not yet up.
		if (!mFileWrapper.isInitialized()) {
			if (parentDir == null)
				return false;
			if (!FileUtil.isDirectoryExist(parentDir))
				return false;
			if (!mFileWrapper.init(parentDir, getWorkingDir(), getDRMWorkingDir()))
				return false;
		}

		// GB registration is tried only after ANSI succeeds, and either failure leaves
		// mIsDefaultFontRegistered false.
		if (!mFileWrapper.registerFont("DefaultAnsiFontName", Kit.getInstance().getAnsiFontPath())){
			ReaderLog.e("PDFFontRegister", "ansi register failed");
			result = false;
		}
		else if (!mFileWrapper.registerFont("DefaultGBFontName", Kit.getInstance().getGbFontPath())){
			ReaderLog.e("PDFFontRegister", "gb register failed");
			result = false;
		}
		else{
			mIsDefaultFontRegistered = true;
			result = mFileWrapper.isInitialized();
		}
		return result;
	}

	public boolean initialize(Context context, boolean loadDefaultFonts) {
		boolean result = false;
		if (this.initialize(context, "", "", "")) {
			result = true;
			if (loadDefaultFonts) {
				// charset 0 is ANSI, 134 is GB2312
				if (mFileWrapper != null
						&& mFileWrapper.setDefaultFont(
								"DefaultAnsiFontName",
								0)
						&& mFileWrapper.setDefaultFont(
								"DefaultGBFontName",
								134)) {
					result = true;
				} else {
					result = false;
				}
			}
		}
		return result;
	}

	@Override
	public void destroy() {
	}

	@Override
	public boolean registerFont(String fontFilePath, String familyName) {
		return false;
	}
}
