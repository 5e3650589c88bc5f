/*
 * Holds PDF reading settings as a single font record whose path and name fall back lazily to the
 * base class's Gb defaults. Resetting or setting the font flags this object and the SettingsInfo
 * singleton only when the effective font changes.
 */
package com.galvovex.apabikit.domain.settings;

import com.galvovex.apabikit.domain.FontInfo;

/**
 * @brief PDF配置信息类
 */
public class PDF extends SettingsBaseInfo {
	
	
	// 当前的字体信息
	private FontInfo.SingleFontInfo mFontInfo= null;
	
	/*
	 * 构造函数
	 */
	public PDF(){
		mFontInfo = FontInfo.getInstance( ).getNewSingleFontInfo( );
	}
	
    /*
     * 获取当前的中文字体全路径名
     * @param 无
     * @return 当前使用的中文字体全路径名
     */
	public String getCurFontFullPath( ) {
		// A null or empty path is replaced by getGbFontFilePath() and kept, so the next call
		// returns the stored value.
		if ( mFontInfo.getFontFullPath( ) == null || mFontInfo.getFontFullPath( ).length( ) == 0 ) {
			mFontInfo.setFontFullPath( getGbFontFilePath( ) );
		}
		
		return mFontInfo.getFontFullPath( );
	}
	  
    /*
     * 获取当前的中文字体名
     * @param 无
     * @return 当前使用的中文字体名
     */
    public  String getCurFontName( ){
            if (mFontInfo.getFontName( ) == null || mFontInfo.getFontName( ).length( ) == 0) {
            	 String fontPath = getCurFontFullPath( );
            	 mFontInfo.setFontName( getFontNameByPath( fontPath ) );
            }
            
            return mFontInfo.getFontName( );
    }
    
    
    /*
     * 设置当前配置的中文字体为默认字体
     */
    public void resetDefaultFont( ) {
    	// The name is read once into curName, which may also fill in the path; the flag is raised
    	// only if it differs from getGbFontName(), while name and path are overwritten either way.
    	String curName = getCurFontName( );
    	if ( curName == null ? getGbFontName( ) != null : !curName.equals( getGbFontName( ) ) ) { 
    		SettingsInfo.getInstance( ).setChanges( true );
    		setChanges( true );
    	}
    	mFontInfo.setFontName( getGbFontName( ) );
	    mFontInfo.setFontFullPath( getGbFontFilePath( ) );
    }
    
    /*
     * 设置当前的中文字体信息
     */
    public void setCurFontInfo( FontInfo.SingleFontInfo curSingleFontInfo ) {
          if ( curSingleFontInfo == null ) {
                  return;
          }
          
          String oldValue = mFontInfo.getFontFullPath( );
          // Paths compare ignoring case, and a null stored path blocks the update; the name is
          // recomputed from the new path.
          if ( oldValue != null && !oldValue.equalsIgnoreCase( curSingleFontInfo.getFontFullPath( ) ) ) {
              mFontInfo.setFontFullPath(curSingleFontInfo.getFontFullPath( ) );
              mFontInfo.setFontName( getFontNameByPath( mFontInfo.getFontFullPath( ) ) );
              
              SettingsInfo.getInstance( ).setChanges( true );
              setChanges( true );
          }
    }
}
