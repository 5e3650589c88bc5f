/*
 * Connects the EPUB engine to the reader's page-turning views. It opens the book either directly
 * or, when the engine reports encryption type 2 and a voucher file exists, through the DRM helper;
 * type 3 keeps the open document and flags local security. It then pushes the EPUB settings
 * (paragraph style, fonts, text colour) into the shared document wrapper and builds either a
 * volume view or a scrolling pager around one PageDatasDeal. Pagination runs through
 * PreparePageInfoHandler, whose callbacks fill totalNum and clear isPreparePageInfoing. The
 * expected order is initialize, initReaderData, initLayout, then dividePage, with onDestoryWrapper
 * closing the document and engine.
 */
package com.galvovex.apabikit.view.epub;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovex.apabi.r2kClient.R;
import com.galvovex.apabikit.common.HitStatus;
import com.galvovex.apabikit.def.DividePageUpdater;
import com.galvovex.apabikit.def.FileHistoryInfo;
import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.def.PositionData;
import com.galvovex.apabikit.def.SelectionCallback;
import com.galvovex.apabikit.docengine.CatalogEngine;
import com.galvovex.apabikit.domain.BookmarkRecord;
import com.galvovex.apabikit.domain.Size;
import com.galvovex.apabikit.domain.doc.DocPositionInfo;
import com.galvovex.apabikit.domain.doc.cebx.KernelCalls;
import com.galvovex.apabikit.domain.settings.SettingsInfo;
import com.galvovex.apabikit.readingdata.TextSelector;
import com.galvovex.apabikit.util.FileUtil;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.apabikit.view.PreparePageInfoHandler;
import com.galvovex.apabikit.view.ReadingViewGestureListener;
import com.galvovex.apabikit.view.ReadingViewHandler;
import com.galvovex.apabikit.view.epub.bookmark.BookmarkProcessor;
import com.galvovex.apabikit.view.epub.readingdata.EPUBTextSelector;
import com.galvovex.apabikit.view.epub.search.EPUBBookContentReflowSearchDelegate;
import com.galvovex.apabikit.view.render.PageDatasDeal;
import com.galvovex.apabikit.view.touchprocessing.PageViewZoomOperator;
import com.galvovex.apabikit.view.touchprocessing.ReflowPageZoomOperator;
import com.galvovex.apabikit.view.viewpage.PagerAdapter;
import com.galvovex.apabikit.view.viewpage.ViewPagerScroll;
import com.galvovex.apabikit.view.volume.VolumeView;
import com.galvovex.cebxkit.CEBXFileWrapper;
import com.galvovex.cebxkit.CxFlowRenderResult;
import com.galvovex.commondef.CommonDocInfo;
import com.galvovex.commondef.CommonReflowPosition;
import com.galvovex.commondef.EncryptMethod;
import com.galvovex.epubkit.EPUBAPIWrapper;
import com.galvovex.epubkit.EPUBDocWrapper;
import com.galvovex.epubkit.EPUBOutlineWrapper;
import com.galvovex.epubkit.EbARGBColor;
import com.galvovex.epubkit.EbFontCharsets;
import com.galvovex.epubkit.EbParagraphStyle;

import java.io.File;

/**
 * Reading-view handler for EPUB books; it also acts as the DividePageUpdater that
 * PreparePageInfoHandler reports pagination results to.
 */
public class EPUBReadingViewHandler extends ReadingViewHandler implements
		DividePageUpdater {
	private static final String tag = EPUBReadingViewHandler.class.getName();
	/**
	 * Engine entry point; it opens and closes plain documents and must be initialized (tracked by
	 * mIsInited) before OpenDoc is used.
	 */
	EPUBAPIWrapper mInitializer = null;
	private EPUBDocWrapper mDocWrapper = null;
	private EPUBBookContentReflowSearchDelegate mSearcher = null;
	private ViewPagerScroll mViewPager = null;
	/**
	 * Set once initLayout has added a page view to the layout; isLayoutReady reports it.
	 */
	private boolean mInitLayout = false;
	private boolean mIsInited = false;
	private PageViewZoomOperator mZoomOperator = null;
	private int mLastErrorCode = 0;
	private boolean mIsNewFile = true;
    /**
     * Full page size taken from the display metrics in initLayout; creatPageView and dividePage
     * reuse it, so both rely on initLayout having run first.
     */
    private Size mPageViewSize = new Size();
    private RelativeLayout mSelectorLayout;
    private KernelCalls.DRMDocAssistant mDRMAssistant = null;
    private VolumeView mVolume;
    private TextView mTopPercent;
    private EPUBTextSelector textSelector = null;
    /**
     * Starts true, so progress text shows the dividing message until updatePageNums delivers a
     * total.
     */
    private boolean isPreparePageInfoing = true;
    /**
     * Password kept from openSecurityDoc so that dividePage can reopen the protected book in the
     * pagination worker.
     */
    protected String pwd = null;
    /**
     * Total page count from the last pagination; it stays 0 until updatePageNums is called.
     */
    private long totalNum = 0;
	
	/**
	 * Caches the current line and paragraph spacing so that setLineGap and setParaSpacing only
	 * push a style when a setting differs from these values.
	 */
	public void initialize (ViewGroup viewLayout)
	{
		super.initialize(viewLayout);
		mLineSpacing = SettingsInfo.getInstance().getEPUBSettings().getLineSpace();
		mParaSpacing = SettingsInfo.getInstance().getEPUBSettings().getParagraphSpace();
		initEPUBDocWrapper();
		isLowVersion4 = checkIsLowVersion4(getReaderContext());
		statebarHeight = getBarHeight(getReaderContext());
	}
	
	/**
	 * Init runs only while mIsInited is false; if the engine is already initialized the method
	 * returns true without calling Init again.
	 */
	private boolean initEPUBDocWrapper()
	{
		boolean isSuccess = true;
		mInitializer = new EPUBAPIWrapper();
		if (!mIsInited)
		{
			String resDir = getResDir();
			String workingDir = getWorkingDir();
			String drmworkingDir = getDRMWorkingDir();
			mInitializer.Init(resDir, workingDir, drmworkingDir);		
			isSuccess = mInitializer.IsInitialized();
			mIsInited = isSuccess;
		}
		
		return isSuccess;
	}
	
	/**
	 * Opens the book and applies settings only if the engine initialized; returns false when
	 * either step fails, leaving settings untouched.
	 */
	public boolean initReaderData()
	{
		initEPUBDocWrapper();
		boolean openbook_success = false;
		if (mIsInited)
		{
			if (openDoc())
			{
				initializeSettingsInfo(mIsNewFile);
				openbook_success = true;
			}
		}

		return openbook_success;
	}
	
	/**
	 * A book counts as DRM-protected only when a voucher path is given and that file exists; a
	 * null path gives false.
	 */
	private boolean isDRMProtected (String VoucherFilePath) {
        if (VoucherFilePath == null) return false;
        File file = new File (VoucherFilePath);
        return file.exists ();
    }
	
	/**
	 * Returns early if a wrapper is already open. Otherwise it opens the file as a plain document
	 * and then acts on the encryption type the engine reports for it.
	 */
	private boolean doOpenDoc()
	{
		boolean isSuccess = false;
		String filePath = getFilePath();
		if (mDocWrapper != null)		
		{
			return true;
		}
		else
		{
			mDocWrapper = mInitializer.OpenDoc(filePath);

			EncryptMethod encryptMethod = mInitializer.getEncryptMethod();
			switch( encryptMethod.getType() )
			{
			// Type 2: the plain open is closed. Without a voucher file, isSecurityLocal is set and
			// false is returned; with one, the DRM helper reopens the book.
			case 2:
				mInitializer.CloseDoc(mDocWrapper);
				mDocWrapper = null;
				if(isDRMProtected (getVoucherPath ()) == false) {
					isSecurityLocal = true;
					return isSuccess;
				}
				
				mDRMAssistant = KernelCalls.openEPUBDoc(filePath, getVoucherPath (),
						getDRMWorkingDir(), getDeviceId());
				if(mDRMAssistant.docWrapper instanceof EPUBDocWrapper)
				{
					ReaderLog.i(tag, "mDRMAssistant.docWrapper instanceof EPUBDocWrapper");					
					mDocWrapper = (EPUBDocWrapper)mDRMAssistant.docWrapper; 
					return true;
				}
				else
				{
					ReaderLog.e(tag, "mDRMAssiant.docWrapper not instanceof EPUBDocWrapper");	
					// Leaves the switch with mDocWrapper still null, so the check below returns
					// false.
					break;
				}
				
			// Type 3 keeps the plain wrapper and reports success; the security flag lets
			// openSecurityDoc replace the wrapper once a password is known.
			case 3:
				isSecurityLocal = true;
				return true;
			default:
				break;
			}
			
			// Every other type succeeds only if OpenDoc returned a wrapper.
			if (mDocWrapper != null)
			{
				isSuccess = true;
			}
		}
		
		return isSuccess;
	}
	
	/**
	 * Dereferences mDocWrapper, so it must only be called after a successful open; returns null
	 * when the engine has no book info.
	 */
	public String getFileTitle()
	{
		String bookTitle = null;
		CommonDocInfo bookInfo = mDocWrapper.GetBookInfo();
		if (bookInfo == null)
		{
			bookTitle = null;
		}
		else
		{
			bookTitle = bookInfo.title;
		}
		
		return bookTitle;
	}

	/**
	 * Rebuilds the whole view tree. Old page data is recycled before new buffers are made, and the
	 * page-animation setting picks between the volume view (3) and the pager.
	 */
	public void initLayout ()
	{
		Context context = getReaderContext();
		initViewComponents();
		DisplayMetrics dm = new DisplayMetrics();
        dm = context.getResources().getDisplayMetrics();
        int pageViewWidth = dm.widthPixels;
        int pageViewHeight = dm.heightPixels;
        // On the older Android versions flagged at initialize, the status bar height is subtracted
        // so pages fit the visible area.
        if(isLowVersion4 ) {
			pageViewHeight = pageViewHeight - statebarHeight;
		}
        mPageViewSize.width = pageViewWidth;
        mPageViewSize.height = pageViewHeight;
        getViewLayout().removeAllViews();
        if(mPageDatas != null) {
        	mPageDatas.recyclePageDatas();
        	mPageDatas = null;
        }
        mPageDatas = new PageDatasDeal(this, pageViewWidth, pageViewHeight);
        int curAnimation = SettingsInfo.getInstance().getCommonSettings()
				.getPageAnimation();
        switch(curAnimation){
		// The volume view is given the current and next page buffers directly and does not use
		// mViewPager, which stays null in this branch.
		case 3: {
		    mVolume = new VolumeView(context, this, pageViewWidth, pageViewHeight, 2);
	        mPageDatas.setVolumeView(mVolume);
	        mPageDatas.init(true, 4);
	        mVolume.setPageDatasDeal(mPageDatas);
	        mVolume.setBitmaps(mPageDatas.mCurPageData, mPageDatas.mNextPageData);
	        mInitLayout = true;
	        getViewLayout().addView(mVolume);
	        break;
        }
		// The pager is wired to the same PageDatasDeal as the volume view would be; page data init
		// runs before setPageBitmaps so the bitmaps exist when it reads them.
		default: {
            mViewPager = new ViewPagerScroll(context, this);
            mViewPager.createCoordinateTrans(SettingsInfo.getInstance().getCommonSettings().getSlideEvent().getSlideVertical());
            mPageDatas.setViewPager(mViewPager);
            final PagerAdapter adapter = new ViewPagerEPUBAdapter(this);
            mViewPager.setFileOpenType(6);
            mViewPager.setFileType(4);
            mViewPager.setAdapter(adapter);
            mViewPager.setCurrentItem(0);
            mViewPager.setPageDatas(mPageDatas);
            mViewPager.setDeriction(2);
            mPageDatas.init(true, 4);
            mViewPager.setPageBitmaps();
            mInitLayout = true;
            getViewLayout().addView(mViewPager);
            break;
        }
		}
	
		switchThemeBackground();
	}
	
	private void initViewComponents(){
	}
	
	/**
	 * Builds a page view and restores scale, paragraph, element and chapter from the history
	 * record, so a new view opens where the reader stopped; volume may be null.
	 */
	private EPUBPageView4Animation createPageView4Volume(VolumeView volume, int pagewidth, int pageheight) {
		FileHistoryInfo historyRecord = getHistoryRecord();
		EPUBPageView4Animation pageView = new EPUBPageView4Animation(
				getReaderContext().getApplicationContext(), mDocWrapper,
				mDocWrapper.GetChapterCount(), volume, getTextSelector(), pagewidth, pageheight);
		pageView.setInitScale(historyRecord.lastReflowScale);
		pageView.setParaIndex(historyRecord.lastParaIndex);
		pageView.setElemIndex(historyRecord.lastElemIndex);
		pageView.setCurChapterNo(historyRecord.lastChapterNumber);
		return pageView;
	}
	
	/**
	 * Returns null when no page is showing; otherwise BookmarkProcessor builds the record from the
	 * showing page and the document.
	 */
	public BookmarkRecord createBookMarkInfo()
	{
		BookmarkRecord bookMarkRec = null;
		EPUBPageViewParent pageView = getPageViewShowing();
		if (pageView == null)
		{
			bookMarkRec = null;
		}
		else
		{
			BookmarkProcessor bookmarkWalker = new BookmarkProcessor(this);
			bookMarkRec = bookmarkWalker.createBookmark(mDocWrapper, pageView);
		}
		
		return bookMarkRec;
	}
	
	/**
	 * A null position gives a fixed error title. Otherwise the chapter index is marked as a fixed
	 * index so getChapterTitle reads it as a chapter number, not a page number.
	 */
	private String getTitleForInfo(DocPositionInfo posInfo)
	{
		String title = null;
		if (posInfo == null)
		{
			title = "位置信息错误";
		}
		else
		{
			PositionData positionData = new PositionData(posInfo.index, posInfo.paraIndex, posInfo.elemIndex);
			positionData.indexIsFixedIndex = true;
			title = getChapterTitle(positionData);
		}
		
		return title;
	}
	
	public String getChapterTitle(PositionData positionData)
	{
		return super.getChapterTitle(positionData);
	}
	
	/**
	 * Returns 0 when no page is showing.
	 */
	private float getCurPositionPercentInDoc()
	{
		float percent = 0;
		EPUBPageViewParent epubPageView = getPageViewShowing();
		if (epubPageView != null)
		{
			percent = epubPageView.getCurPercent();
		}
		
		return percent;
	}
	
	public float getPercent()
	{
		return getCurPositionPercentInDoc();
	}
	
	/**
	 * Stops the pagination handler first, then dismisses the progress dialog and releases page
	 * data, before the base class tears down.
	 */
	public void onDestroy()
	{
		PreparePageInfoHandler.onDestory();
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
		if(mPageDatas != null) {
		    mPageDatas.onDestory();
		}
		super.onDestroy();
	}
	
	/**
	 * Only updates the in-memory history record; toFile is not used here, and nothing changes when
	 * no page is showing.
	 */
	public void saveHistory(boolean toFile)
	{
		FileHistoryInfo historyRecord = getHistoryRecord();
		EPUBPageViewParent viewShowing = getPageViewShowing();
		if (viewShowing != null)
		{
			historyRecord.lastReflowScale = viewShowing.getScale();
			historyRecord.lastParaIndex = viewShowing.getParaIndex();
			historyRecord.lastElemIndex = viewShowing.getElemIndex();
			historyRecord.lastChapterNumber = viewShowing.getCurChapterNo();
			historyRecord.lastReadingProcess = getCurPositionPercentInDoc();
		}
	}
	
	/**
	 * Recolours text only when a book is open, since setFontColor dereferences the wrapper.
	 */
	@Override
	public void updateTheme()
	{
		if (mDocWrapper != null)
		{
			setFontColor();
		}
	}

	/**
	 * Returns totalNum, which is 0 until pagination has finished.
	 */
	@Override
	public long getPageCount()
	{
		return totalNum;
	}

	@Override
	public boolean isBookOpenedSuccessfully()
	{
		return mDocWrapper != null;
	}

	@Override
	public boolean isLayoutReady()
	{
		return mInitLayout;
	}

	/**
	 * Only scrollDirection matters: true turns to the previous page and false to the next;
	 * direction is ignored.
	 */
	@Override
	public boolean flipScreen(int direction, boolean scrollDirection)
	{
		ReaderLog.e("EPUBReadingViewHandler-flipScreen", "flipScreen");
		if (scrollDirection) {
			mPageDatas.doPreTurnPage();
		} else {
			mPageDatas.doNextTurnPage();
		}
		return true;
	}
	
	/**
	 * Returns null before initLayout has created page data.
	 */
	@Override
	public EPUBPageViewParent getPageViewShowing()
	{
		return mPageDatas == null ? null : (EPUBPageViewParent)mPageDatas.getCurPage();
	}
	
	/**
	 * Assumes a page is showing. Margins go to both the render page and the shown page before
	 * refreshPages redraws them.
	 */
	@Override
	public void refreshView() {
		EPUBPageViewParent pageview = getPageViewShowing();
		pageview.setScreenOrientation();
		setViewMargin(mPageDatas.mRenderPage);
		setViewMargin(pageview);
		mPageDatas.refreshPages();
	}
	
	@Override
	public boolean shouldMovePageOnTouch()
	{
		return false;
	}
	
	/**
	 * Free panning is not offered for reflowed EPUB pages.
	 */
	@Override
	public MovableState checkMovable(int horizonal, int vertical) {
		return MovableState.E_UNSUPPORTEDOPERATION;
	}
	
	/**
	 * Returns false when no page is showing; otherwise the page view decides.
	 */
	@Override
	public boolean movePage(int xStep, int yStep) {
		PageView pageView = getPageViewShowing();
		if (pageView == null)
		{
			return false;
		}
		return pageView.movePage(xStep, yStep);
	}
	
	/**
	 * Shows a fixed message while pagination runs, otherwise "current/total", for example 12/340.
	 */
	private void setTopPercent() {
		if (isPreparePageInfoing) {
			mTopPercent.setText("分页中...");
		} else {		
			mTopPercent.setText(getCurPageNo() + "/" + totalNum);
		}
	}
	
	/**
	 * A fixed index is a chapter number and opens at page 1 of that chapter. Otherwise the index
	 * is a book-wide page number that the pagination handler maps to a chapter and page within it.
	 */
	@Override
	public void gotoPage(PositionData positionData) {
		EPUBRenderResult gotoDest = new EPUBRenderResult();
		if (positionData.indexIsFixedIndex) {
			gotoDest.mCurChapterNo = positionData.index;
			gotoDest.mCurPageNo = 1;
		} else {
			getGotoDest(positionData.index, gotoDest);
		}
		mPageDatas.gotoChapterPage(gotoDest.mCurChapterNo, gotoDest.mCurPageNo);
	}
	
	/**
	 * A null bookmark is ignored.
	 */
	@Override
	public void gotoPage(BookmarkRecord bookmarkRec) {
		if (bookmarkRec != null) {
			openBookState( bookmarkRec );
		}
	}
	
	/**
	 * The showing page serves only as a readiness check; the jump goes through page data using the
	 * bookmark's chapter index plus paragraph and element position.
	 */
	private boolean openBookState(BookmarkRecord bookmarkRec)
	{
		boolean isSuccess = false;
		EPUBPageViewParent pageView = getPageViewShowing();
		if (pageView == null)
		{
			isSuccess = false;
		}
		else
		{
			int index = bookmarkRec.getIndex();
			CommonReflowPosition posInfo = new CommonReflowPosition(
					bookmarkRec.getParaIndex(),
					bookmarkRec.getElemIndex());
			mPageDatas.gotoPos(index, posInfo);
			isSuccess = true;
		}
		
		return isSuccess;
	}
	
	/**
	 * Pushes a new style only when line spacing differs from the cached value; isStyleChanged then
	 * compares all four style settings.
	 */
	@Override
	public void setLineGap()
	{
		if(mLineSpacing != SettingsInfo.getInstance().getEPUBSettings().getLineSpace())
		{
			setLineGapOrParaGap();
		}
	}
	
	/**
	 * Same gate as setLineGap, keyed on paragraph spacing.
	 */
	@Override
	public void setParaSpacing()
	{
		if (mParaSpacing != SettingsInfo.getInstance().getEPUBSettings().getParagraphSpace())
		{
			setLineGapOrParaGap();
		}
	}
	
	@Override
	public void setBlankLineStrategy()
	{
		
	}

	@Override
	public void setFontSize(double ratio)
	{
		
	}
	@Override
	public void setFontSize() {
		
	}
	/**
	 * Creates the reflow zoom operator on first use and returns that one instance afterwards.
	 */
	@Override
	public PageViewZoomOperator createZoomOperator()
	{
		if (mZoomOperator == null)
		{
			mZoomOperator = new ReflowPageZoomOperator(this);
		}
		return mZoomOperator;
	}
	
	/**
	 * Skips silently when no page data or current page exists yet.
	 */
	public void setMargin() {
		if(mPageDatas != null && mPageDatas.getCurPage() != null) {
			setViewMargin(mPageDatas.getCurPage());
		}
	}
	
	/**
	 * Reads the four margins from settings and applies them to the given view, and to the pager
	 * when one is in use.
	 */
	public void setViewMargin(PageView view) {
		if(SettingsInfo.getInstance() != null && SettingsInfo.getInstance().getPageMarginSettings() != null) {
			int left = SettingsInfo.getInstance().getPageMarginSettings().getLeft();
			int right = SettingsInfo.getInstance().getPageMarginSettings().getRight();
			int top = SettingsInfo.getInstance().getPageMarginSettings().getTop();
			int bottom = SettingsInfo.getInstance().getPageMarginSettings().getBottom();
			view.setMargin(left, right, top, bottom);
			// the view pager only exists when the volume animation (3) is not used
			if (SettingsInfo.getInstance().getCommonSettings().getPageAnimation() != 3) {
				mViewPager.setViewMargin(left, right, top, bottom);
			}
		}
	}
	
	/**
	 * Both accessors return the same layout field.
	 */
	public RelativeLayout getReflowSelectorLayout() {
        return mSelectorLayout;
    }
	
    public RelativeLayout getSelectorMenu() {
        return this.mSelectorLayout;
    }
	
	@Override
	public boolean onDoubleTap(Point point)
	{
		return false;
	}
	
	/**
	 * Redraws the showing page, then queues a redraw of the animation view with postInvalidate so
	 * the visible frame picks up the change.
	 */
	private void invalidatePageShowing()
	{
		getPageViewShowing().invalidate();
		mPageDatas.getAnimationView().postInvalidate();
	}
	
	/**
	 * True only when text is selected and the last hit was on a selection side handle, meaning a
	 * drag of that handle is in progress.
	 */
	public boolean isWaitingMoveEvent(){
		EPUBTextSelector selector = getTextSelector();
		if (selector != null && selector.haveSelected()
				&& selector.getHitState().isSideHit()) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public boolean haveAnnotations() {
		return false;
	}
	
	private boolean haveSelected() {
		EPUBTextSelector selector = getTextSelector();
		return selector == null ? false : selector.haveSelected();
	}
	
	@Override
	public boolean getBoundingBoxOfInvolved(Rect rect) {
		return getBoundingBoxOfActivatedAnnotation(rect);
	}
	
	/**
	 * isNewFile is not used; settings are applied the same way for new and reopened books.
	 */
	public void initializeSettingsInfo(boolean isNewFile ) {
		setSettingsInfo();
	}
	
	public void setCommonSettingsInfo()
	{
		setMargin();
	}
	
	
	/**
	 * Margins are reapplied only when common settings report changes. The paragraph style is
	 * pushed only if isStyleChanged finds a difference, while fonts and colour are set on every
	 * call.
	 */
	public void setSettingsInfo()
	{
		if( SettingsInfo.getInstance().getCommonSettings().isChanges())
		{
			setCommonSettingsInfo();
		}
		setLineGapOrParaGap();
		setDefaultFont();
		setFontColor();
	}
	
	/**
	 * Leaves the engine's fonts unchanged when registFontStyle returns null.
	 */
	private void setDefaultFont() {
		EbFontCharsets fontCharStruct = registFontStyle();
		if (fontCharStruct != null) {
			mDocWrapper.UseCustomFonts(fontCharStruct);
		}
	}
	
	/**
	 * The theme check selects a colour with all four ARGB channels at 255 (opaque white); any
	 * other theme uses the default-constructed colour.
	 */
	private void setFontColor() {
		EbARGBColor color;
		if (SettingsInfo.getInstance().getCommonSettings().getTheme() == R.id.encode_succeeded) {
			color = new EbARGBColor(255, 255, 255, 255);
		} else {
			color = new EbARGBColor();
		}
		mDocWrapper.UseCustomFrontColor(color);
	}
	
	/**
	 * Both English and Chinese font paths and their file names must be non-empty; if any is
	 * missing, null is returned and no font is registered.
	 */
	private EbFontCharsets registFontStyle()
	{
		EbFontCharsets fontCharStruct = null;
		String fontPathEn = SettingsInfo.getInstance().getEPUBSettings().getEnCurFontFullPath();
		String fontPathCn = SettingsInfo.getInstance().getEPUBSettings().getCnCurFontFullPath();
		if( fontPathEn == null || fontPathEn.length() == 0 
				|| fontPathCn == null || fontPathCn.length() == 0)
		{
			
		}
		else
		{
			String fontNameEn = FileUtil.getFileNameByPath(fontPathEn);
			String fontNameCn = FileUtil.getFileNameByPath(fontPathCn);
			if( fontNameEn == null || fontNameEn.length() == 0
					 || fontNameCn == null || fontNameCn.length() == 0)
			{
				
			}
			else
			{
				registerFontIntoKit(fontNameEn, fontPathEn);
				registerFontIntoKit(fontNameCn, fontPathCn);
				fontCharStruct = new EbFontCharsets();
				fontCharStruct.SetChineseFont(fontNameCn);
				fontCharStruct.SetEnglishFont(fontNameEn);
			}
		}
		return fontCharStruct;
	}
	
	/**
	 * Values last pushed to the engine; isStyleChanged compares against them. Indent and alignment
	 * start at 0, while spacing is seeded in initialize.
	 */
	private float mIndentType;
	private int mAlignType;
	private float mParaSpacing;
	private float mLineSpacing;
	
	/**
	 * Has a side effect: when any value differs, the cache is overwritten, so a second call with
	 * unchanged settings returns false.
	 */
	private boolean isStyleChanged( )
	{
		boolean isChanged = true;
		if( mIndentType == SettingsInfo.getInstance().getEPUBSettings().getIndent()
				&& mAlignType == SettingsInfo.getInstance().getEPUBSettings().getAlign() 
				&& mParaSpacing == SettingsInfo.getInstance().getEPUBSettings().getParagraphSpace()
				&& mLineSpacing == SettingsInfo.getInstance().getEPUBSettings().getLineSpace() )
		{
			isChanged = false;
		}
		else
		{
			mIndentType = SettingsInfo.getInstance().getEPUBSettings().getIndent();
			mAlignType = SettingsInfo.getInstance().getEPUBSettings().getAlign();
			mParaSpacing = SettingsInfo.getInstance().getEPUBSettings().getParagraphSpace();
			mLineSpacing = SettingsInfo.getInstance().getEPUBSettings().getLineSpace();
			isChanged = true;
		}
		return isChanged;
	}
	
	
	/**
	 * Builds a custom paragraph style whose customOption sums flags: 1 line gap, 2 paragraph gap,
	 * 4 indent, 8 alignment. For example, paragraph space 0, line space 1.2, indent 2 and align 0
	 * reset the option to 0, then add 1 and 4, giving 5.
	 */
	private void setLineGapOrParaGap()
	{	
		if( isStyleChanged() )
		{
			float paragraphSpace = SettingsInfo.getInstance().getEPUBSettings().getParagraphSpace(); 
			EbParagraphStyle customStyle = new EbParagraphStyle();
			// A non-positive paragraph space resets the option to 0; otherwise 2 is added to the
			// option value of the freshly created style.
			if (paragraphSpace <= 0)
			{
				customStyle.customOption = 0;
			}
			else
			{
				customStyle.customOption += 2;
			}
			float lineSpace = SettingsInfo.getInstance().getEPUBSettings().getLineSpace();
			// 设置里有行距
			if (lineSpace > 0)
			{
				customStyle.customOption += 1;
			}
			float indent = SettingsInfo.getInstance().getEPUBSettings().getIndent(); 
			// 首行缩进有效
			if (indent > 0)
			{
				customStyle.customOption += 4;
			}
			int align = SettingsInfo.getInstance().getEPUBSettings().getAlign();
			// 对齐方式有效
			if (align > 0)
			{
				customStyle.customOption += 8;
			}
			customStyle.lineGap = lineSpace;
			customStyle.paragraphGap = paragraphSpace;
			customStyle.align = align;
			customStyle.indent = indent;
			mDocWrapper.UseCustompParagraphStyle(customStyle);
		}
	}
	
	/**
	 * Text selection is always offered for EPUB.
	 */
	public boolean isTextSelectionSupported()
	{
		return true;
	}
	
	/**
	 * Returns an empty string, not null, when nothing is selected.
	 */
	public String getCurSelectedText()
	{
		EPUBTextSelector selector = getTextSelector();
		return (selector == null || selector.haveSelected() == false) ? "" : selector.getSelectedInfo().text; 
	}
	
	@Override
	public boolean onMotionUp(MotionEvent motionEvent) {
		return false;
	}
	
	/**
	 * Uses the size recorded by initLayout and passes no volume view, then applies the current
	 * margins.
	 */
	@Override
	public EPUBPageView4Animation creatPageView() {
		int pagewidth = mPageViewSize.width;
		int pageheight = mPageViewSize.height;
		EPUBPageView4Animation pageview = createPageView4Volume(null, pagewidth, pageheight);
		setViewMargin(pageview);
		return pageview;
	}

	/**
	 * After the base drawing, orientation is refreshed before the current page is redrawn, so
	 * rendering uses the current screen layout.
	 */
	@Override
	public void drawPageView( PageView pageView ) {
		super.drawPageView( pageView );
		((EPUBPageViewParent)pageView).setScreenOrientation();
		((EPUBPageViewParent)pageView).drawCurPage(false, true, false);
	}

	/**
	 * Page turning goes through flipScreen and page data, so both direct page methods return
	 * false.
	 */
	@Override
	public boolean doPrevPage() {
		return false;
	}

	@Override
	public boolean doNextPage() {
		return false;
	}
	/**
	 * Runs only if the engine was initialized. Chapters are cleared first, then the document is
	 * closed by whichever path opened it: the DRM helper for protected books, the initializer
	 * otherwise. Clearing mIsInited lets initEPUBDocWrapper run Init again.
	 */
	@Override
	public void onDestoryWrapper()
	{
		super.onDestoryWrapper();
		if (mIsInited)
		{
			if (mDocWrapper != null)
			{
				mDocWrapper.ClearAllChapters(false);
				if(mDRMAssistant != null && mDRMAssistant.isDRMProtected()) {
				    KernelCalls.closeEPUBDoc(mDRMAssistant);
				} else {
				    mInitializer.CloseDoc(mDocWrapper);
				}
				mDocWrapper = null;
			}
			mIsInited = false;
			mInitializer.Destroy();
		}
	}
	
	
	/**
	 * Returns false without registering when either argument is null or empty; setDefaultFont's
	 * path ignores the return value.
	 */
	private boolean registerFontIntoKit( String registerName, String fontFilePath )
	{
		boolean isRegistFont = false;
		CEBXFileWrapper wrapper = new CEBXFileWrapper();
		if( fontFilePath == null || fontFilePath.length() == 0 || registerName == null || registerName.length() == 0)
		{
			
		}
		else
		{
			isRegistFont = wrapper.RegisterFontFaceName(registerName, fontFilePath);
			isRegistFont = !isRegistFont;
		}
		return isRegistFont;
	}
	
	@Override
	public void clearTextSelector() {
		TextSelector selector = this.getTextSelector();
		if (selector != null) {
			selector.clearSelected();
		}
	}
	/**
	 * Creates one selector lazily and reuses it for the handler's lifetime, so callers never get
	 * null.
	 */
	private EPUBTextSelector getTextSelector() {
		if (textSelector == null) {
			textSelector = new EPUBTextSelector();
		}
		return textSelector;
	}
	
	/**
	 * Returns null when no page is showing; otherwise the page converts screen coordinates to its
	 * logical coordinates.
	 */
	private FloatPoint clientToLogic(Point point) {
		PageView currentPage = getPageViewShowing();
		return currentPage == null ? null : currentPage.clientToLogic(point);
	}
	
	/**
	 * With a selection, the menu is toggled before hit-testing the tap. Without one, the shared
	 * static selection flag is cleared and the tap is not consumed.
	 */
	public boolean onDownClick(Point point) {
		if (haveSelected()) {
			reverseMenuShowingState(getSelectionCallBack());
			return downClickSelected(point, getSelectionCallBack());
		} else {
			ReadingViewGestureListener.mSelectContent = false;
			return false;
		}
	}
	
	/**
	 * A tap that hits no handle hides the menu, clears the selection and redraws; a hit just
	 * redraws. Either way, once a selection exists the method returns true.
	 */
	private boolean downClickSelected(Point pt, SelectionCallback selectionCallback) {
		EPUBTextSelector selector = getTextSelector();
		if (selector == null || !selector.haveSelected()) {
			return false;
		}

        FloatPoint flt = clientToLogic(pt);
		HitStatus hitState = selector.hitHandle(flt, false);
		if (hitState.isNothingHit()) {
			selectionCallback.hideMenu();
			selector.clearSelected();
			this.invalidatePageShowing();
			return true;
		}

		invalidatePageShowing();
		
		return !hitState.isNothingHit();
	}
	
	/**
	 * Toggles the selection menu; when showing it, the menu is moved onto the selection's bounding
	 * box if one can be computed.
	 */
	private void reverseMenuShowingState(SelectionCallback selectionCallback) {
		if (selectionCallback.isMenuShowing()) {
			selectionCallback.hideMenu();
		} else {
			selectionCallback.popupMenuOnTextSelected(true);

			EPUBTextSelector selector = getTextSelector();
			if( selector != null ){
				Rect rect = new Rect();
				if (selector.getBoundingBoxOfSelected(rect, this.getPageViewShowing())) {
					selectionCallback.setMenuPosition(rect);
				}
			}
		}
	}
	
    /**
     * Acts only while a side handle is being dragged. The menu is hidden when the handle actually
     * moved, and the page is redrawn so the new selection shows.
     */
    public void onMove(Point point) {
    	if (!isWaitingMoveEvent()) {
    		return ;
    	}
    	
		EPUBTextSelector selector = getTextSelector();
		if (selector == null ) {
			return ;
		}

		FloatPoint docPoint = clientToLogic(point);
		if (docPoint == null) {
			return ;
		}
		
		if (selector.moveHandle(docPoint)) {
			if (getSelectionCallBack() != null) {
				getSelectionCallBack().hideMenu();
			}
		}
		
		this.invalidatePageShowing();
    }
	
	/**
	 * Marks pagination as running and saves history so the current reflow scale is used. It then
	 * asks the EPUB pagination handler to split the book at the page size, scale and screen dpi,
	 * passing the directories, file path and any password.
	 */
	@Override
	public void dividePage(final boolean active) {
		isPreparePageInfoing = true;
		if (dividePageUiUpdater != null) dividePageUiUpdater.onDivideStart();
		saveHistory(false);
		FileHistoryInfo historyInfo = getHistoryRecord();
		float currentFinalScale = historyInfo.lastReflowScale;
		DisplayMetrics dm = new DisplayMetrics();
        dm = getReaderContext().getResources().getDisplayMetrics();
        int dpi = dm.densityDpi;
		PreparePageInfoHandler instance = PreparePageInfoHandler.getInstance(4);
		instance.setUpdater(this);
		instance.epubPreparePageInfo(mPageViewSize.width,
				mPageViewSize.height, currentFinalScale, dpi, active,
				getResDir(), getWorkingDir(), getDRMWorkingDir(), getDrdPath(), getFilePath(), pwd);
	}
	
	/**
	 * Pagination callback: stores the total, ends the dividing state, forwards to the UI updater
	 * and lets page data continue now that page numbers exist.
	 */
	@Override
	public void updatePageNums(int totalNum) {
		this.totalNum = totalNum;
		isPreparePageInfoing = false;
		if (dividePageUiUpdater != null) dividePageUiUpdater.updatePageNums(totalNum);
		if(mPageDatas != null) {
			mPageDatas.onParseFinshed();
		}
	}

	@Override
	public void updateProgress(int progress, int totalTime) {
		if (dividePageUiUpdater != null) dividePageUiUpdater.updateProgress(progress, totalTime);
	}

	/**
	 * Assumes a page is showing; the pagination handler converts its chapter-relative render
	 * result into a book-wide page number.
	 */
	@Override
	public int getCurPageNo() {
		EPUBRenderResult renderResult = (EPUBRenderResult) ((EPUBPageViewParent)getPageViewShowing()).getRenderResult();
		int curPageNo = PreparePageInfoHandler.getInstance().getCurPageNum(renderResult);
		return curPageNo;
	}

	/**
	 * While paginating, returns the dividing message; afterwards returns "current/total", for
	 * example 7/215.
	 */
	@Override
	public String getReadingProgress(CxFlowRenderResult data) {
		EPUBRenderResult renderResult = (EPUBRenderResult) data;
		String result = null;
		if(isPreparePageInfoing) {
			result = getReaderContext().getResources().getString(R.string.divide_doing);
		} else {
			int curPageNo = PreparePageInfoHandler.getInstance().getCurPageNum(renderResult);
			result = curPageNo + "/" + totalNum;
		}
		return result;
	}

	/**
	 * Holds the render lock shared with the page views so the chapter lookup does not overlap page
	 * rendering.
	 */
	@Override
	public String getChapterName(CxFlowRenderResult data) {
		synchronized (EPUBPageViewParent.EPUB_REDER_LOCK) {
			return getChapterNameForPageNo(data);
		}
	}

	/**
	 * Chapter 0 always gets percent 0; other chapters use the render result's position within the
	 * chapter.
	 */
	private String getChapterNameForPageNo(CxFlowRenderResult data) {
		EPUBRenderResult renderResult = (EPUBRenderResult) data;
		DocPositionInfo posInfo = new DocPositionInfo();
		posInfo.index = renderResult.mCurChapterNo;
		if(posInfo.index == 0) {
			posInfo.percent = 0.0f;
		} else {
			posInfo.percent = renderResult.percentInChapter;
		}
		String currentChapterName = getTitleForInfo(posInfo);
		return currentChapterName;
	}

	/**
	 * Same mapping as getChapterNameForPageNo, exposed for page views.
	 */
	public DocPositionInfo getPositionInfo(EPUBRenderResult renderResult) {
		DocPositionInfo posInfo = new DocPositionInfo();
		posInfo.index = renderResult.mCurChapterNo;
		if (posInfo.index == 0) {
			posInfo.percent = 0.0f;
		} else {
			posInfo.percent = renderResult.percentInChapter;
			ReaderLog.t("EPUBPageViewParent", "posInfo.percent = ", posInfo.percent);
		}

		return posInfo;
	}
	
	/**
	 * Fills gotoDest with the chapter and in-chapter page that the pagination handler maps the
	 * book-wide page number to.
	 */
	private void getGotoDest(int destPageNo, EPUBRenderResult gotoDest) {
		PreparePageInfoHandler.getInstance().getGotoDest(destPageNo, gotoDest);
	}

	@Override
	public void timeTips(int minute) {
		
	}

	@Override
	public void onDivideStart() {
	}

	@Override
	public void onCancle() {
	}

	@Override
	public void onDivideFalied() {
	}

	@Override
	public void showProgress(long time) {
	}

	@Override
	public void updateSetting() {
		setSettingsInfo();
	}

	/**
	 * Reuses an open wrapper. Any exception thrown while opening is logged and reported as
	 * failure.
	 */
	@Override
	public boolean openDoc() {
		if(mDocWrapper != null) {
			return true;
		} else {
			try {
				boolean result = doOpenDoc();
				return result;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
	}

	/**
	 * Replaces the wrapper with one opened using the password, and keeps the password only when
	 * that open succeeds.
	 */
	@Override
	public boolean openSecurityDoc(String pwd) {
		mDocWrapper = mInitializer.OpenDoc(getFilePath(), pwd);
		if(mDocWrapper == null) {
			return false;
		}
		this.pwd = pwd;
		return true;
	}

	@Override
	public void loadFromFile() {
		
	}

	@Override
	public int getLastErrorCode() {
		return mLastErrorCode;
	}

	/**
	 * Book-wide page number jump; like gotoPage(PositionData), it relies on pagination having
	 * produced the mapping.
	 */
	@Override
	public void gotoPage(int destPageNo) {
		EPUBRenderResult gotoDest = new EPUBRenderResult();
		getGotoDest(destPageNo, gotoDest);
		mPageDatas.gotoChapterPage(gotoDest.mCurChapterNo, gotoDest.mCurPageNo);
	}

	 @Override
     protected CatalogEngine createCatalogEngine(Handler dlgHnd)
	 {
		return createCatalogEngine();  
	 } 
	
	/**
	 * Returns null when no book is open; otherwise the catalog is built from the document outline
	 * alone.
	 */
	@Override
	protected CatalogEngine createCatalogEngine()
	 {
		 CatalogEngine catalogEngine = null;
		 if(mDocWrapper != null)
	        {    
	            EPUBOutlineWrapper outlineWrapper = mDocWrapper.GetOutline();
	            catalogEngine = CatalogEngine.create(null, outlineWrapper, null, null, null);
	        }
		return catalogEngine;      		
	}
	
	@Override
	public boolean startSearchInBook(String keyword) {
		return initAndStartSearch(keyword);
	}
	
	/**
	 * Returns false if no search has been started yet.
	 */
	@Override
	public boolean searchPrevious() {
		if (mSearcher == null) {
			return false;
		}

		mSearcher.searchPrevious();
		return true;
	}

	@Override
	public boolean searchNext() {
		if (mSearcher == null) {
			return false;
		}

		mSearcher.searchNext();
		return true;
	}

	/**
	 * An empty or null keyword is refused. The delegate is created once and reused, and it is
	 * started on the showing page before the callback is attached.
	 */
	private boolean initAndStartSearch(String keyword) {
		if (keyword == null || keyword.length() == 0) {
			return false;
		}

		if (mSearcher == null) {
			mSearcher = new EPUBBookContentReflowSearchDelegate();
		}

		EPUBPageViewParent pageView = getPageViewShowing();
		mSearcher.initAndStartSearch(this, pageView, keyword);
		mSearcher.setSearchCallback(searchCallback);
		
		return true;
	}
	
	/**
	 * Returns false when no search was ever started.
	 */
	@Override
	public boolean closeSearch() {
		if (mSearcher == null) {
			return false;
		}

		mSearcher.close();

		return true;
	}
	
	/**
	 * Only reruns the search when the search panel is visible. The current page number is read
	 * before tasks are cleared and then restored on the page view, so the delegate restarts from
	 * the same page.
	 */
	@Override
	public boolean onConfigChangeSearch() {
		if(mPageDatas == null || getPageViewShowing() == null) {
			return false;
		}
		int lastCurPageNo = getPageViewShowing().getCurPageNo();
		if (mSearcher != null && searchCallback != null && searchCallback.isSearchShowing()) {
			mPageDatas.clearTasks();
			EPUBPageViewParent pageView = getPageViewShowing();
			pageView.setCurPageNo(lastCurPageNo);
			mSearcher.onConfigChanged(this, pageView);
		}
		
		return true;
	}
	
	/**
	 * Maps a book-wide page number to its chapter index.
	 */
	@Override
	protected int getCorrectIndex(int pageNo) {
		EPUBRenderResult gotoDest = new EPUBRenderResult();
		getGotoDest(pageNo, gotoDest);
		return gotoDest.mCurChapterNo;
	}
	
	/**
	 * Pairs two flags: whether the visible page changed and whether the operation succeeded.
	 */
	static class ResultInfoForShowTargetScreen
	{
		boolean isPageChanged = false;
		boolean isSuccess = false;
		ResultInfoForShowTargetScreen() {}
		ResultInfoForShowTargetScreen(boolean isPageChanged, boolean isSuccess) {
			this.isPageChanged = isPageChanged;
			this.isSuccess = isSuccess;
		}
	}
	
}
