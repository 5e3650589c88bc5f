/*
 * Holds text-reading settings (default font size, blank-line strategy, snap mode and the current
 * font) on top of the change tracking inherited from SettingsBaseInfo. The font path and name are
 * filled lazily from the base class's getGbFontFilePath default, and the name is derived from the
 * path. resetDefaultFont and setCurFontInfo update both this object and the SettingsInfo
 * singleton's change flags.
 */
package com.galvovex.apabikit.domain.settings;

import com.galvovex.apabikit.domain.FontInfo;
import com.galvovex.apabikit.view.txt.TXTPageViewParent;

public class TXT extends SettingsBaseInfo{
	private FontInfo.SingleFontInfo mFontInfo = FontInfo.getInstance().getNewSingleFontInfo();
	private int mDefaultFontSize=TXTPageViewParent.defultTxtFontSize;
	private int mIngoreBlankLine=2;
	private int mSnapMode = 3; 
	public int getDefaultFontSize() {
		return mDefaultFontSize;
	}
	public void setDefaultFontSize(int pFontSize){
		mDefaultFontSize=pFontSize;
	}
	public int getBlankLineStrategy() {
		return mIngoreBlankLine;
	}
	public void setBlankLineStrategy(int pStrategy){
		this.mIngoreBlankLine=pStrategy;
	}
	public int getSnapMode() {
		return mSnapMode;
	}
	public void setSnapMode(int type) {
		mSnapMode = type;
	}
	
	public String getCurFontFullPath() {
		// A null or empty path is replaced by getGbFontFilePath and stored, so later calls return
		// the cached value.
		if(mFontInfo.getFontFullPath() == null || mFontInfo.getFontFullPath().length() == 0){
			mFontInfo.setFontFullPath(getGbFontFilePath());
		}
		return mFontInfo.getFontFullPath();
	}
	
	public String getCurFontName() {
		// Calling getCurFontFullPath first means a missing path is also filled before the name is
		// derived from it.
		if(mFontInfo.getFontName() == null || mFontInfo.getFontName().length() == 0){
			String fontPath = getCurFontFullPath();
			mFontInfo.setFontName(getFontNameByPath(fontPath));
		}
		return mFontInfo.getFontName();
	}
	
	public void resetDefaultFont(){
		String curFontName = getCurFontName();
		// This is a null-safe inequality test: the change flags are set only when the name really
		// differs, but the font is reset either way.
		if(curFontName == null ? getGbFontName() != null : !curFontName.equals(getGbFontName())){
			SettingsInfo.getInstance().setChanges(true);
			setChanges(true);
		}
		mFontInfo.setFontName(getGbFontName());
		mFontInfo.setFontFullPath(getGbFontFilePath());
	}
	
	public void setCurFontInfo(FontInfo.SingleFontInfo curSingleFontInfo, boolean settingsChanged) {
		if(curSingleFontInfo == null){
			return;
		}

		final String oldValue = mFontInfo.getFontFullPath();
		// Paths are compared case-insensitively, so a path that differs only in case leaves the
		// font and flags untouched; a null stored path also returns early.
		if(oldValue == null || oldValue.equalsIgnoreCase(curSingleFontInfo.getFontFullPath())){
			return ;
		}
		mFontInfo.setFontFullPath(curSingleFontInfo.getFontFullPath());
		// The name is recomputed from the new path instead of being taken from curSingleFontInfo.
		mFontInfo.setFontName(getFontNameByPath(mFontInfo.getFontFullPath()));
		SettingsInfo.getInstance().setChanges(settingsChanged);
		setChanges(settingsChanged);
	}
	
}
