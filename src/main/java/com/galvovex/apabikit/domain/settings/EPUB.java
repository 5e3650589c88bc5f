/*
 * Holds EPUB reading settings: separate font records for Chinese and English text plus text
 * alignment and first-line indent. Font paths and names fall back lazily to the base class
 * defaults, and the reset and set methods mark both this object and the SettingsInfo singleton as
 * changed only when the effective font differs. The font handling follows the same rules as the
 * CEBX settings class.
 */
package com.galvovex.apabikit.domain.settings;

import com.galvovex.apabikit.domain.FontInfo;

/**
 * @brief EPUB配置信息类
 */
public class EPUB  extends SettingsBaseInfo {

	/*
	 * 成员变量
	 */
	// 当前的字体信息
	private FontInfo.SingleFontInfo mCnFontInfo = null;
	private FontInfo.SingleFontInfo mEnFontInfo = null;
	
	// 正文对齐方式
	private int mAlign;
	
	// 正文首行缩进的字符数
	private float mIndent;
	  
	/*
	 * 构造函数
	 */
	public EPUB(){
		
		// Each instance gets its own font records; alignment starts at code 1 and indent at 2.0,
		// and their setters accept any value.
		mCnFontInfo = FontInfo.getInstance( ).getNewSingleFontInfo( );
		mEnFontInfo = FontInfo.getInstance( ).getNewSingleFontInfo( );
		
		mAlign  = 1;
		mIndent = 2.0f;
	}
	
	public int getAlign(){
		return this.mAlign ;
	}
	
	public void setAlign ( int align ){
		this.mAlign = align;
	}
	
	public float getIndent(){
		return this.mIndent ;
	}
	
	public void setIndent ( float indent ){
		this.mIndent = indent;
	}
	
    /*
     * 获取当前的中文字体全路径名
     * @param 无
     * @return 当前使用的中文字体全路径名
     */
	public String getCnCurFontFullPath( ) {
		// A null or empty path is replaced by getGbFontFilePath() and stored, so the next call
		// returns the stored path directly.
		if ( mCnFontInfo.getFontFullPath( ) == null || mCnFontInfo.getFontFullPath( ).length( ) == 0 ) {
			mCnFontInfo.setFontFullPath( getGbFontFilePath( ) );
		}
		
		return mCnFontInfo.getFontFullPath( );
	}
	  
    /*
     * 获取当前的英文字体全路径名
     * @param 无
     * @return 当前使用的英文字体全路径名
     */
	public String getEnCurFontFullPath( ){
        if (mEnFontInfo.getFontFullPath( ) == null || mEnFontInfo.getFontFullPath( ).length( ) == 0){
        	 mEnFontInfo.setFontFullPath( getAnsiFontFilePath( ));
        }
        
        return mEnFontInfo.getFontFullPath( );
	}
    
    /*
     * 获取当前的中文字体名
     * @param 无
     * @return 当前使用的中文字体名
     */
    public  String getCnCurFontName( ){
            // The name is derived through getCnCurFontFullPath(), so asking only for the name also
            // fills in a missing path.
            if (mCnFontInfo.getFontName( ) == null || mCnFontInfo.getFontName( ).length( ) == 0) {
            	 String fontPath = getCnCurFontFullPath( );
            	 mCnFontInfo.setFontName( getFontNameByPath( fontPath ) );
            }
            
            return mCnFontInfo.getFontName( );
    }
    
    /*
     * 获取当前的英文字体名
     * @param 无
     * @return 当前使用的英文字体名
     */
    public  String getEnCurFontName( ){
            if (mEnFontInfo.getFontName( ) == null || mEnFontInfo.getFontName( ).length( ) == 0) {
            	 String fontPath = getEnCurFontFullPath( );
            	 mEnFontInfo.setFontName( getFontNameByPath( fontPath ) );
            }
            
            return mEnFontInfo.getFontName( );
    }
    
    /*
     * 设置当前配置的中文字体为默认字体
     */
    public void resetCnDefaultFont( ) {
    	// The current name may be filled lazily before the null-aware comparison; a change is
    	// flagged only if it differs from getGbFontName(), while name and path are overwritten in
    	// either case.
    	if ( getCnCurFontName( ) == null ? getGbFontName( ) != null : !getCnCurFontName( ).equals( getGbFontName( ) ) ) { 
    		SettingsInfo.getInstance( ).setChanges( true );
    		setChanges( true );
    	}
    	mCnFontInfo.setFontName( getGbFontName( ) );
	    mCnFontInfo.setFontFullPath( getGbFontFilePath( ) );
    }
    
    /*
     * 设置当前配置的英文字体为默认字体
     */
    public void resetEnDefaultFont( ) {
    	// Mirrors resetCnDefaultFont for the English record, using the Ansi defaults.
    	if ( getEnCurFontName( ) == null ? getAnsiFontName( ) != null : !getEnCurFontName( ).equals( getAnsiFontName( ) ) ) { 
    		SettingsInfo.getInstance( ).setChanges( true );
    		setChanges( true );
    	}
        mEnFontInfo.setFontName( getAnsiFontName( ) );
        mEnFontInfo.setFontFullPath( getAnsiFontFilePath( ) );
    }
    
    /*
     * 设置当前的中文字体信息
     */
    public void setCnCurFontInfo( FontInfo.SingleFontInfo curSingleFontInfo ) {
          if ( curSingleFontInfo == null ) {
                  return;
          }
          
          String oldValue = mCnFontInfo.getFontFullPath( );
          // Paths compare ignoring case, so /fonts/a.ttf to /FONTS/A.TTF is no change, and a null
          // stored path also blocks the update. The stored name is rebuilt from the new path
          // rather than copied from the argument.
          if ( oldValue != null && !oldValue.equalsIgnoreCase( curSingleFontInfo.getFontFullPath( ) ) ) {
              mCnFontInfo.setFontFullPath(curSingleFontInfo.getFontFullPath( ) );
              mCnFontInfo.setFontName( getFontNameByPath( mCnFontInfo.getFontFullPath( ) ) );
              
              SettingsInfo.getInstance( ).setChanges( true );
              setChanges( true );
          }
    }
     
    /*
     * 设置当前的英文字体信息
     */
    public void setEnCurFontInfo( FontInfo.SingleFontInfo curSingleFontInfo ) {
          if ( curSingleFontInfo == null ) {
                  return;
          }
          
          String oldValue = mEnFontInfo.getFontFullPath( );
          // Same rule as setCnCurFontInfo, applied to the English record.
          if ( oldValue != null && !oldValue.equalsIgnoreCase( curSingleFontInfo.getFontFullPath()) ) {
            mEnFontInfo.setFontFullPath( curSingleFontInfo.getFontFullPath( ) );
            mEnFontInfo.setFontName( getFontNameByPath( mEnFontInfo.getFontFullPath( ) ) );
            
            SettingsInfo.getInstance( ).setChanges( true );
            setChanges( true );
          }
    }
}
