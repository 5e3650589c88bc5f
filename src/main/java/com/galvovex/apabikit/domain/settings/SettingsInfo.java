/*
 * Holds the reader's settings in one shared instance and fills it from an ApabiKitSettings object.
 * updateSettingInfo always loads the common values and page margins first, then only the block for
 * the given document type (CEBX, PDF, TXT or EPUB); any other type gets the common values alone.
 * Each private load helper turns one enum field of the input into the int code or object the
 * target block takes, with a fallback for values it does not list. The getters return the held
 * block objects themselves, so callers change settings in place.
 */
package com.galvovex.apabikit.domain.settings;

import com.galvovex.apabikit.ApabiKitSettings;
import com.galvovex.apabikit.def.APABIKIT_DOC_TYPE;
import com.galvovex.apabikit.domain.FontInfo;
import com.galvovex.apabikit.wrap.Kit;
import com.galvovex.commondef.Hyphen;

public final class SettingsInfo extends SettingsBaseInfo {
	/**
	 * Created on the first getInstance call and kept for the life of the class; the private
	 * constructor leaves this as the only way to obtain one.
	 */
	private static SettingsInfo mInstance = null;

    /**
     * Starts as an empty string rather than null so compareVersion and isSameVersion can call
     * methods on it before any version is set.
     */
    private String mLastReaderVersion = "";

    private String mFileStorePath;
    
	private Common mCommon = new Common();
	private TXT mTXT = new TXT();
	private CEBX mCEBX = new CEBX();
	private PDF mPDF = new PDF();
	private EPUB mEPUB = new EPUB();
	private Bookshelf mBookshelf = new Bookshelf();
	private PageMargin mPageMargin = new PageMargin();
	private Annotations mAnnotation = new Annotations();
	/**
	 * Starts at 1 and changes only through setCloseUpgradeTipsState.
	 */
	private int closeUpgradeTipsState = 1;	
    //是否改变了翻页动画的标志
    private boolean mHasTurnPageAnimationChanged;
	
	/**
	 * Lazily builds the instance, so the first caller creates it and later callers get the same
	 * object.
	 */
	public static SettingsInfo getInstance(){
		if (mInstance == null) 
			mInstance = new SettingsInfo();
		
		return mInstance;
	}
	
	private SettingsInfo(){
	};
	
	public CEBX getCEBXSettings(){
		return mCEBX;
	}
	
	public PDF getPDFSettings(){
		return mPDF;
	}
	
	public TXT getTXTSettings(){
		return mTXT;
	}
	
	public EPUB getEPUBSettings() {
		return mEPUB;
	}
	
	public Common getCommonSettings(){
		return mCommon;
	}
	
	public Bookshelf getBookShelfSettings(){
		return mBookshelf;
	}

	public PageMargin getPageMarginSettings() {
		return mPageMargin;
	}
	
	
	public Annotations getAnnotationSettings(){
		return mAnnotation;
	}
    
	public int getCloseUpgradeTipsState(){
		return closeUpgradeTipsState;
	}
	
    public void setCloseUpgradeTipsState(int state){
		closeUpgradeTipsState = state;
	}


	public void setTurnPageAnimationChanged(boolean isChanged) {
		this.mHasTurnPageAnimationChanged = isChanged;
	}

    public String getFileStorePath(){
		// Reassigns the field from Kit's app root directory on every call, so the returned path is
		// always that directory.
		mFileStorePath = Kit.getInstance().getAppRootDir();
		
		return mFileStorePath;
	}
	
	public void setFileStorePath(String fileStorePath){
		// A null argument leaves the current path untouched.
		if (fileStorePath != null) {
			this.mFileStorePath = fileStorePath;
		}
	}
	
	private boolean mIsReserveOldBooksWhenFolderChanged;
	
	/**
	 * 设置当修改阅读路径时,是否保留原有书架中的图书.
	 * 
	 * @param isReserveOldBooksWhenFolderChanged
	 */	
	public void setReserveOldBooksWhenFolderChanged(boolean isReserveOldBooksWhenFolderChanged){
		this.mIsReserveOldBooksWhenFolderChanged = isReserveOldBooksWhenFolderChanged;
	}
	
	/**
	 * @return 当修改设置阅读路径时,原有书架中的图书是否被保留
	 */
	public boolean isReserveOldBooksWhenFolderChanged(){
		return mIsReserveOldBooksWhenFolderChanged;
	}
	
	
	public String getReaderVersion(){
		return mLastReaderVersion;
    }
    
    /**
     * Uses String.compareTo, which orders by character codes rather than numeric parts: comparing
     * a stored "2.0" with "10.0" gives a positive result because '2' sorts after '1'. A null
     * argument throws NullPointerException.
     */
    public int compareVersion(String strVersion){
		return mLastReaderVersion.compareTo(strVersion);
    }
    
    public boolean isSameVersion(String strVersion){
		// Returns false for null instead of throwing; otherwise the match ignores letter case, so
		// "V1.2" equals "v1.2".
		if(strVersion == null)
			return false;
		return mLastReaderVersion.equalsIgnoreCase(strVersion);
    }
    
    public void setReaderVersion(String strVersion){
    	this.mLastReaderVersion = strVersion;
    }

	/**
	 * 是否改变了翻页动画
	 */
	public boolean isTurnPageAnimationChanged() {
		return mHasTurnPageAnimationChanged;
	}

	public void updateSettingInfo(final ApabiKitSettings settingsInfo, final APABIKIT_DOC_TYPE fileType){
		//公共类
		loadCommen(settingsInfo);
		
		switch (fileType) {
		case APABIKIT_DOC_TYPE_CEBX:
			loadCEBX(settingsInfo);
			break;
		case APABIKIT_DOC_TYPE_PDF:
			loadPFD(settingsInfo);
			break;
		case APABIKIT_DOC_TYPE_TXT:
			loadTXT(settingsInfo);
			break;
		case APABIKIT_DOC_TYPE_EPUB:
			loadEPUB(settingsInfo);
			break;
		default:
			break;
		}
	}

	private void loadTXT(final ApabiKitSettings settingsInfo) {
		// Only the GB font path and name are used for TXT; the ANSI font fields are not read here.
		mTXT.setCurFontInfo(loadFontInfo(settingsInfo.gbFontFilePath, settingsInfo.gbFontFileName), false);
        mTXT.setLineSpace(settingsInfo.lineSpace);
        mTXT.setParagraphSpace(settingsInfo.paraSpace);
        mTXT.setBlankLineStrategy(loadBlankLineStrategy(settingsInfo));
        mTXT.setSnapMode(loatSnamMode(settingsInfo));

	}

	private void loadPFD(final ApabiKitSettings settingsInfo) {
		// PDF takes only the GB font; spacing and alignment fields of the input are not applied to
		// it.
		mPDF.setCurFontInfo(loadFontInfo(settingsInfo.gbFontFilePath, settingsInfo.gbFontFileName));
	}

	private void loadEPUB(final ApabiKitSettings settingsInfo) {
		mEPUB.setCnCurFontInfo(loadFontInfo(settingsInfo.gbFontFilePath, settingsInfo.gbFontFileName));
		mEPUB.setEnCurFontInfo(loadFontInfo(settingsInfo.ansiFontFilePath, settingsInfo.ansiFontFileName));
        //line space
        mEPUB.setLineSpace(settingsInfo.lineSpace);
        //para space
        mEPUB.setParagraphSpace(settingsInfo.paraSpace);
        //align
        mEPUB.setAlign(loadTextAlign(settingsInfo));
        //indent
        mEPUB.setIndent(settingsInfo.firstLineIndent);
	}

	private void loadCEBX(final ApabiKitSettings settingsInfo) {
		mCEBX.setCnCurFontInfo(loadFontInfo(settingsInfo.gbFontFilePath, settingsInfo.gbFontFileName));
		mCEBX.setEnCurFontInfo(loadFontInfo(settingsInfo.ansiFontFilePath, settingsInfo.ansiFontFileName));
        //line space
        mCEBX.setLineSpace(settingsInfo.lineSpace);
        //para space
        mCEBX.setParagraphSpace(settingsInfo.paraSpace);
        //read mode
        mCEBX.setReadMode(loadReadMode(settingsInfo));
	}

	private int loadReadMode(final ApabiKitSettings settingsInfo) {
		// Only the fixed read state maps to 1; every other read mode, including unlisted ones,
		// yields 2.
		int readMode = 2;
		
		switch (settingsInfo.readMode) {
		case APABIKIT_READ_STATE_FIXED:
			readMode = 1;
			break;
		default:
			break;
		}
		return readMode;
	}

	/**
	 * 公共
	 */
	private void loadCommen(final ApabiKitSettings settingsInfo) {
		mCommon.setHyphen(loadHypen(settingsInfo));
		mCommon.setPageAnimation(loadAnimationType(settingsInfo));
		// A reversed direction stores area value 2, otherwise 1.
		mCommon.getTurnPageArea().setTurnPageAreaValue(settingsInfo.bDirectionReverse ? 2 : 1);
		mCommon.setSlideEvent(getSlideEvent(settingsInfo));
		mCommon.setScreenLightState(settingsInfo.viewDegree);
		mCommon.setScreenOrientation(loadScreenOrientation(settingsInfo));
		mCommon.setZoomTypeForLandscapeView(getZoomTypeLandscapeView(settingsInfo));
		mCommon.setTheme(settingsInfo.backgroundColor);
		// Margins go to the separate mPageMargin block, not to mCommon, though they load with the
		// common settings.
		mPageMargin.setBottom(settingsInfo.bottomPageMargin);
		mPageMargin.setTop(settingsInfo.topPageMargin);
		mPageMargin.setRight(settingsInfo.rightPageMargin);
		mPageMargin.setLeft(settingsInfo.leftPageMargin);
	}

	private int loadBlankLineStrategy(final ApabiKitSettings settingsInfo) {
		// COPY gives 0, IGNOREALL gives 2, and any other strategy keeps 1.
		int strategy = 1;
		switch (settingsInfo.blanklineStrategy) {
		case APABIKIT_BLANKLINE_STRATEGY_COPY:
			strategy = 0;
			break;
		case APABIKIT_BLANKLINE_STRATEGY_IGNOREALL:
			strategy = 2;
			break;
		default:
			break;
		}
		return strategy;
	}

	private int loatSnamMode(final ApabiKitSettings settingsInfo) {
		// Derived from textAlign, not from a separate snap field: left 0, right 1, center 2, and
		// justify or anything else 3.
		int snapMode = 3;
		switch (settingsInfo.textAlign) {
		case APABIKIT_TEXT_ALIGN_LEFT:
			snapMode = 0;
			break;
		case APABIKIT_TEXT_ALIGN_RIGHT:
			snapMode = 1;
			break;
		case APABIKIT_TEXT_ALIGN_CENTER:
			snapMode = 2;
			break;
		default:
			break;
		}
		return snapMode;
	}

	/**
	 * 设置阅读区对齐方式.
	 */
	private int loadTextAlign(final ApabiKitSettings settingsInfo) {
		// Right alignment has no case here, so it and any unlisted value return -10; for example,
		// textAlign RIGHT on an EPUB stores -10.
		int align = -10;
		switch (settingsInfo.textAlign) {
		case APABIKIT_TEXT_ALIGN_LEFT:
			//左对齐
			align = 1;
			break;
		case APABIKIT_TEXT_ALIGN_CENTER:
			//居中对齐
			align = 3;
			break;
		case APABIKIT_TEXT_ALIGN_JUSTIFY:
			//两端对齐
			align = 4;
			break;
		default:
			break;
		}
		return align;
	}
	
	private FontInfo.SingleFontInfo loadFontInfo(final String fontPath, final String fontName){
		// Each call takes a fresh object from the FontInfo singleton, so the Chinese and English
		// fonts of one document never share an instance. The path and name are copied as given,
		// null included.
		FontInfo.SingleFontInfo singleFontInfo =  FontInfo.getInstance().getNewSingleFontInfo();
		
		singleFontInfo.setFontFullPath(fontPath);
		singleFontInfo.setFontName(fontName);
		
		return singleFontInfo;
	}
	
	/**
	 * 获取横排缩放类型
	 * @return 横排缩放类型
	 */
	private int getZoomTypeLandscapeView(final ApabiKitSettings settingsInfo){
		// Fit page gives 2; every other page type, including unlisted ones, gives 1.
		int zoomType = 1;
		
		switch (settingsInfo.pageTypeForLandcape) {
		case APABIKIT_PAGE_FIT_PAGE:
			zoomType = 2;
			break;
		default:
			break;
		}
		
		return zoomType;
	}

	private int loadScreenOrientation(final ApabiKitSettings settingsInfo) {
		// Landscape gives 2 and portrait 3; any other orientation falls back to 1.
		int state = 1;
		
		switch (settingsInfo.screenOrientation) {
		case APABIKIT_SCREEN_ORIENTATION_STATE_LANDSCAPE:
			state = 2;
			break;
		case APABIKIT_ORIENTATION_STATE_PORTRAIT:
			state = 3;
			break;
		default:
			break;
		}
        
		return state;
	}
	

	private Hyphen loadHypen(final ApabiKitSettings settingsInfo) {
		// A new Hyphen is built on every load; an unlisted language leaves it as constructed,
		// without calling setLanguage.
		Hyphen hypen = new Hyphen();
		
		switch (settingsInfo.nHyphenationLanguage) {
		// The codes do not follow enum order: none 0, auto 1, English 2, German 3.
		case APABIKIT_HYPHENATION_LANG_NONE:
			hypen.setLanguage(0);
			break;
		case APABIKIT_HYPHENATION_LANG_ENGLISH:
			hypen.setLanguage(2);
			break;
		case APABIKIT_HYPHENATION_LANG_GERMAN:
			hypen.setLanguage(3);
			break;
		case APABIKIT_HYPHENATION_LANG_AUTO:
			hypen.setLanguage(1);
			break;
		default:
			break;
		}
		
		return hypen;
	}

	private int loadAnimationType(final ApabiKitSettings settingsInfo) {
		// Curl maps to 3 and slide to 2; any other animation type, including unlisted ones, gives
		// 1.
		int turnPageAnimation = 1;
		
		switch (settingsInfo.animationType) {
		case APABIKIT_ANIMATION_CURL:
			turnPageAnimation = 3;
			break;
		case APABIKIT_ANIMATION_SLIDE:
			turnPageAnimation = 2;
			break;
		default:
			break;
		}
		
		return turnPageAnimation;
	}
	
	/** 
	 * 获得滑动事件<br>
     * 垂直方向事件.
	 */
	private SlideEvent getSlideEvent(final ApabiKitSettings settingsInfo){
		SlideEvent slideEvent = new SlideEvent();
		
		// The default branch sets 1 explicitly, the same code as no-cope, so an unknown vertical
		// event type behaves as no-cope.
		switch (settingsInfo.slideVerticalEventType) {
		case APABIKIT_EVENT_NO_COPE:
			slideEvent.setSlideVertical(1);
			break;
		case APABIKIT_SLIDE_TURN_PAGE:
			slideEvent.setSlideVertical(2);
			break;
		case APABIKIT_SLIDE_VERTICAL_ADGUST_BRIGHTNESS:
			slideEvent.setSlideVertical(3);
			break;
		default:
			slideEvent.setSlideVertical(1);
			break;
		}
		
		return slideEvent;
	}
}
