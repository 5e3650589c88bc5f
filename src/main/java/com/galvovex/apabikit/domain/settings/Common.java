/*
 * Holds display and interaction settings shared across formats as integer codes with fixed
 * defaults, plus TurnPageArea, SlideEvent and Hyphen sub-settings. Most setters store values
 * unchecked; brightness is clamped and the landscape zoom type filtered, and the boolean helpers
 * turn the codes into yes/no answers. None of these setters call setChanges.
 */
package com.galvovex.apabikit.domain.settings;

import com.galvovex.apabi.r2kClient.R;
import com.galvovex.commondef.Hyphen;

/**
 * @brief 一套阅读系统通用的信息配置信息
 */
public class Common extends SettingsBaseInfo  {
	
	// 显示系统状态
	private int mShowSystemStatus = 1;
	// 翻页动画
	private int mPageAnimation = 1;
	// 手机屏幕亮度状态
	private int mScreenLightState = 179;
	// 屏幕方向
	private int mScreenOrientation = 1;
	// 风格
	private int mTheme = R.id.encode_succeeded;
	// 双手指事件
	private int mDoubleFingerEvent = 1;
	
	// 边缘翻页区设置
	private TurnPageArea mTurnPageArea = new TurnPageArea();
	// 滑动事件设置
	private SlideEvent mSlideEvent = new SlideEvent();
	
	/**
	 * 横竖屏切换时的缩放方式，取值1或2，默认为1
	 */
	private int mZoomTypeForLandcape = 1;
	

	private Hyphen mHyphen = new Hyphen( );
	
	/**
	 * @common Constructor
	 */
	public Common( ) {
	}
	
	public void setShowSystemStatus( int showSystemStatus ) {
		this.mShowSystemStatus = showSystemStatus;
	}
	
	public int getShowSystemStatus( ) {
		return this.mShowSystemStatus;
	}

	
	/**
	 * 是否显示系统状态
	 * @param 无
	 * @return 是否显示系统状态
	 */
	public  boolean isShowSystemState(){
		// Only code 1 means shown, and 1 is the default.
		if(this.mShowSystemStatus == 1 )
			return true;
		else
			return false;
	}
	
	/**
	 * 设置翻页动画
	 * @param pageAnimation
	 */
	public void setPageAnimation(int pageAnimation){
		this.mPageAnimation = pageAnimation;
	}
	
	/**
	 * 获取翻页动画
	 * @return 翻页动画
	 */
	public int getPageAnimation(){
		return this.mPageAnimation;
	}
	
	public  boolean isOnPageAnimation(){
		// Only code 2 turns the animation on, so the default of 1 reports false.
		if(this.mPageAnimation == 2) return true;
		else return false;
	}
	
	public void setDoubleFingerEvent(int doubleFingerEvent){
		this.mDoubleFingerEvent = doubleFingerEvent;
	}
	
	public int getDoubleFingerEvent(){
		return this.mDoubleFingerEvent;
	}
	
	/**
	 * 设置屏幕亮度，限制在50到255之间
	 * @param light
	 */
	public void setScreenLightState(int light){
		// Clamps into 50..255: 30 becomes 50, 300 becomes 255, and the default 179 is kept.
		if( light <= 50 ){
			light = 50;
		}
		if( light >= 255 ){
			light = 255;
		}
		this.mScreenLightState = light;
	}
	
	/**
	 * 获取手机屏幕亮度状态
	 */
	public int getScreenLightState(){
		return this.mScreenLightState ;
	}
	
	public void setScreenOrientation(int screenOrientation){
		this.mScreenOrientation =  screenOrientation;
	}
	
	public int getScreenOrientation(){
		return this.mScreenOrientation;
	}
	
	/**
	 * 设置横竖屏转换时的缩放模式
	 * @param zoomTypeForLandcape 1or2
	 */
	public void setZoomTypeForLandscapeView(int zoomTypeForLandcape) {
        // Any other value is ignored and the previous mode kept; for example, 3 leaves the default
        // 1 in place.
        if (zoomTypeForLandcape == 1 || zoomTypeForLandcape == 2)
        {
        	this.mZoomTypeForLandcape = zoomTypeForLandcape;
        }
    }
    
	/**
	 * 获取横竖屏转换时的缩放模式
	 */
    public int getZoomTypeForLandscapeView()
    {
    	return mZoomTypeForLandcape;
    }
	
	public void setTheme(int theme){
		this.mTheme = theme;
	}
	
	public int getTheme(){
		return this.mTheme;
	}
	
	/**
	 * 设置断字语言
	 * @param language
	 */
	public void setHyphenation(int language) {
		this.mHyphen.setLanguage(language);
	}
	
	/**
	 * 设置配置中的“边缘翻页区”设置
	 * @param turnPageArea
	 */
	public void setTurnPageArea(TurnPageArea turnPageArea) {
		// Null is ignored, so the field keeps its current object.
		if (turnPageArea != null) {
			this.mTurnPageArea = turnPageArea;
		}
	}
	
	/**
	 * 获取“边缘翻页区”设置信息
	 */
	public TurnPageArea getTurnPageArea() {
		// The getter never returns null: a missing sub-setting is replaced with a new default
		// instance and kept.
		if (this.mTurnPageArea == null) {
			this.mTurnPageArea = new TurnPageArea();
		}
		return this.mTurnPageArea;
	}
	
	/**
	 * 设置配置中的“滑动事件”设置
	 * @param slideEvent
	 */
	public void setSlideEvent(SlideEvent slideEvent) {
		if (slideEvent != null) {
			this.mSlideEvent = slideEvent;
		}
	}
	
	/**
	 * 获取“滑动事件”设置信息
	 */
	public SlideEvent getSlideEvent() {
		if (this.mSlideEvent == null) {
			this.mSlideEvent = new SlideEvent();
		}
		return this.mSlideEvent;
	}
	
	public Hyphen getHyphen() {
		return this.mHyphen;
	}
	
	/**
	 * Unlike the other sub-setting setters, null is stored as given; setHyphenation calls
	 * setLanguage on whatever is stored.
	 */
	public void setHyphen(Hyphen hyphen) {
		this.mHyphen = hyphen;
	}
	
	/*
	 * 根据屏幕方向设置判断当前是否为重力感应方式的屏幕方向
	 */
	public boolean isScreenOrientationSensor() {
	    // Orientation codes: 1 sensor (the default), 2 landscape, 3 portrait; any other stored
	    // value makes all three checks false.
	    if (mScreenOrientation == 1) 
	    {
	    	return true;
	    }
	    else
	    {
	    	return false;
	    }			 
	}
	
	/*
	 * 判断屏幕方向设置是否为横屏
	 */
	public boolean isScreenOrientationLandscape() {
	    if (mScreenOrientation == 2) 
	    {
	    	return true;
	    }
	    else
	    {
	    	return false;
	    }			 
	}
	
	/*
	 * 判断屏幕方向设置是否为竖屏
	 */
	public boolean isScreenOrientationPortrait() {
	    if (mScreenOrientation == 3) 
	    {
	    	return true;
	    }
	    else
	    {
	    	return false;
	    }			 
	}
}
