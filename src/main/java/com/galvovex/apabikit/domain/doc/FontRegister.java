/*
 * Base for font registration per document format. Subclasses implement initialize, registerFont,
 * isInitialized and destroy, and can call init to store the three directories that the getters
 * then return. Each directory stays null until init runs.
 */
package com.galvovex.apabikit.domain.doc;

import android.content.Context;

/**
 * 字体注册的基类：保存资源目录、工作目录和DRM工作目录，由各格式的子类向内核注册字体
 */
public abstract class FontRegister {
	private String mResDir;
	private String mWorkingDir;
	private String mDRMWorkingDir;

	/**
	 * Protected, so only subclasses and same-package code can set the directories; each call
	 * overwrites all three.
	 */
	protected void init(String resDir, String workingDir, String drmWorkingDir) {
		mResDir = resDir;
		mWorkingDir = workingDir;
		mDRMWorkingDir = drmWorkingDir;
	}

	public String getResDir() {
		return mResDir;
	}

	public String getWorkingDir() {
		return mWorkingDir;
	}

	public String getDRMWorkingDir() {
		return mDRMWorkingDir;
	}

	public abstract boolean isInitialized();

	public abstract boolean initialize(Context context, String resDir, String workingDir, String drmWorkingDir);

	public abstract boolean registerFont(String fontFilePath, String name);

	public abstract void destroy();
}
