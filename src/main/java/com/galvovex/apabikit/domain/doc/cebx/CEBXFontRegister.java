/*
 * Initialises the CEBX kit through a lazily created CEBXFileWrapper and registers font files under
 * their file names. initialize stores the directories in the base class and marks the kit
 * initialised only when CEBXSyncCaller.init succeeds. registerFont runs CEBXSyncCaller.init again
 * on each call, using the given resource directory or the stored one, so it does not depend on
 * initialize having run. destroy releases the wrapper only after a successful initialize.
 */
package com.galvovex.apabikit.domain.doc.cebx;

import android.content.Context;

import com.galvovex.apabikit.domain.doc.FontRegister;
import com.galvovex.apabikit.util.FileUtil;
import com.galvovex.cebxkit.CEBXFileWrapper;

/**
 * 多版式 字体 注册
 * 
 * 
 */
public class CEBXFontRegister extends FontRegister {

	/**
	 * Created on first use by initialize or registerFont, and set back to null by destroy.
	 */
	private CEBXFileWrapper mFileWrapper = null;
	private boolean mIsKitInitialized = false;
	
	@Override
	public boolean isInitialized() {
		return mIsKitInitialized;
	}
	
	@Override
	public boolean initialize(Context context, String resDir, String workDir, String drmWorkingDir) {
		super.init(resDir, workDir, drmWorkingDir);
		
		// After one successful initialisation, later calls only update the base-class directories
		// and return true.
		if(!mIsKitInitialized) {
    		if(mFileWrapper == null) {
    			mFileWrapper = new CEBXFileWrapper();
    			
    		}
    		
    		if (CEBXSyncCaller.init(mFileWrapper, resDir, workDir, drmWorkingDir)) {
    			mIsKitInitialized = true;
    		}
		}
		
		return mIsKitInitialized;
	}
	
	/**
	 * 注册字体
	 * 
	 * @param fontFilePath
	 *            字体文件的全路径
	 * @return 是否注册成功
	 */
	@Override
	public boolean registerFont(String fontFilePath, String resourceDir) {
		boolean result = false;
		// A null or empty path returns false without creating the wrapper.
		if (fontFilePath == null || fontFilePath.length() == 0) {
			return result;
		}
		
		// An empty resource directory falls back to the one stored by initialize, which may still
		// be null if initialize never ran.
		if(resourceDir == null || resourceDir.length() == 0) {
			resourceDir = getResDir();
		}
		
		if(mFileWrapper == null) {
			mFileWrapper = new CEBXFileWrapper();
		}
		
		if(CEBXSyncCaller.init(mFileWrapper, resourceDir, getWorkingDir(), getDRMWorkingDir()) ) {
			result = registerFontIntoKit(fontFilePath);
		}
		
		return result;
	}
	
	/**
	 * 注册字体
	 * 
	 * @param fontFilePath
	 *            字体文件的全路径
	 * @return 是否注册成功
	 */
	private boolean registerFontIntoKit(String fontFilePath)
	{
		boolean result = false;
		
		if(fontFilePath != null && mFileWrapper != null) {
			// The font is registered under its file name as derived by FileUtil, with the full
			// path as its location.
			String registerName = FileUtil.getFileNameByPath(fontFilePath);
			if(registerName != null && registerName.length() != 0) {
				if(!mFileWrapper.RegisterFontFaceName(registerName, fontFilePath)) {
					result = true;
				}
			}
		}
		
		return result;
	}
	
	@Override
	public void destroy() {
		// Without a successful initialize, destroy leaves a wrapper created by registerFont in
		// place.
		if(mFileWrapper != null && mIsKitInitialized) {
			mFileWrapper.Destroy();
			mIsKitInitialized = false;
			mFileWrapper = null;
		}
	}

}
