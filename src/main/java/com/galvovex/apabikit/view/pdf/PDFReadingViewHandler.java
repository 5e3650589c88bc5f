/*
 * Opens and shows a PDF book inside the reader framework. openDoc prepares the native PDF engine
 * through a PDFSyncCaller and opens the file, either through a DRM assistant when a voucher file
 * exists or directly. initDoc then registers fonts and applies the default font. initLayout sizes
 * the page area from the display, builds a PageDatasDeal, and wraps it in either a VolumeView or a
 * ViewPagerScroll. Page views come from creatPageView, which restores position and zoom from the
 * history record. Paging, moving, zooming, bookmarks and search then go through the current
 * PDFPageView4Animation and mPageDatas, and saveHistory writes the viewport back into the history
 * record.
 */
package com.galvovex.apabikit.view.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvovex.apabi.r2kClient.R;
import com.galvovex.apabikit.def.FileHistoryInfo;
import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.def.PositionData;
import com.galvovex.apabikit.docengine.CatalogEngine;
import com.galvovex.apabikit.domain.BookmarkRecord;
import com.galvovex.apabikit.domain.Size;
import com.galvovex.apabikit.domain.doc.cebx.KernelCalls;
import com.galvovex.apabikit.domain.doc.info.FileInfo;
import com.galvovex.apabikit.domain.doc.pdf.PDFFontRegister;
import com.galvovex.apabikit.domain.doc.pdf.PDFPageTextSearcher;
import com.galvovex.apabikit.domain.doc.pdf.PDFSyncCaller;
import com.galvovex.apabikit.domain.settings.SettingsInfo;
import com.galvovex.apabikit.readingdata.ReadingDataUIMgr;
import com.galvovex.apabikit.readingdata.TextSelector;
import com.galvovex.apabikit.util.FileUtil;
import com.galvovex.apabikit.view.CustomViewConfig;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.apabikit.view.ReadingViewHandler;
import com.galvovex.apabikit.view.render.PageDatasDeal;
import com.galvovex.apabikit.view.search.BookContentFixedSearchDelegate;
import com.galvovex.apabikit.view.touchprocessing.FixedPageZoomOperator;
import com.galvovex.apabikit.view.touchprocessing.PageViewZoomOperator;
import com.galvovex.apabikit.view.viewpage.PagerAdapter;
import com.galvovex.apabikit.view.viewpage.ViewPagerScroll;
import com.galvovex.apabikit.view.volume.VolumeView;
import com.galvovex.cebxkit.CEBXFileWrapper;
import com.galvovex.commondef.CommonDocInfo;
import com.galvovex.pdfkit.PDFDocWrapper;
import com.galvovex.pdfkit.PDFOutlineWrapper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class PDFReadingViewHandler extends ReadingViewHandler{
	/**
	 * Error codes reported by getLastErrorCode; mErrorCode starts at ERROR_UNEXPECTED and is
	 * overwritten by openDoc and initDoc on failure.
	 */
	private static final String tag = "PDFReadingViewHandler";
	public static final int ERROR_UNEXPECTED = -1;
	public static final int ERROR_API_INIT_FAILED = 1;
	public static final int ERROR_API_OPEN_FAILED = 2;
	public static final int ERROR_DOC_OPEN_FAILED = 3;
	public static final int ERROR_FRONT_REGISTER_FAILED = 4;
	
	private TextView mBookName;
	private TextView mProgress;
	private TextView mTime;
	/**
	 * Set to true by initLayout in both container branches and reported by isLayoutReady.
	 */
	private boolean mIsLayoutInitialized = false;
	private boolean mIsNewFile = true;
	/**
	 * Created anew in openDoc; openSecurityDoc reuses it, so openDoc must run first.
	 */
	private PDFSyncCaller initializer;
	/**
	 * Becomes true only at the end of initDoc, after font registration succeeded; reported by
	 * isBookOpenedSuccessfully.
	 */
	private boolean mIsDocInitialized = false;
	private ViewPagerScroll mViewPager = null;
	private VolumeView mVolume = null;
	
	private PDFDocWrapper mDoc = null;
	private int mErrorCode = ERROR_UNEXPECTED;
	private BookContentFixedSearchDelegate mSearchingDelegate = null;
	private FixedPageZoomOperator mZoomOperator = null;
	/**
	 * Filled by initLayout and read later by creatPageView and checkAdgustBrightnessable, so both
	 * depend on layout having run.
	 */
	private Size mPageViewSize = new Size();
	
	@Override
	public void initialize(ViewGroup viewLayout) {
		super.initialize(viewLayout);
		// Stores the flag and the status bar height that initLayout uses to shrink the page
		// height.
		isLowVersion4 = checkIsLowVersion4(getReaderContext());
		statebarHeight = getBarHeight(getReaderContext());
	}

	@Override
	public void initLayout() {
		Context context = getReaderContext();

		DisplayMetrics dm = new DisplayMetrics();
		// The DisplayMetrics built on the line above is replaced by the resources' own metrics
		// object.
		dm = getReaderContext().getResources().getDisplayMetrics();

		int w = dm.widthPixels;
		int h = dm.heightPixels;
		if (isLowVersion4) {
			// For example, a 1920 pixel display with a 48 pixel bar leaves 1872 pixels of page
			// height.
			h = h - statebarHeight;
		}
		
		mPageViewSize.width = w;
		mPageViewSize.height = h;
		
		getViewLayout().removeAllViews();

		// Previous page data are recycled before a PageDatasDeal is built for the new size, so a
		// relayout does not keep the old pages alive.
		if (mPageDatas != null) {
			mPageDatas.recyclePageDatas();
			mPageDatas = null;
			System.gc();
		}
		mPageDatas = new PageDatasDeal(this, w, h);
		
		// 怎么选择容器
		switch (SettingsInfo.getInstance().getCommonSettings().getPageAnimation()) {
		// Page animation setting 3 selects the VolumeView container; every other value falls
		// through to the ViewPagerScroll.
		case 3:

			mVolume = new VolumeView(context, this, w, h,  1); //default
			mPageDatas.setVolumeView(mVolume);
			// init must run before setBitmaps, which reads the current and next page data that
			// init prepares.
			mPageDatas.init(false, 3);
			mVolume.setPageDatasDeal(mPageDatas);
			mVolume.setBitmaps(mPageDatas.mCurPageData,
					mPageDatas.mNextPageData);

			mIsLayoutInitialized = true;
			getViewLayout().addView(mVolume);

			break;
		default:
			mViewPager = new ViewPagerScroll(context, this);
			
			// The vertical slide setting decides how the pager maps touch coordinates.
			int slideDirection = SettingsInfo.getInstance().getCommonSettings().getSlideEvent().getSlideVertical();
			mViewPager.createCoordinateTrans(slideDirection);
			
			mPageDatas.init(false, 3);

			mPageDatas.setViewPager(mViewPager);

			// The adapter and the page data are attached before setCurrentItem(0) and
			// setPageBitmaps, which rely on both.
			PagerAdapter adapter = new ViewPagerPDFAdapter(this);
			mViewPager.setFileOpenType(5);

			mViewPager.setAdapter(adapter);
			mViewPager.setPageDatas(mPageDatas);

			mViewPager.setCurrentItem(0);
			
			//setDeriction 设置横竖版
			mViewPager.setDeriction(2);
			mViewPager.setPageBitmaps();

			mIsLayoutInitialized = true;
			getViewLayout().addView(mViewPager);
			break;
		}
	}

	@Override
	public boolean isBookOpenedSuccessfully() {
		return mIsDocInitialized;
	}

	@Override
	public boolean isLayoutReady() {
		return mIsLayoutInitialized;
	}

	
	@Override
	public boolean doNextPage() {
		// Returns false for both directions; page turns in this handler go through flipScreen
		// instead.
		return false;
	}

	@Override
	public boolean doPrevPage() {
		return false;
	}

	@Override
	public String getCurSelectedText() {

		return null;
	}
	@Override
	public String getFileTitle() {
		// The title is read from mDoc on each call, so mDoc must already be open.
		CommonDocInfo info = new CommonDocInfo();
		mDoc.GetDocInfo(info);
		return info.title;
	}

	@Override
	public long getPageCount() {
		return mDoc.GetPageCount();
	}

	@Override
	public PDFPageViewParent getPageViewShowing() {
        if (mPageDatas == null)
            return null;
        // Casts the current page, which assumes every page supplied by mPageDatas is a
        // PDFPageViewParent; returns null before any page data exist.
        return (PDFPageViewParent) mPageDatas.getCurPage();

	}

	@Override
	public void onDestroy() {
		// Dismisses the progress dialog and releases the page data before the parent cleanup runs.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}

		if (mPageDatas != null) {
			mPageDatas.onDestory();
		}
		super.onDestroy();
	}
	@Override
	public boolean onMotionUp(MotionEvent event) {

        PageView view = getPageViewShowing();
        // A page left in a pending state, such as mid-zoom, is redrawn when the finger lifts; the
        // event is always reported as consumed.
        if (view != null && view.isPendingState())
            mPageDatas.refreshPages();

		return true;
	}

    private FloatPoint clientToLogic(Point pt) {
        // Converts a screen point to the page's logical coordinates through the view showing;
        // returns null when no view is shown.
        PageView pageView = getPageViewShowing();
        if (pageView == null)
            return null;
        FloatPoint logicPt = pageView.clientToLogic(pt);
        return logicPt;
    }

    private void setSelectionAnchorBmp(TextSelector selector) {
        // Decodes the anchor bitmap only once per selector, so later calls reuse it.
        if (!selector.isAnchorBmpSet()) {
            Bitmap bmp = null;
            bmp = BitmapFactory.decodeResource(this.getReaderContext().getResources(),
                    R.drawable.select_text_anchor);
            selector.setSelectionAnchor(bmp);
        }
    }

    private ReadingDataUIMgr getReadingDataMgr() {
        ReadingDataUIMgr ret = null;
        // Casts the view showing to the animation page view; an author is filled in only when the
        // manager has none.
        PDFPageView4Animation pageView = (PDFPageView4Animation) getPageViewShowing();
        ret = pageView.getReadingDataUIMgr();
        if (ret != null && !ret.haveAuthor())
            ret.setAuthor(getAuthor());
        return ret;
    }

	@Override
	public void clearTextSelector() {
        TextSelector textSelector = getTextSelector();
        if (textSelector != null)
            textSelector.clearSelected();
	}
    private TextSelector getTextSelector() {
        ReadingDataUIMgr mgr = getReadingDataMgr();

        return mgr == null ? null : mgr.getTextSelector();
    }

	@Override
	public void refreshView() {
		// While search results are shown, the delegate redraws them instead of running a plain
		// page refresh.
		if (mSearchingDelegate != null && mSearchingDelegate.isShowing()) {
			mSearchingDelegate.refreshResultShowing();
		} else {
			mPageDatas.refreshPages();
		}
	}
	
	@Override
	public void saveHistory(boolean saveToFile) {
		
		FileHistoryInfo record = getHistoryRecord();
		PageView view = getPageViewShowing();
		if (record != null && view != null) {
			
            // Orientation is stored as 2 for landscape and 1 otherwise.
            record.lastFixedScreenOrientation = isLandscapeOriented() ? 2 : 1;
	        
			
			record.lastPageNumber = (int)view.getCurPage();
			record.lastFixedScale = view.getScale();
			record.lastFixedPageCropType = view.getZoomType();
			record.lastFixedPageOffsetX = view.getOffsetX();
			record.lastFixedPageOffsetY = view.getOffsetY();
			// The cast to float happens before the division, so page 50 of 200 stores 0.25 instead
			// of 0.
			record.lastReadingProcess = (float) view.getCurPage()
					/ mDoc.GetPageCount();
		}

	}

	@Override
	public void setBlankLineStrategy() {
		
	}

	@Override
	public void setFontSize(double size) {
		
	}

	@Override
	public void setFontSize() {
		
	}

	@Override
	public void setLineGap() {
		
	}

	@Override
	public void setParaSpacing() {
		
	}

	// 设置阅读数据
	private void setReadingPrompt() {

		SimpleDateFormat df = new SimpleDateFormat("HH:mm");//设置日期格式  
		Calendar calendar = Calendar.getInstance();
		mProgress.setText(getReadingProgress());
		mTime.setText(df.format(calendar.getTime()));
		// Despite its name, this variable holds the document title, which is shortened for
		// display.
		String filePath = getFileTitle();
		if (filePath != null) {
			mBookName.setText(getZippedNameForShowing(filePath));
		}
	}

	private String getReadingProgress() {
		long countPage = getPageCount();
		// Zero or negative counts show "0/0"; below 10000 pages the text is current/total, such as
		// "12/340", and at 10000 or more only the current page, such as "12345".
		if (countPage <= 0) {
			return "0/0";
		} else {
			return countPage < 10000 ? String.valueOf(getPageViewShowing()
					.getCurPage()) + "/" + String.valueOf(countPage) : String
					.valueOf(getPageViewShowing().getCurPage());
		}
	}
	
	@Override
	public void updateTheme() {
		
	}


	private boolean isDRMProtected(String voucherFilePath){
		// Protection is decided only by whether the voucher file exists; a null path counts as
		// unprotected.
		boolean isDRMProtected = false;
		if(voucherFilePath != null){
			File file = new File(voucherFilePath);
			isDRMProtected = file.exists();
		}
		return isDRMProtected;
	}

	private boolean initDoc() {
		
		// Takes the document opened by the initializer, then registers fonts and applies the
		// default font; each failure records its own error code.
		mDoc = initializer.getDoc();

		if (mDoc == null) {
			mErrorCode = ERROR_UNEXPECTED;
			return false;
		}

		PDFFontRegister register = new PDFFontRegister(mDoc);
		if (!register.initialize(getReaderContext(), getResDir(),
				getWorkingDir(), getDRMWorkingDir())) {
			mErrorCode = ERROR_FRONT_REGISTER_FAILED;
			return false;
		}
		
		setPDFSettingsInfo();

		mIsDocInitialized = true;
		return true;
	}
	
	public boolean updateBookInfo(FileInfo bookInfo) {
		if (mDoc == null)
			return false;
		CommonDocInfo info = new CommonDocInfo();
		mDoc.GetDocInfo(info);

		// Only non-empty title and author values overwrite the ones already in bookInfo; the path
		// and the "pdf" format are always set.
		if (info.title != null && info.title.length() != 0) {
			bookInfo.setTitle(info.title);
		}
		if (info.author != null && info.author.length() != 0) {
			bookInfo.setAuthor(info.author);
		}
		
		bookInfo.setFilePath(filePath);
		bookInfo.setFileFormat("pdf");
		return true;
	}

	private void showSearch() {
		
	}

	private void hideSearch() {
		
	}

	@Override
	public boolean flipScreen(int direction, boolean isFlipPrevious) {
		boolean isFlipSuccess = false;
		// When the pages cannot scroll or are fixed to fit the width, the flip moves within the
		// current page view; otherwise whole pages are turned.
		if (!mPageDatas.canScrollPage() || mPageDatas.isFixedFitWidth()) {
			long pagerIndex = 0;

            ResultInfoForShowTargetScreen retInfo = new ResultInfoForShowTargetScreen();
            // The same view is passed as both source and target, so the attribute copy changes
            // nothing and the flip acts on the current page itself.
            showTargetScreen((PDFPageView4Animation)mPageDatas.mCurPage,
                    (PDFPageView4Animation)mPageDatas.mCurPage, direction, isFlipPrevious, retInfo);

            // If the flip crossed onto another page, mPageDatas jumps there and the selection
            // callback is told; otherwise the view is reset to mCurPageNum and redrawn.
            if (retInfo.isPageChanged){
                pagerIndex = mPageDatas.mCurPage.getCurPage();
                mPageDatas.gotoPage(pagerIndex);
                getSelectionCallBack().onTurnPage();
            }
            else{
            	mPageDatas.mCurPage.setCurPage(mPageDatas.mCurPageNum);
            	mPageDatas.refreshPages();
            }
            // This branch reports success even when retInfo.isSuccess is false.
            isFlipSuccess = true;
		} else {
            if (isFlipPrevious){
            	// In the page-turn branch, success simply mirrors the result of doPreTurnPage or
            	// doNextTurnPage.
            	if (!mPageDatas.doPreTurnPage())
					isFlipSuccess = false;
				else
					isFlipSuccess = true;
            }
            else{
            	if (!mPageDatas.doNextTurnPage())
					isFlipSuccess = false;
				else
					isFlipSuccess = true;
            }
			
		}
		return isFlipSuccess;
	}

    private boolean showTargetScreen(PDFPageView4Animation prePage, PDFPageView4Animation newPage,
            int direction, boolean isPreturnPage, ResultInfoForShowTargetScreen retInfo) {
        // 关联属性
        int oldZoomType = prePage.getZoomType();
        float oldScale = prePage.getScale();
        boolean oldIsContentBox = prePage.getContentBox();

        // Copies zoom type, scale, content box, offsets and page number so the target view starts
        // from the same viewport.
        newPage.setZoomType(oldZoomType);
        newPage.setScale(oldScale);
        newPage.setContentBox(oldIsContentBox);
        newPage.setOffsetX(prePage.getOffsetX());
        newPage.setOffsetY(prePage.getOffsetY());
        newPage.setCurPage(prePage.getCurPage());
        // The page number is read after the copy, so the comparison below detects whether
        // flipScreen moved to another page.
        long oldPageNo = newPage.getCurPage();
        
        retInfo.isSuccess = newPage.flipScreen(direction, isPreturnPage);
        retInfo.isPageChanged = newPage.getCurPage() != oldPageNo;

        return retInfo.isPageChanged;
    }

	@Override
	public PageViewZoomOperator createZoomOperator() {
		// Created lazily once and reused on later calls.
		if (mZoomOperator == null) {
			mZoomOperator = new FixedPageZoomOperator(this);
		}
		return mZoomOperator;
	}

	@Override
	public void gotoPage(BookmarkRecord record) {
		if (record != null){
			mPageDatas.gotoPage(record.getIndex());
		}
	}

	@Override
	public BookmarkRecord createBookMarkInfo() {

		PageView pageView = getPageViewShowing();
		if (pageView == null)
			return null;
		int pageNum = (int) pageView.getCurPage();

		PositionData pos = new PositionData(pageNum);
		// The bookmark stores the page number with zero in the two other position fields, and a
		// title from getChapterTitle.
		BookmarkRecord record = new BookmarkRecord(
				pageNum, 0, 0, getChapterTitle(pos));
		return record;
	}
	
	protected PDFPageView4Animation createPDFPageView4Volume(VolumeView parent, int width, int height) {
		PDFPageView4Animation pageView = null;
		// Without an open document no page view can be built, so null is returned.
		if (mDoc == null) {
			pageView = null;
		} else {
			int totalPageCount = mDoc.GetPageCount();
			Context context = getReaderContext();

			// Reporting a minimum-size page makes the landscape zoom type 2 instead of the
			// configured one.
			CustomViewConfig customConfig = new CustomViewConfig() {
				boolean isMinPage = false;
				@Override
				public int getZoomTypeForLandscape() {
					return isMinPage ? 2 : SettingsInfo.getInstance().getCommonSettings().getZoomTypeForLandscapeView();
				}

				@Override
				public void isMinPage(boolean isMinPage) {
					this.isMinPage = isMinPage;
				}
			};
			pageView = new PDFPageView4Animation(context, mDoc,
					totalPageCount, parent, width, height, customConfig);

			// Restores page, scale, zoom type and offsets from the history record, which must be
			// non-null here.
			FileHistoryInfo record = getHistoryRecord();

			pageView.setPageNum(record.lastPageNumber);
			pageView.setScale(record.lastFixedScale);
			pageView.setZoomType(record.lastFixedPageCropType);
			pageView.setOffsetX(record.lastFixedPageOffsetX);
			pageView.setOffsetY(record.lastFixedPageOffsetY);
		}
		return pageView;
	}

	
	@Override
	public String getChapterTitle(PositionData position) {
		return super.getChapterTitle(position);
	}

	@Override
	public boolean shouldMovePageOnTouch() {

		PageView pageView = getPageViewShowing();
		if (pageView == null)
			return false;

		// The zoom type is corrected first; touch moves the page only when the corrected type is
		// not 2.
		pageView.correctZoomType(null);
		return pageView.getZoomType() != 2;
	}

	@Override
	public MovableState checkMovable(int dx, int dy) {
        PageView view = getPageViewShowing();
        // With no page shown, the move is reported as unsupported.
        if (view == null)
            return MovableState.E_UNSUPPORTEDOPERATION;

        return view.checkMovable(dx, dy);
	}

	@Override
	public boolean checkAdgustBrightnessable() {
		// Brightness can be adjusted by sliding only when the vertical slide setting is 3 and the
		// page area is portrait (width less than height).
		return SettingsInfo.getInstance().getCommonSettings().getSlideEvent()
				.getSlideVertical() == 3
				&& mPageViewSize.width < mPageViewSize.height;
	}

	@Override
	public boolean movePage(int dx, int dy) {
		PageView view = getPageViewShowing();
		if (view == null)
			return false;

		// A view must be showing, but the move itself is carried out by mPageDatas.
		return mPageDatas.movePage(dx, dy);
	}
	
	@Override
	public boolean haveUnfinishedOperation() {
		PageView view = getPageViewShowing();
		if (view == null)
			return false;

		return view.isPendingState();
	}

	@Override
	public boolean isTextSelectionSupported() {
		return true;
	}
	
	public void setPDFSettingsInfo() {
		setDefaultFont();
	}

    private void setDefaultFont(){
        // An empty or missing font path or name leaves the document's fonts unchanged.
        String defaultFontPath = SettingsInfo.getInstance().getPDFSettings().getCurFontFullPath();
		if(defaultFontPath == null || defaultFontPath.length() == 0)
			return;
		
        String fontName = FileUtil.getFileNameByPath(defaultFontPath);
        
        if(fontName == null || fontName.length() == 0)
        	return;
        
        // Registers the font with the CEBX kit before it is named as the PDF default below.
        registerFontIntoKit(fontName, defaultFontPath);
        
        if (fontName != null && fontName.length() != 0) {
    			// The default is set for charset 0 and then 134; because of the short-circuit, a
    			// failed first call skips the second, and either failure resets both charsets to
    			// the named defaults.
    			if (!mDoc.SetDefaultFontFaceName(fontName, 0) // ANSI_CHARSET
    					|| !mDoc.SetDefaultFontFaceName(fontName,134)){ //GB2312_CHARSET
    				mDoc.SetDefaultFontFaceName("DefaultAnsiFontName", 0);
    				mDoc.SetDefaultFontFaceName("DefaultGBFontName",134);
    			} 
        }	
    }


	@Override
	public PDFPageView4Animation creatPageView() {

		// Uses the size computed by initLayout, and the view is created with no VolumeView parent.
		int w = mPageViewSize.width;
		int h = mPageViewSize.height;

		PDFPageView4Animation pageView = null;

		pageView = createPDFPageView4Volume(null, w, h);
		return pageView;
	}

	@Override
	public void drawPageView(PageView pageView) {
		super.drawPageView(pageView);

		// After the parent has drawn, the view reloads its own stored page number.
		pageView.gotoPage(pageView.getPageNum());
    }
    
    @Override
    public PageView getPrePageView(PageView dstPageView, PageView curPageView) {

        PDFPageView4Animation prePage = (PDFPageView4Animation) dstPageView;

        // The neighbouring page copies the current scale and loads the page one before the current
        // one; getNextPageView does the same with one after.
        prePage.setScale(curPageView.getScale());
        prePage.gotoPage(((PDFPageView4Animation) curPageView).getPageNum() - 1);

        return prePage;
    }
    
    @Override
    public PageView getNextPageView(PageView dstPageView, PageView curPageView) {

        PDFPageView4Animation nextPage = (PDFPageView4Animation) dstPageView;

        nextPage.setScale(curPageView.getScale());
        nextPage.gotoPage(((PDFPageView4Animation) curPageView).getPageNum() + 1);

        return nextPage;
    }

	@Override
	public void onDestoryWrapper() {
		super.onDestoryWrapper();
		// The DRM document is closed only when a document is open and the assistant reports
		// protection.
		if(mDoc != null){
			if(mDRMAssistant != null){
				if(mDRMAssistant.isDRMProtected())
					KernelCalls.closePDFDoc(mDRMAssistant);
			}
		}
	}

	private boolean registerFontIntoKit(String fontFaceName, String fontPathName){
		// This local wrapper shadows the mDoc field, so the PDF document is not touched here.
		CEBXFileWrapper mDoc = new CEBXFileWrapper();

		if(fontPathName == null || fontPathName.length() == 0){
			return false;
		}

		if(fontFaceName == null || fontFaceName.length() == 0){
			return false;
		}
		return !mDoc.RegisterFontFaceName(fontFaceName, fontPathName);

	}

	private KernelCalls.DRMDocAssistant mDRMAssistant = null;
	@Override
	public boolean openSecurityDoc(String password){
		
		// Retries the open with a password on the initializer created in openDoc, then runs the
		// usual initDoc steps.
		if (initializer.open(filePath, password) && initDoc())
			return true;
		return false;
	}

	@Override
	public boolean initReaderData() {
		return true;
	}

	@Override
	public void loadFromFile() {
	
	}
	
	@Override
	public int getLastErrorCode() {
		return mErrorCode;
	}

	@Override
	public boolean openDoc() {

		// A new PDFSyncCaller is made on every call; the engine is initialized only when it
		// reports that it is not yet initialized.
		initializer = new PDFSyncCaller();
		if (!initializer.isInitialized()) {
			String resDir = getResDir();
			// A null resource directory fails without changing mErrorCode.
			if (resDir == null)
				return false;
			if (!FileUtil.isDirectoryExist(resDir)) {
				mErrorCode = ERROR_UNEXPECTED;
				return false;
			}
			if (!initializer.init(resDir, getWorkingDir(), getDRMWorkingDir())) {
				mErrorCode = ERROR_API_INIT_FAILED;
				return false;
			}
		}

		String voucherPath = getVoucherPath();
		if(isDRMProtected(voucherPath)){
			// A protected file is opened through KernelCalls; when that yields a PDFDocWrapper, it
			// is kept and true is returned without running initDoc, otherwise the plain open below
			// is tried.
			mDRMAssistant = KernelCalls.openPDFDoc(filePath, voucherPath, getDRMWorkingDir(), getDeviceId());
			if (mDRMAssistant.docWrapper instanceof PDFDocWrapper) {
				mDoc = (PDFDocWrapper)mDRMAssistant.docWrapper;
				return true;
			}
		}
		if (!initializer.open(filePath)) {
			if (initializer.isEncryptPDF()) {
				// Marks an encrypted file so that a password can be asked for and passed to
				// openSecurityDoc.
				isSecurityLocal = true;
			}
			return false;
		}
		return initDoc();
	}

	@Override
	public boolean isFixedType() {
		return true;
	}

	@Override
	protected CatalogEngine createCatalogEngine(Handler asynQuitCallBackHandler) {
		return createCatalogEngine();
	}

	@Override
	protected CatalogEngine createCatalogEngine() {
		if (mDoc == null)
			return null;
		// The catalog is built only from the document's outline handle; the other engine inputs
		// are null.
		long docRef = mDoc.GetOutline();
		PDFOutlineWrapper pdfOutlineWrapper = new PDFOutlineWrapper(docRef);
		return CatalogEngine.create(null, null, pdfOutlineWrapper, null, null);
	}

	@Override
	public void updateSetting() {
		setPDFSettingsInfo();
	}

	@Override
	public boolean startSearchInBook(String keyword) {
		return initAndStartFixedSearch(keyword);
	}

	@Override
	public boolean searchPrevious() {
		if (mSearchingDelegate == null)
			return false;

		mSearchingDelegate.searchPrevious();
		return true;
	}

	@Override
	public boolean searchNext() {
		if (mSearchingDelegate == null)
			return false;

		mSearchingDelegate.searchNext();
		return true;
	}

	private boolean initAndStartFixedSearch(String keyword) {
		// Empty keywords are rejected; the delegate is reused across searches but gets a fresh
		// text searcher bound to mDoc each time.
		if (keyword == null || keyword.length() == 0)
			return false;

		if (mSearchingDelegate == null) {
			mSearchingDelegate = new BookContentFixedSearchDelegate();
		}

		PDFPageViewParent pageView = getPageViewShowing();
		PDFPageTextSearcher pageSearcher = new PDFPageTextSearcher(mDoc);

		mSearchingDelegate.setPageTextSearcher(pageSearcher);
		mSearchingDelegate.initAndStartSearch(this, pageView, keyword);

		// The callback is attached after the search has started.
		mSearchingDelegate.setSearchCallback(this.searchCallback);

		return true;
	}

	@Override
	public boolean closeSearch() {
		if (mSearchingDelegate == null)
			return false;

		mSearchingDelegate.close();
		return true;
	}

	@Override
	public boolean onConfigChangeSearch() {
		if (mSearchingDelegate != null) {
			// The search is repositioned only while the search UI is showing; the method always
			// returns true.
			if (this.searchCallback != null
					&& this.searchCallback.isSearchShowing()) {
				mSearchingDelegate.onConfigChanged(this, getPageViewShowing());
			}
		}
		return true;
	}


	/**
	 * Output holder for showTargetScreen: whether the flip succeeded and whether it moved to
	 * another page.
	 */
	static class ResultInfoForShowTargetScreen {
        boolean isPageChanged = false;
        boolean isSuccess = false;

        ResultInfoForShowTargetScreen() {
        }

        ResultInfoForShowTargetScreen(boolean isPageChanged, boolean isSuccess) {
            this.isPageChanged = isPageChanged;
            this.isSuccess = isSuccess;
        }

    }
}
