/*
 * Holds the CEBX reading settings: one font record for Chinese text and one for English, the read
 * mode, and note and fixed-layout sub-settings. Font paths and names are filled lazily: an empty
 * path is replaced by the base class's default path, and an empty name is derived from the path
 * with getFontNameByPath. The reset and set methods raise setChanges on this object and on the
 * SettingsInfo singleton when the effective font differs, so callers can tell that settings need
 * saving.
 */
package com.galvovex.apabikit.domain.settings;

import com.galvovex.apabikit.domain.FontInfo;

/**
 * @brief CEBX配置信息类
 */
public class CEBX extends SettingsBaseInfo {

    // 当前的字体信息
    private FontInfo.SingleFontInfo mCnFontInfo = null;
    private FontInfo.SingleFontInfo mEnFontInfo = null;
         
    // 阅读模式，2为重排
    private int mReadMode= 2;
    
    // CEBX批注信息
    private CEBXNote mCEBXNote=null;
    
    // CEBX固定版信息
    private CEBXFixed mCEBXFixed=null;
    
    // 构造函数
    public CEBX(  ){          
            // Each instance gets its own font records; the note and fixed sub-settings are created
            // here and have no setters, so their getters never return null.
            mCnFontInfo = FontInfo.getInstance( ).getNewSingleFontInfo( );
            mEnFontInfo = FontInfo.getInstance( ).getNewSingleFontInfo( );
            mCEBXNote = new CEBXNote( );
            mCEBXFixed = new CEBXFixed( );
    }
   
    /*
     * 是否为重排阅读模式
     */
    public boolean isReadModeReflow(){
    	// Only mode 2 counts as reflow; any other value, which setReadMode stores unchecked, is
    	// treated as non-reflow.
    	if(mReadMode==2)
    		return true;
    	else
    		return false;
    }
    
    public int getReadMode(){
    	return mReadMode;
    }
    
    public void setReadMode(int readMode)
    { 
        mReadMode = readMode;
    }
     
    public CEBXNote getCEBXNote( ){
    	return mCEBXNote;
    }
    
    public CEBXFixed getCEBXFixed(){
    	return mCEBXFixed;
    }

    /*
     * 获取当前的中文字体全路径名
     * @param 无
     * @return 当前使用的中文字体全路径名
     */
    public String getCnCurFontFullPath( ){
            // Null and empty paths are treated alike: the default from getGbFontFilePath() is
            // stored, so later calls return the stored path without another lookup.
            if (mCnFontInfo.getFontFullPath( ) == null || mCnFontInfo.getFontFullPath( ).length( ) == 0){
            	mCnFontInfo.setFontFullPath(getGbFontFilePath( ));
            }
            return mCnFontInfo.getFontFullPath( );
    }
    
    /*
     * 获取当前的英文字体全路径名
     * @param 无
     * @return 当前使用的英文字体全路径名
     */
    public  String getEnCurFontFullPath( ){
            if (mEnFontInfo.getFontFullPath( ) == null || mEnFontInfo.getFontFullPath( ).length( ) == 0){
            	 mEnFontInfo.setFontFullPath(getAnsiFontFilePath( ));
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
    	// getCnCurFontName() may fill in name and path before the null-aware comparison; a change
    	// is flagged only when the name differs from getGbFontName(). Name and path are then
    	// overwritten either way, so a stale path under a matching name is replaced without a
    	// flag.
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
    	// Same rule as resetCnDefaultFont, against getAnsiFontName() and getAnsiFontFilePath().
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
          // Paths compare ignoring case, so going from /fonts/a.ttf to /FONTS/A.TTF changes
          // nothing and raises no flag; a null stored path also leaves everything unchanged. The
          // name is recomputed from the new path instead of being copied from the argument.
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
