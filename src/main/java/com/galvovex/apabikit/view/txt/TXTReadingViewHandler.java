/*
 * Drives a plain-text reading screen on top of a native text-layout wrapper. It converts and opens
 * the file, pushes layout, font and theme settings into the doc wrapper, and builds either a
 * volume-style view or a scrolling pager that takes its pages from PageDatasDeal. Taps, long
 * presses and drags go to the current page's ContentSelector for text selection. Pagination runs
 * through PreparePageInfoHandler, which calls back here with progress, the page count or failure,
 * and these are passed on to dividePageUiUpdater. The static flags isDivideSuccess,
 * isDivideSuccessOnce and totalNum record whether a page count exists, and navigation uses page
 * numbers when it does and character offsets when it does not.
 */
package com.galvovex.apabikit.view.txt;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galvovex.apabi.r2kClient.R;
import com.galvovex.apabikit.common.HitStatus;
import com.galvovex.apabikit.def.DividePageUpdater;
import com.galvovex.apabikit.def.FileHistoryInfo;
import com.galvovex.apabikit.def.PositionData;
import com.galvovex.apabikit.def.SelectionCallback;
import com.galvovex.apabikit.docengine.CatalogEngine;
import com.galvovex.apabikit.domain.BookmarkRecord;
import com.galvovex.apabikit.domain.Size;
import com.galvovex.apabikit.domain.doc.txt.callback.TXTCatalogCallbackHandler;
import com.galvovex.apabikit.domain.doc.txt.fileread.TXTFileConvert;
import com.galvovex.apabikit.domain.settings.SettingsInfo;
import com.galvovex.apabikit.txt.selection.ContentSelector;
import com.galvovex.apabikit.util.FileUtil;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.apabikit.view.PreparePageInfoHandler;
import com.galvovex.apabikit.view.ReadingViewGestureListener;
import com.galvovex.apabikit.view.ReadingViewHandler;
import com.galvovex.apabikit.view.render.PageDatasDeal;
import com.galvovex.apabikit.view.touchprocessing.PageViewZoomOperator;
import com.galvovex.apabikit.view.touchprocessing.ReflowPageZoomOperator;
import com.galvovex.apabikit.view.viewpage.PagerAdapter;
import com.galvovex.apabikit.view.viewpage.ViewPagerScroll;
import com.galvovex.apabikit.view.volume.VolumeView;
import com.galvovex.cebxkit.CxFlowRenderResult;
import com.galvovex.commondef.CommonBox;
import com.galvovex.commondef.CommonMargin;
import com.galvovex.commondef.Hyphen;
import com.galvovex.epubkit.EbARGBColor;
import com.galvovex.txtkit.TPKDocInfo;
import com.galvovex.txtkit.TPKFont;
import com.galvovex.txtkit.TPKLayoutParam;
import com.galvovex.txtkit.TXTAPIWrapper;
import com.galvovex.txtkit.TXTDocWrapper;
import com.galvovex.txtkit.TXTTextConverter;

import java.io.File;
import java.text.DecimalFormat;

public class TXTReadingViewHandler extends ReadingViewHandler implements DividePageUpdater  {
    private final static String tag = "TXTReaderViewHandler";
    public static final float BASE_SCALE = 1.0f;

    /**
     * Created lazily by createZoomOperator, so every later call returns this same instance.
     */
    private PageViewZoomOperator mAnimationZoomOperator = null;

    /**
     * Set only when mInitializer.init succeeds, so initTXTKitWrapper returns early after the first
     * success and tries again after a failure.
     */
    private boolean mInitTXTKit = false;
    /**
     * Assigned in initTXTKitWrapper; it creates and destroys the doc wrapper and registers font
     * faces.
     */
    public TXTAPIWrapper mInitializer = null;

    /**
     * Static, so every instance of this handler shares one wrapper. openDoc creates it only while
     * it is null, and onDestoryWrapper destroys it and sets it back to null.
     */
    private static TXTDocWrapper mDocWrapper;
    /**
     * Filled by nativeGetDocInfo in openDoc. Its docSize, in the same units as page start offsets,
     * is the divisor for percentages, bookmarks and history progress.
     */
    private TPKDocInfo mDocInfo = new TPKDocInfo();

    /**
     * One object that is reused. setLayoutParam fills it and hands it to nativeSetLayoutParam,
     * while setLineGap and setParaSpacing only write fields into it.
     */
    private TPKLayoutParam mLayoutParam = new TPKLayoutParam();
    /**
     * Holds 96 until setLayoutParam replaces it with the device's densityDpi.
     */
    private int dpi = 96;

    /**
     * Created in openDoc. setTheme and setDefaultFont change this same object and push it again
     * with setFont, so colour and face name travel together.
     */
    private TPKFont mFont;
    private boolean mLoadingOver = false;

    private boolean mIsSearchShowing = false;
    /**
     * Screen size set by initLayout and read by creatPageView and by the page-box methods that
     * subtract margins, so initLayout must run before either.
     */
    private Size mPageViewSize = new Size();
    /**
     * initLayout creates only one of mViewPager and mVolume, depending on the page animation
     * setting. mVolume is handed to every new page view, and it can be null there.
     */
    private ViewPagerScroll mViewPager = null;
    private VolumeView mVolume = null;
    
    /**
     * True while pagination runs; doDividePage sets it and updatePageNums, cancleDividePage clear
     * it. While it is set, getCurPageNo returns 1 and getReadingProgress shows the divide_doing
     * text.
     */
    private boolean isPreparePageInfoing = true;
    /**
     * Page count reported by updatePageNums. It is static and shared, and onDestroy resets it to
     * 1.
     */
    public static long totalNum = 1 ;
    /**
     * Whether a page count is still wanted. Only cancleDividePage sets it to false; from then on
     * getPageCount returns docSize and getReadingProgress shows a percentage.
     */
    private boolean doPreparePageInfo = true;
    /**
     * True only between updatePageNums and the next doDividePage, stop, cancel or configuration
     * change. While true, offsets are turned into page numbers with getPageNumByPos before
     * navigating.
     */
    public static boolean isDivideSuccess = false;
    public int openMode;
    public static boolean isDivideSuccessOnce = false;//判断是否完成过一次分页，true是已经完成了一次分页了
    /**
     * Message code 0, the only code dividePageHandler acts on.
     */
    private static int DIVIDE_MESSAGE = 0;
    /**
     * dividePage only posts DIVIDE_MESSAGE here, so doDividePage runs on the main looper, not in
     * the caller. The handler is built on the main looper because the scene may be created on a
     * worker thread that has none.
     */
    public Handler dividePageHandler = new Handler(Looper.getMainLooper()) {
    	@Override public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		if (msg.what == DIVIDE_MESSAGE)
    			doDividePage();
    	}
    };

    /**
     * Created on the first non-empty search, so searchNext, searchPrevious and closeSearch return
     * false until then.
     */
    private BookContentTxtSearchDelegate mSearcher;
    /**
     * isLowVersion4 and statebarHeight are worked out here because initLayout reads them to shrink
     * the page height.
     */
    @Override public void initialize(ViewGroup viewLayout) {
        super.initialize(viewLayout);
        initTXTKitWrapper();
        isLowVersion4 = checkIsLowVersion4(getReaderContext());
        statebarHeight = getBarHeight(getReaderContext());
    }
    /**
     * A new TXTAPIWrapper is assigned before the directory checks, so mInitializer is non-null
     * even when this returns false. It returns false for a null resource or working directory, or
     * when init fails.
     */
    boolean initTXTKitWrapper() {
        if (mInitTXTKit)
            return true;
        mInitializer = new TXTAPIWrapper();

        final String resDir = getResDir();
        if (resDir == null) {
        	ReaderLog.e("CEBXHandler", "res dir is null.");
            return false;
        }
        final String workingDir = getWorkingDir();
        if (workingDir == null) {
        	ReaderLog.e("CEBXHandler", "work dir is null.");
            return false;
        }
        if (mInitializer.init(resDir, workingDir)) {
            mInitTXTKit = true;
        }
        return mInitTXTKit;
    }

    @Override public boolean isBookOpenedSuccessfully() {
        return true;
    }

    @Override
    public void updateTheme() {
        setTheme();
    }

    /**
     * While a page count is wanted this returns totalNum, which is 1 until updatePageNums reports
     * the real count. After a cancel it returns docSize, the number of offsets.
     */
    @Override public long getPageCount() {
        return doPreparePageInfo ? (int)totalNum : (int)mDocInfo.docSize;
    }

    /**
     * The static flags and totalNum are reset after the base teardown so the next book opened
     * starts with no page count.
     */
    @Override
    public void onDestroy() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
        PreparePageInfoHandler.onDestory();
        if (mPageDatas != null) {
            mPageDatas.onDestory();
        }
        super.onDestroy();
        isDivideSuccess = false;
        isDivideSuccessOnce = false;
        totalNum = 1;
    }

    /**
     * lastParaIndex holds the current page's start character offset, not a paragraph number.
     * Progress is that offset over docSize: offset 25000 in a docSize of 100000 stores 0.25.
     */
    @Override public void saveHistory(boolean saveToFile) {
        FileHistoryInfo h = getHistoryRecord();

        h.lastParaIndex = (int) getPageViewShowing().getStartOffset();

        h.lastReflowScale = getPageViewShowing().getScale();
        h.lastReadingProcess = (float)h.lastParaIndex / getPageViewShowing().mDocInfo.docSize;
    }

    float lineGap;
    /**
     * The value reaches the engine only when setLayoutParam later passes mLayoutParam to
     * nativeSetLayoutParam.
     */
    @Override public void setLineGap(float lineGap) {
        mLayoutParam.lineGap = lineGap;
    }

    /**
     * Writes only when the stored line space differs from the value in mLayoutParam, compared as
     * an exact float.
     */
    @Override public void setLineGap() {
        if (mLayoutParam.lineGap != SettingsInfo.getInstance().getTXTSettings().getLineSpace()) {
            setLineGap(SettingsInfo.getInstance().getTXTSettings().getLineSpace());
        }
    }
    float paraSpace;
    @Override
    public void setParaSpacing(float paraSpacing) 
    {
        mLayoutParam.paraSpace = paraSpacing;
    }

    @Override
    public void setParaSpacing() 
    {
        // Same pattern as setLineGap: it writes only when the paragraph space setting differs from
        // mLayoutParam.
        if(mLayoutParam.paraSpace != SettingsInfo.getInstance().getTXTSettings().getParagraphSpace())
        {
            setParaSpacing(SettingsInfo.getInstance().getTXTSettings().getParagraphSpace());
        }
    }
    int mBlankLineStrategy;
    @Override
    public void setBlankLineStrategy(int blankLineStrategy) 
    {
        // Kept only in this field. setLayoutParam reads blankLineStategy from the settings itself.
        mBlankLineStrategy = blankLineStrategy;
    }

    @Override
    public void setBlankLineStrategy() 
    {
        if(mBlankLineStrategy != SettingsInfo.getInstance().getTXTSettings().getBlankLineStrategy())
        {
            setBlankLineStrategy(SettingsInfo.getInstance().getTXTSettings().getBlankLineStrategy());
        }
    }
    @Override public void setFontSize(double fontSize) {
    }
    @Override public void setFontSize() {

    }
    int alignType;
    private void setAlignType() {
        // The alignment comes from the snap mode setting.
        mLayoutParam.alignType = SettingsInfo.getInstance().getTXTSettings().getSnapMode();
    }
    /**
     * Reads the font's full path from the TXT settings and returns with the font unchanged if the
     * path or its file name is null or empty. Otherwise it registers the file under its file name,
     * uses that name as the face name and pushes mFont to the doc wrapper.
     */
    private void setDefaultFont() {
        ReaderLog.i(tag, "setDefaultFont()");
        String registerPath = SettingsInfo.getInstance().getTXTSettings().getCurFontFullPath();
        if (registerPath == null || registerPath.length() == 0)
            return;

        String registerName = FileUtil.getFileNameByPath(registerPath);
        if (registerName == null || registerName.length() == 0)
            return;

        registerFontIntoKit(registerName, registerPath);
        if (registerName != null && registerName.length() != 0)
            mFont.fontfaceName = registerName;
        else
            mFont.fontfaceName = "DefaultGBFontName";

        // Because mFont is shared, this also re-sends the colour that setTheme set.
        mDocWrapper.setFont(mFont);
    }

    private void setHyphenLanguage(Hyphen value) {
    }
/*
 tabStop          :   制表符的宽度
 rcBoxV           :   文档在页面中垂直方向显示时的排版区域
 rcBoxH           :   文档在页面中水平方向显示时的排版区域
 marginV          :   文档在页面中垂直方向显示时的边距
 marginH          :   文档在页面中水平方向显示时的边距
 screenDirection  :   页面的显示方向： 0 - 垂直, 1 - 水平
 alignType        :   段落的对齐方式
 lineGap          :   行间距
 paraSpace        :   段间距
 */
    private void setLayoutParam() {
        // layout is an alias of mLayoutParam, so these writes persist for later calls.
        TPKLayoutParam layout = mLayoutParam;
        
        dpi = getDensityDpi();
        
        // The full display size in pixels. Unlike initLayout, no status bar height is subtracted.
        DisplayMetrics dm = new DisplayMetrics();
        dm  =   getReaderContext().getResources().getDisplayMetrics();
        int w = dm.widthPixels;
        int h = dm.heightPixels;
            layout.DPI = dpi;
            layout.tabStop = 2;
            // Every TXT value is read again from SettingsInfo, so anything set earlier through
            // setLineGap or setParaSpacing is replaced by the stored setting here.
            layout.alignType = SettingsInfo.getInstance().getTXTSettings().getSnapMode();
            layout.lineGap = SettingsInfo.getInstance().getTXTSettings().getLineSpace();
            layout.paraSpace = SettingsInfo.getInstance().getTXTSettings().getParagraphSpace();
            layout.blankLineStategy = SettingsInfo.getInstance().getTXTSettings().getBlankLineStrategy();
            
            // Portrait gives 0; landscape or any other orientation value gives 1.
            if (getReaderContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            	layout.screenDirection = 0;//竖向排版
            else
            	layout.screenDirection = 1;
            
            // Both boxes cover the whole display; the margins are passed separately below.
            layout.rcBoxV = new CommonBox(0, 0, (float)w, (float)h);
            layout.rcBoxH = new CommonBox(0, 0, (float)w, (float)h);
            
            int left = SettingsInfo.getInstance().getPageMarginSettings().getLeft();
            int right = SettingsInfo.getInstance().getPageMarginSettings().getRight();
            int top = SettingsInfo.getInstance().getPageMarginSettings().getTop();
            int bottom = SettingsInfo.getInstance().getPageMarginSettings().getBottom();
            // CommonMargin takes top, bottom, left, right, which is a different order from
            // PageView.setMargin in setViewMargin.
            layout.marginV = new CommonMargin(top, bottom, left, right);
            layout.marginH = new CommonMargin(top, bottom, left, right);
            // Needs mDocWrapper to be non-null, so it can run only after openDoc has created the
            // wrapper.
            mDocWrapper.nativeSetLayoutParam(layout);
    }


    /**
     * When the theme setting equals that resource id the font colour is
     * EbARGBColor(255,255,255,255); for any other theme it is a default-constructed EbARGBColor.
     * It needs mFont, which is why openDoc creates mFont before calling this.
     */
    public void setTheme() {
        if (SettingsInfo.getInstance().getCommonSettings().getTheme() == R.id.encode_succeeded) {
            final EbARGBColor objFontColor = new EbARGBColor(255,255,255,255);
            mFont.setObjFontColor(objFontColor);
            mDocWrapper.setFont(mFont);
        }
        else {
        	final EbARGBColor objFontColor = new EbARGBColor();
            mFont.setObjFontColor(objFontColor);
            mDocWrapper.setFont(mFont);
        }
    }
    @Override public String getFileTitle() {
        return FileUtil.getFileNameByPath(getFilePath());
    }

	/**
	 * Sizes the pages from the application's display metrics, then replaces the whole view tree
	 * and the page data so no views or bitmaps from the old layout stay attached.
	 */
	@Override public void initLayout() {
		Context context = getReaderContext();
		
		int w ;                                   //动态获得屏幕的宽
		int h;                                  //动态获得屏幕的高

		DisplayMetrics dm = new DisplayMetrics();
		dm  =   context.getApplicationContext().getResources().getDisplayMetrics();
		w = dm.widthPixels;
        h = dm.heightPixels;
		
        // For example, a height of 1920 and a statebarHeight of 75 give pages 1845 pixels high.
        if(isLowVersion4) {
        	h = h - statebarHeight;
        }
                
		mPageViewSize.width = w;
		mPageViewSize.height = h;
		getViewLayout().removeAllViews();
		// The old page data is recycled before it is replaced, which releases its page bitmaps.
		if(mPageDatas != null){
			mPageDatas.recyclePageDatas();
			mPageDatas = null;
		}
		mPageDatas = new PageDatasDeal(this, w, h);

		// Animation setting 3 selects the volume view. Every other value selects the scrolling
		// pager.
		switch(SettingsInfo.getInstance().getCommonSettings().getPageAnimation()) {
	        case 3:
	        	// The volume view and the page data hold references to each other, and the view
	        	// gets the current and next page bitmaps before init fills them.
	        	mVolume = new VolumeView(context, this, w, h, 2);
	        	mVolume.setPageDatasDeal(mPageDatas);
	        	mPageDatas.setVolumeView(mVolume);
	        	mVolume.setBitmaps(mPageDatas.mCurPageData, mPageDatas.mNextPageData);
	        	mPageDatas.init(true, 1);
	        	getViewLayout().addView(mVolume);
	            break;
	        default:
	        	// Adapter and page data are set on the pager before mPageDatas.init, and
	        	// setPageBitmaps is called after it.
	        	mViewPager = new ViewPagerScroll(context, this);
	        	mViewPager.createCoordinateTrans(SettingsInfo.getInstance().getCommonSettings().getSlideEvent().getSlideVertical());
	        	mPageDatas.setViewPager(mViewPager);
				PagerAdapter adapter = new ViewPagerTXTAdapter(this);
				mViewPager.setFileOpenType(6);
				mViewPager.setFileType(1);
				mViewPager.setAdapter(adapter);
				mViewPager.setCurrentItem(0);
				mViewPager.setPageDatas(mPageDatas);
				mViewPager.setDeriction(2);
				mPageDatas.init(true, 1);
				mViewPager.setPageBitmaps();
	            getViewLayout().addView(mViewPager);
	            break;
        }
        // The theme background is applied after the new view has been added to the layout.
        switchThemeBackground();
        
	}

	/**
	 * which is not used; nextToPre set to true turns back one page and false turns forward.
	 */
	@Override
	public boolean flipScreen(int which, boolean nextToPre) {
		return nextToPre ? mPageDatas.doPreTurnPage() : mPageDatas.doNextTurnPage();
	}
	
	/**
	 * The current page must be a TXTPageView4Animation, or the cast throws ClassCastException.
	 */
	@Override public TXTPageViewParent getPageViewShowing() {
		return (TXTPageView4Animation) mPageDatas.getCurPage();
	}

	/**
	 * Margins are applied to both the showing page and the page being rendered, and then the view
	 * navigates back to the current start offset so the pages are laid out again with them.
	 */
	@Override public void refreshView() {
		PageView v = getPageViewShowing();
		setViewMargin(v);
		
		v = (PageView) mPageDatas.mRenderPage;
		setViewMargin(v);
				
		refreshPageView();
		
	}
	private void refreshPageView() {
		// With a page count, the offset becomes a page number; without one, navigation goes
		// straight to the offset.
		long nStartOffset = ((TXTPageViewParent)mPageDatas.mCurPage).getStartOffset();		
		if(isDivideSuccess){
			int pageNum = (int)mDocWrapper.getPageNumByPos(nStartOffset);
			mPageDatas.gotoPageTxt(pageNum);
		}else{
			mPageDatas.gotoPosition(nStartOffset);
		}
	}
	/**
     * 得到阅读百分百的字符串
     * @param startOffset
     * @return
     */
    private String getReflowPercentStr(long startOffset) {
        // Stays "0.00" when docSize is 0, which avoids dividing by zero.
        String percent = "0.00";
        if (mDocInfo.docSize != 0) {
        	DecimalFormat decFormat = new DecimalFormat("0.00");
        	// Multiplying by 100L in long arithmetic avoids int overflow before the float
        	// division. For example, offset 1234 in a docSize of 5000 formats as "24.68".
        	percent = decFormat.format((float) (100L * startOffset) / mDocInfo.docSize).toString();
        }
        return percent;
    }
    /**
     * The offset is cast to int for PositionData, and isEnd is not read.
     */
    private String getChapter(long offset, boolean isEnd) {
        PositionData postion1 = new PositionData((int)offset);
        String strChapter = getChapterTitle(postion1);

        // If the title's default-charset bytes outnumber its characters (multi-byte text), titles
        // over 13 characters are cut to 12 plus the suspension-points string. Otherwise titles
        // over 26 characters are cut to 25 plus that string.
        if(strChapter.getBytes().length > strChapter.length()) {
    		if(strChapter.length()>13){
    			strChapter = strChapter.substring(0, 12)+getReaderContext().getString(R.string.suspention_points);
    		}
    	}else if(strChapter.length()>26){
    		strChapter = strChapter.substring(0,25)+getReaderContext().getString(R.string.suspention_points);
    	}

        return strChapter;
    }
    /**
     * On a rotation or other configuration change, any pagination is stopped and the layout is
     * pushed again with the new orientation. Pagination is not started again here.
     */
    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (mDocWrapper != null) {
            stopDividePage();
            setLayoutParam();//设置基本属性值
            
            isDivideSuccess = false;
            isDivideSuccessOnce = false;
        }
    }

    /**
     * Returns null when there is no page view or docSize is not positive. The bookmark keeps only
     * a fraction: offset 30000 in a docSize of 120000 gives 0.25.
     */
    @Override public BookmarkRecord createBookMarkInfo() {
		BookmarkRecord bookmark = null;
        final TXTPageViewParent v = getPageViewShowing();
        if (v != null && mDocInfo != null && mDocInfo.docSize > 0) {
			final long offset = v.getStartOffset();
			final float offsetPercent = offset / (float) (mDocInfo.docSize);
			final String title = v.getBookmarkContent();
			bookmark = new BookmarkRecord(0, 0, 0, title);
			bookmark.setPercent(offsetPercent);
		}
        return bookmark;
    }
    
    /**
     * A null position is ignored. With a page count, a non-fixed index is already a page number
     * and a fixed index is an offset that must be converted. Without a page count, the index is
     * used as an offset.
     */
    @Override 
    public void gotoPage(PositionData position) {
    	if (position == null) {

		} else {
			int pos = position.index;
    		if (isDivideSuccess && !position.indexIsFixedIndex)
    			mPageDatas.gotoPageTxt(pos);
    		else if (isDivideSuccess){
    			final int pageNum = mDocWrapper.getPageNumByPos(pos);
    			mPageDatas.gotoPageTxt(pageNum);
    		}else
    			mPageDatas.gotoPosition(pos);
			
		}
	}
	/**
	 * Reverses createBookMarkInfo: percent 0.25 times a docSize of 120000 gives offset 30000. That
	 * offset then becomes a page number, or is used as it is when there is no page count yet.
	 */
	@Override 
    public void gotoPage(BookmarkRecord position) {
    	if (position == null) 
    		Log.e("Error",  "return data not set properly!");
    	else{
    		long pos = (long)(position.getPercent() * mDocInfo.docSize);
    		if (isDivideSuccess) {
    			final int pageNum = (int)mDocWrapper.getPageNumByPos(pos);	
    			mPageDatas.gotoPageTxt(pageNum); //将真实序号转化成标准序号
    		}else
    			mPageDatas.gotoPosition(pos);
		}
	}
	boolean isPageViewBoxShouldBeChanged(Size newBoxSize) {
        final PageView v = getPageViewShowing();
        // False when no page is showing; otherwise true when the showing view's box differs from
        // newBoxSize.
        return v !=null && !v.getViewBox().equals(newBoxSize);
    }
    
    /**
     * Falls back to a scale of 1 when there is no history record.
     */
    private float getHistoryScale() {        
        final FileHistoryInfo h = getHistoryRecord();
        float scale = 1f;
        if (h != null) {
			scale = h.lastReflowScale;
        }
        return scale;
    }
    
    /**
     * Acts only while text is selected. A tap on nothing clears the selection and hides the menu,
     * and a tap on content toggles the menu. Anything else is expected to hit a selection handle.
     * Returns false and clears mSelectContent when nothing is selected.
     */
    @Override public boolean onDownClick(Point pt) {
        boolean ret = true;
        ContentSelector selector = getPageViewShowing().getContentSelector();
        if (selector != null && selector.haveSelected()) {
            final HitStatus status = selector.hitTest(pt, false);
            if (status == HitStatus.eNothing) {

                selector.unSelect();
                if (getSelectionCallBack() != null) {
                    getSelectionCallBack().hideMenu();
                }
                invalidatePageShowing();
            } else if (status == HitStatus.eContent) {
                invalidatePageShowing();
                reverseMenuShowingState(getSelectionCallBack());
            } else if (selector.hitHandle(pt, false, true) == -1) {

                ReaderLog.e(tag, "program error , should be hit");
            }
        } else {
        	ReadingViewGestureListener.mSelectContent = false;
            ret = false;
        }
        return ret;
    }
    /**
     * selCallback is dereferenced without a check, so callers must pass a non-null callback.
     */
    private void reverseMenuShowingState(SelectionCallback selCallback) {
        if (selCallback.isMenuShowing()) {
            selCallback.hideMenu();
        } else {
            // The menu is placed over the selected text's bounding box when the selector can
            // report one.
            selCallback.popupMenuOnTextSelected(true);
            
            ContentSelector currentSelector = getPageViewShowing().getContentSelector();
            if (currentSelector != null) {
                Rect rect = new Rect();
                if (currentSelector.getBoundingBoxOfSelected(rect)) {
                    selCallback.setMenuPosition(rect);
                }
            }
        }
    }

    @Override public void onLongPress(Point pt) {
        final ContentSelector selector = getPageViewShowing().getContentSelector(); //获得本页的选择对象，得到事件点在本页的信息
        if (selector != null) {
        	
            // 条件选择文字的范围，第一步是取消原先所有选择
            selector.unSelect();
            // The anchor bitmap is set before the hit test so the selection handles can be drawn.
            setSelectionAnchorBmp(selector);
            // On a miss, the nothing-selected menu shows and a band from y-1 to y+1 is shaded, so
            // a press at y=400 shades 399 to 401. On a hit, the text menu shows and the
            // selection's top to bottom is shaded.
            if (!selector.hitTextRange(pt, false)) {
                invalidatePageShowing();
                if (getSelectionCallBack().isMenuShowing()) {
                    getSelectionCallBack().hideMenu();
                }
                getSelectionCallBack().popupMenuOnNothingSelected();
                final int y = pt.y;
                getSelectionCallBack().shadeRect(y - 1, y + 1);
            } else {
            	ReadingViewGestureListener.mSelectContent = true;
            	
                invalidatePageShowing();
                if (getSelectionCallBack().isMenuShowing()) {
                    getSelectionCallBack().hideMenu();
                }
                getSelectionCallBack().popupMenuOnTextSelected(false);
                final Rect bbox = new Rect();
                if (selector.getBoundingBoxOfSelected(bbox)) {
                	getSelectionCallBack().shadeRect(bbox.top, bbox.bottom);
                }
            }
        }
    }

    private void setSelectionAnchorBmp(ContentSelector selector) {
        // The bitmap is decoded only once per selector, because isAnchorBmpSet skips it
        // afterwards.
        if (!selector.isAnchorBmpSet() && getReaderContext() != null) {
            final Bitmap anchor = BitmapFactory.decodeResource(getReaderContext().getResources(), R.drawable.select_text_anchor);
            selector.setSelectionAnchor(anchor);
        }
    }

    private void invalidatePageShowing() {
        // Both the page view and the animation view that shows it must redraw; the second redraw
        // is queued through postInvalidate.
        getPageViewShowing().invalidate();
        mPageDatas.getAnimationView().postInvalidate();
    }

    @Override public boolean haveUnfinishedOperation() {
        final ContentSelector selector = getPageViewShowing().getContentSelector();
        if (selector  == null) {
            return false;
        } else {
            // An inconsistent selector is only logged; the result depends on haveSelected alone.
            if (selector.haveSelected() && !selector.isReadyForHitHandle()) {
            	ReaderLog.e(tag, "selected but at least one handle is invalid");
            }
            return selector.haveSelected();
        }
    }
    
    @Override public boolean isWaitingMoveEvent() {
    	boolean bRet = false;
    	final ContentSelector p = getPageViewShowing().getContentSelector();
    	if (p != null) {
            if (p.haveSelected() && !p.isReadyForHitHandle()) {
            	ReaderLog.e(tag, "selected but at least one handle is invalid");
            }
            // True only while a handle is activated (not -1), which is what lets onMove drag it.
            if (p.getActivatedHandle() != -1) {
                bRet = true;
            }
        }
    	return bRet;
    }
    
    /**
     * Set by onMove after a handle is dragged; onMotionUp reads it and clears it to decide whether
     * to show the selection menu.
     */
    private boolean mSelectedRectDragged = false;
    @Override public void onMove(Point pt) {
    	
    	if (isWaitingMoveEvent()) {
    		final ContentSelector p = getPageViewShowing().getContentSelector();
    		final int handle = p.getActivatedHandle();
            if (handle == -1) {
            	ReaderLog.e(tag, "invalid handle");
            }
            else {
            	mSelectedRectDragged = true;
                // The activated handle is read again from the selector rather than from the local
                // handle value.
                p.moveHandle(p.getActivatedHandle(), pt, false);
                if (getSelectionCallBack() == null) {
                	invalidatePageShowing();
            	} else {
            		getSelectionCallBack().hideMenu();
            		invalidatePageShowing();
            	}
            }
        }
    }
    
    /**
     * Returns true with no menu change when nothing was dragged. After a drag with text selected,
     * it hides a visible menu or pops it up at the selection box. It returns false if no bounding
     * box is available.
     */
    @Override public boolean onMotionUp(MotionEvent event) {
    	boolean bHandled = false;
    	final ContentSelector p = getPageViewShowing().getContentSelector();
        if(p != null){
        	invalidatePageShowing();
            if (mSelectedRectDragged == false) {
                bHandled = true;
            } else { // 被拖过，悬浮面板出现
                mSelectedRectDragged = false;

                if(getSelectionCallBack() != null && p.haveSelected())
                {
                    if(getSelectionCallBack().isMenuShowing()){
                        getSelectionCallBack().hideMenu();
                        bHandled = true;
                    }
                    else
                    {
                    	getSelectionCallBack().popupMenuOnTextSelected(false);
                        final Rect bbox = new Rect();
                        if (p.getBoundingBoxOfSelected(bbox)) {
                            getSelectionCallBack().setMenuPosition(bbox);
                            ReaderLog.e("TXTReadingViewHandler-onMotionUp", "viewShowing.getFontSize()");
                            bHandled = true;
                        }
                    }
                }

            }
        }
        
        return bHandled;
    }
    
    @Override public boolean getBoundingBoxOfInvolved(Rect rect) {
        final ContentSelector p = getPageViewShowing().getContentSelector();
        // Returns false, leaving rect untouched, when nothing is selected.
        if (p != null && p.haveSelected()) {
            return p.getBoundingBoxOfSelected(rect);
        } else {
            return false;
        }
    }
    
    @Override public String getCurSelectedText() {
        final ContentSelector p = getPageViewShowing().getContentSelector();
        // Returns null, not an empty string, when nothing is selected.
        if (p != null && p.haveSelected()) {
            return p.getSelectedContent();
        } else {
            return null;
        }
    }
    
    @Override public void unSelectContent() {
        ContentSelector p = getPageViewShowing().getContentSelector();
        if (p != null) {
            p.unSelect();
        }
    }

    @Override public PageViewZoomOperator createZoomOperator() {
        
        if (mAnimationZoomOperator == null) {
        	mAnimationZoomOperator = new ReflowPageZoomOperator(this);
        }        
        return mAnimationZoomOperator;
    }
    @Override public void selectAll() {
        ContentSelector p = getPageViewShowing().getContentSelector();
        if (p != null) {
            // The anchor bitmap is set before selectAll so the handles can be drawn at the new
            // selection.
            setSelectionAnchorBmp(p);
            p.selectAll();
            if (getSelectionCallBack() != null) {
                getSelectionCallBack().popupMenuOnTextSelected(false);
            }
            invalidatePageShowing();
        }
    }
    /**
     * 初始化设置信息
     */
    private void initializeSettingsInfo(){
    	setHyphenLanguage(SettingsInfo.getInstance().getCommonSettings().getHyphen());
        setTxtSettingsInfo();
    }
  
    /**
	 * 设置页边距。
	 */
	public void setViewMargin(PageView v){
		// Returns quietly if the view or any part of the settings chain is missing.
		if(v == null || SettingsInfo.getInstance() == null || SettingsInfo.getInstance().getPageMarginSettings() == null){
			return;
		}
		int left = SettingsInfo.getInstance().getPageMarginSettings().getLeft();
    	int right = SettingsInfo.getInstance().getPageMarginSettings().getRight();
    	int top = SettingsInfo.getInstance().getPageMarginSettings().getTop();
    	int bottom = SettingsInfo.getInstance().getPageMarginSettings().getBottom();

    	// PageView.setMargin takes left, right, top, bottom.
    	v.setMargin(left, right, top, bottom);
	}
       
    /**
     * 设置通用设置参数。
     */
    public void setCommonSettingsInfo(){
    	setHyphenLanguage(SettingsInfo.getInstance().getCommonSettings().getHyphen());
    }
    /**
     * 设置txt设置参数。
     */
    public void setTxtSettingsInfo(){
    	// The layout fields are written first and the font last. setDefaultFont needs mFont and
    	// mDocWrapper, so this works only after openDoc.
    	setLineGap();
    	setParaSpacing();
    	setBlankLineStrategy();
    	setAlignType();
    	// 传递字体设置参数。
    	setDefaultFont();
    }
    @Override public boolean isTextSelectionSupported() {
        return true;
    }

	public ViewPagerScroll getViewPager() {
		return mViewPager;
	}
	/** [方法说明] 创建PageView对象	 */
	@Override public TXTPageView4Animation creatPageView() {
		final int width = mPageViewSize.width;//动态获得屏幕的宽
    	final int height = mPageViewSize.height;//动态获得屏幕的高
		TXTPageView4Animation txtPageView = new TXTPageView4Animation(getReaderContext().getApplicationContext(), mDocWrapper, mDocInfo, mFont, mVolume, width, height);
		FileHistoryInfo h = getHistoryRecord();
		txtPageView.setScale(h.lastReflowScale);
		txtPageView.setStartOffset(h.lastParaIndex);
		txtPageView.setScaleType(ImageView.ScaleType.CENTER);
		setViewMargin(txtPageView);
		return txtPageView;
	}
	
	
	/** [方法说明] 绘制PageView对象	 */
	@Override
	public void drawPageView(PageView v) {
		// The page is drawn at the history offset, which saveHistory keeps equal to the showing
		// page's start offset.
		super.drawPageView(v);
		FileHistoryInfo h = getHistoryRecord(); 
		TXTPageViewParent txtPageView = (TXTPageViewParent)v;
		txtPageView.drawPageByPos(h.lastParaIndex);
	}

	/**
	 * Returns false; page turns in this handler go through flipScreen and mPageDatas.
	 */
	@Override public boolean doPrevPage() {
        return false;
    }

    @Override public boolean doNextPage() {
        return false;
    }

	/**
	 * The static wrapper is destroyed and set to null only when mInitializer exists, so the next
	 * openDoc creates a fresh one.
	 */
	@Override public void onDestoryWrapper() {
		super.onDestoryWrapper();
    	if(mInitializer!=null){
    		mInitializer.DestroyDoc(mDocWrapper);
    		mDocWrapper = null;
    	}
    }
	/**
	 * Returns false for an empty name or path, or when RegisterFontFaceName returns 0. Any other
	 * return value counts as success.
	 */
	private boolean registerFontIntoKit(String name, String path) {
        if (path == null || path.length() == 0)
            return false;

        if (name == null || name.length() == 0)
            return false;
        if (mInitializer.RegisterFontFaceName(name, path) == 0)
            return false;
        return true;
    }
	@Override public void dividePage(boolean isAutoDivide) {
		dividePageHandler.sendEmptyMessage(DIVIDE_MESSAGE);
    }
	
	/**
	 * The preparing flags are set first so getCurPageNo returns 1 while pagination runs. History
	 * is saved before the worker starts, and the success flags are cleared so navigation falls
	 * back to offsets until updatePageNums arrives.
	 */
	void doDividePage() {
		isPreparePageInfoing = true;
		doPreparePageInfo = true;
		if (dividePageUiUpdater != null) dividePageUiUpdater.onDivideStart();
		saveHistory(false);
		DisplayMetrics dm = new DisplayMetrics();
		dm  =   getReaderContext().getApplicationContext().getResources().getDisplayMetrics();
		// Instance key 1 is also used by cancleDividePage and stopDividePage, so their stop calls
		// reach this same pagination instance.
		PreparePageInfoHandler phandler = PreparePageInfoHandler.getInstance(1);
		phandler.setUpdater(this);
		phandler.txtPreparePageInfo(this.getFilePath(), this.getPageBoxWidth(), this.getPageBoxHeight(), dm.density, true, mDocWrapper);
		isDivideSuccess = false;
		isDivideSuccessOnce = false;
	}
	/**
	 * 获取页面宽
	 * @return
	 */
	private int getPageBoxWidth() {
        // Screen width minus the side margins: 1080 with left and right of 40 gives 1000.
        int left = SettingsInfo.getInstance().getPageMarginSettings().getLeft();
        int right = SettingsInfo.getInstance().getPageMarginSettings().getRight();
        return mPageViewSize.width - (left + right);
    }
	/**
	 * 获取页面高度
	 * @return
	 */
	private int getPageBoxHeight() {
        // Screen height minus the top and bottom margins: 1845 with 60 and 60 gives 1725.
        int top = SettingsInfo.getInstance().getPageMarginSettings().getTop();
        int bottom = SettingsInfo.getInstance().getPageMarginSettings().getBottom();
        return mPageViewSize.height - (top + bottom);
    }
	/**
	 * isPreparePageInfoing must be cleared before getCurPageNo, or it would return 1 instead of
	 * turning the current start offset into a page number. The page is then loaded again by page
	 * number at the same offset.
	 */
	@Override
	public void updatePageNums(int totalNum) {
		// The parameter hides the static field, so the class name is needed to write it.
		TXTReadingViewHandler.totalNum = totalNum;
		isPreparePageInfoing = false;
		if (dividePageUiUpdater != null) dividePageUiUpdater.updatePageNums(totalNum);
		int curPageNum = getCurPageNo();
		isDivideSuccess = true;
		isDivideSuccessOnce = true;
		mPageDatas.gotoPageTxt(curPageNum, getPageViewShowing().getStartOffset());
	}
	/**
	 * The worker calls updateProgress. The values travel in a Message so dividePageUiUpdater runs
	 * on the main looper. They are stored as long and cast back to int.
	 */
	public Handler updateHandler = new Handler(Looper.getMainLooper()){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0) {
				Bundle temp = msg.getData();
				long curOffset = temp.getLong("curOffset");
				long fizeSize = temp.getLong("fizeSize");
				if (dividePageUiUpdater != null) dividePageUiUpdater.updateProgress((int)curOffset, (int)fizeSize);
			}
			super.handleMessage(msg);
		}
		
	};
	/**
	 * The Bundle keys, including the spelling "fizeSize", must match what updateHandler reads. The
	 * ints are stored as long and cast back on the main looper.
	 */
	@Override
	public void updateProgress(int curOffset, int fizeSize) {
		Message msg = new Message();
		msg.what = 0;
		Bundle data = new Bundle();
		data.putLong("curOffset", curOffset);
		data.putLong("fizeSize", fizeSize);
		msg.setData(data);
		updateHandler.sendMessage(msg);
	}
	/**
	 * Returns 1 during pagination. Otherwise the showing page's start offset is turned into a page
	 * number by the doc wrapper.
	 */
	@Override public int getCurPageNo(){
		int return_pageNo  ;
		if(isPreparePageInfoing){
			return_pageNo = 1;
		}else {
			long totalNum = TXTReadingViewHandler.totalNum;
			long curPageStartOffset = getPageViewShowing().getStartOffset();
			return_pageNo = (int)mDocWrapper.getPageNumByPos(curPageStartOffset);
		}
		return return_pageNo;
	}
	/**
	 * A fraction from 0 to 1, or 0 when docSize is 0. For example, offset 500 in a docSize of 2000
	 * gives 0.25.
	 */
	@Override public float getPercent() {
		return mDocInfo.docSize != 0 ? (float)getPageViewShowing().getStartOffset() / (float)(mDocInfo.docSize) : 0;
    }
	/**
	 * If pagination was cancelled the result is a percentage such as "24.68%". While pagination
	 * runs it is the divide_doing text. Once pagination has finished it is "page/total", for
	 * example "12/340".
	 */
	@Override public String getReadingProgress(CxFlowRenderResult renderResult) {
		long startOffset = ((TxtRenderResult)renderResult).mStartOffset;
		if (!doPreparePageInfo) {
			return getReflowPercentStr(startOffset) + "%";
		// 如果没完成第一次分页前，是计算不出百分比的，所以这里先传一个关于分页进度的信息
		} else if (isPreparePageInfoing == true) {//false为完成了一次分页了
			return getReaderContext().getResources().getString(R.string.divide_doing);
		} else {
			long actualPageNum =0;
			actualPageNum = mDocWrapper.getPageNumByPos(startOffset);//转化成了真实的序号
			return actualPageNum+"/"+totalNum;
		}
    }
    /**
     * 得到章节
     * @return
     */
	@Override public String getChapterName(CxFlowRenderResult renderResult) {
		// The chapter lookup uses the native page's start position rather than mStartOffset.
		long startOffset = ((TxtRenderResult)renderResult).page.nativeGetStartPos();
        return getChapter(startOffset, false);
    }
   @Override public void timeTips(int time){
    	// Forwarded on the calling thread, unlike updateProgress, which goes through
    	// updateHandler.
    	if (dividePageUiUpdater != null) dividePageUiUpdater.timeTips(time);
    	
    }
   @Override public void showProgress(long percent){
	   // Also forwarded directly on the calling thread when a UI updater is set.
	   if (dividePageUiUpdater != null) dividePageUiUpdater.showProgress(percent);
   	
   }
	@Override public void cancleDividePage() {
    	// Sets doPreparePageInfo to false, so the page count becomes docSize and progress is shown
    	// as a percentage from now on.
    	PreparePageInfoHandler.getInstance(1).stop();
    	doPreparePageInfo = false;
    	isPreparePageInfoing = false;
    	if (dividePageUiUpdater != null) dividePageUiUpdater.onCancle();
    	mPageDatas.onCancleDividePage();
    	isDivideSuccess = false;
    	isDivideSuccessOnce = false;
    }
	// 如果没完成第一次分页,这里就要把第一次分页的线程停掉,等待重新开启分页
	private void stopDividePage() {
		// Unlike cancleDividePage, this leaves doPreparePageInfo and isPreparePageInfoing true, so
		// a page count is still treated as pending, and it does not notify dividePageUiUpdater.
		PreparePageInfoHandler.getInstance(1).stop();
    	doPreparePageInfo = true;
    	isPreparePageInfoing = true;
    	mPageDatas.onCancleDividePage();
    	mPageDatas.onCancleDividePage();
    	isDivideSuccess = false;
    	isDivideSuccessOnce = false;
    }
	@Override
	public void onDivideFalied() {
		// A failed pagination is handled exactly like a user cancel.
		cancleDividePage();
	}
	
	@Override public boolean openSecurityDoc(String pwd) {
		return true;
	}
	@Override public boolean initReaderData() {
		// The saved history scale is applied to the native document. Returns false when no
		// document is open.
		if (mDocWrapper!=null) {
    		mDocWrapper.nativeSetScaler(getHistoryScale());
    		return true;
    	}else
    		return false;
	}
	@Override public void loadFromFile() {
		
	}
	@Override public int getLastErrorCode() {
		return 0;
	}
	@Override public boolean openDoc() {
		
		// 处理.txt文件
	    String filefullPath = getFilePath();
	    
		// openMode is fixed at 2, so the converter runs on every open and its returned path is
		// used from here on.
		openMode = 2;
		if (openMode == 2) {
			TXTFileConvert txtFconvertrt = new TXTFileConvert(getReaderContext());
			filefullPath = txtFconvertrt.onConvert(filefullPath);
		}
		
		// A static wrapper left from an earlier open is reused instead of being created again.
		if (mDocWrapper==null)
			mDocWrapper = mInitializer.CreateDoc(filefullPath);
		// The document's info directory is the file path without its extension, so
		// "/sdcard/book.txt" uses "/sdcard/book".
		final String docInfoDirPath = filefullPath.substring(0, filefullPath.lastIndexOf("."));
		File docInfoFile = new File(docInfoDirPath);
		if (!docInfoFile.exists()) {
			try {
				docInfoFile.mkdir();
			} catch (SecurityException se) {
				se.printStackTrace();
			}
		}
		
		long timer = System.currentTimeMillis();
		mDocWrapper.nativeOpen(docInfoDirPath, openMode, TXTTextConverter.getTextConverter(), 1024*1024);
		ReaderLog.i("TXT_JAVA", "OpenTime:" + (System.currentTimeMillis() - timer));
		
		// Order matters here: the layout is set after nativeOpen, mFont must exist before
		// setTheme, the doc info is read after open, and the default font is applied last. The
		// method always returns true.
		setLayoutParam();//设置基本属性值
		mFont = new TPKFont();
		setTheme();
		
		mDocWrapper.nativeGetDocInfo(mDocInfo);
    	setDefaultFont(); //设置默认字体
    	return true;
	}
	/**
	  *  由当前页跳转至指定标准页码的页。
	  *  @param[in]  destPageNo  目标页页码。
	 */
	@Override public void gotoPage(int destPageNo) {
		if (!doPreparePageInfo){
			mPageDatas.gotoPosition(destPageNo);
		}else{
			mPageDatas.gotoPageTxt(destPageNo);
		}
	}
	@Override public String getChapterTitle(PositionData pos) {
				
		return super.getChapterTitle(pos);
	}
	private TXTCatalogCallbackHandler catalogHandler;
	/**
	 * An engine is built only when a document is open and a callback is given. catalogHandler is
	 * kept so cancleTxtCatalogCallBack can stop it later.
	 */
	@Override protected CatalogEngine createCatalogEngine(Handler catalogCallback) {
		final CatalogEngine engine;
		if(mDocWrapper != null && catalogCallback != null){
			catalogHandler = new TXTCatalogCallbackHandler();
			catalogHandler.setHandler(catalogCallback);
			engine = CatalogEngine.create(null, null, null, mDocWrapper, catalogHandler);
		}else{
			engine = null;
		}
		
		return engine;
	}

	@Override protected CatalogEngine createCatalogEngine() {
		return null;
	}

	/**
	 * Empty, because this handler forwards these events to dividePageUiUpdater in its own code
	 * paths.
	 */
	@Override public void onDivideStart() { }
	@Override public void onCancle() { }
	
	@Override public boolean isLayoutReady() {
		return false;
	}
	
	/**
	 * 取消目录回调，使其不再处理
	 */
	@Override protected void cancleTxtCatalogCallBack() {
		// Does nothing when no catalog engine was created with a callback.
		if(catalogHandler != null) {
			catalogHandler.setIsStop(true);
		}
	}
	
	/**
	 * 清除txt目录回调
	 */
	@Override
	protected void cleanTxtCallbackHandler() {
		catalogHandler = null;
	}	
	/**
	 * setLayoutParam reads the settings again and pushes them to the engine after the font is set,
	 * and the theme colour is applied last on the shared mFont.
	 */
	@Override public void updateSetting() {
    	setCommonSettingsInfo();
    	setTxtSettingsInfo();
    	setLayoutParam();
    	setTheme();
    }
	/**
	 * 返回dpi值
	 * @return
	 */
	private int getDensityDpi(){
		DisplayMetrics dm = getReaderContext().getResources().getDisplayMetrics();
		return dm.densityDpi;
	}
	
	@Override public boolean startSearchInBook(String text) {
		return initAndStartSearch(text);
    }
	
	@Override public boolean searchPrevious() {
        if (mSearcher == null) {
            return false;
        }
        mSearcher.searchPrevious();
        return true;
    }
	
	@Override public boolean searchNext() {
        if (mSearcher == null) {
            return false;
        } else {
        	mSearcher.searchNext();
        	return true;
        }
    }
	
	/**
	 * A null or empty key returns false before the searcher is touched. Otherwise the single
	 * searcher is reused and started on the showing page, and its callback is attached after the
	 * start.
	 */
	private boolean initAndStartSearch(String key) {
        boolean b = false;
        if (key == null || key.length() == 0) {
            return b;
        }
        if (mSearcher == null) {
            mSearcher = new BookContentTxtSearchDelegate();
        }
        TXTPageViewParent v = getPageViewShowing();
        mSearcher.initAndStartSearch(this, v, key, this.getFilePath(), this.mDocWrapper);
        mSearcher.setSearchCallback(searchCallback);
        b = true;
        return b;
    }
	@Override
    public boolean closeSearch() {
        if (mSearcher == null) {
            return false;
        } else {
            mSearcher.close();
            return true;
        }
    }
	@Override
	public boolean onConfigChangeSearch() {
		// Returns false if no page data or page view exists yet.
		if (mPageDatas == null || getPageViewShowing() == null)
			return false;
		// Only an active, visible search is redone. Pending page tasks are cleared first so stale
		// renders do not compete with the searcher's update.
		if (mSearcher != null && searchCallback != null && searchCallback.isSearchShowing()) {
			mPageDatas.clearTasks();
			TXTPageViewParent v = getPageViewShowing() ;
			mSearcher.onConfigChanged(this, v);
		}
		return true;
	}

	@Override
	protected int getCorrectIndex(int index) {
		// Turns a page number into its start position, the inverse of getPageNumByPos.
		return mDocWrapper.getPosByPageNum(index);
	}
	@Override
	public void clearTextSelector() {
		unSelectContent();
	}

}
