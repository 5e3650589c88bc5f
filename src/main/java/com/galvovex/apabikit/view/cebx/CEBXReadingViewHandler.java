/*
 * Drives a CEBX document reader on Android. It initialises the native kit once, opens the file,
 * and opens the document through the DRM helper with a voucher when the file's security type is 2.
 * It then builds a page cache (PageDatasDeal) inside either a volume animation view or a scrolling
 * pager, and can rebuild both to switch between fixed pages and reflowed text. The shared
 * FileHistoryInfo record links these steps: lastReadingMode 1 means fixed and 2 means reflow.
 * Calls must run as initialize, initReaderData, then initLayout. Selection, annotation and search
 * calls go to the current page view's ReadingDataUIMgr or to the search delegate for the current
 * mode.
 */
package com.galvovex.apabikit.view.cebx;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.galvovex.apabi.r2kClient.R;
import com.galvovex.apabikit.common.HitStatus;
import com.galvovex.apabikit.def.BaseData;
import com.galvovex.apabikit.def.CommonBaseForUnderLineAndDeleteLine;
import com.galvovex.apabikit.def.FileHistoryInfo;
import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.def.Highlight;
import com.galvovex.apabikit.def.Note;
import com.galvovex.apabikit.def.PositionData;
import com.galvovex.apabikit.def.SelectionCallback;
import com.galvovex.apabikit.docengine.CatalogEngine;
import com.galvovex.apabikit.domain.BookmarkRecord;
import com.galvovex.apabikit.domain.Size;
import com.galvovex.apabikit.domain.doc.cebx.CEBXPageTextSearcher;
import com.galvovex.apabikit.domain.doc.cebx.DataAccessor;
import com.galvovex.apabikit.domain.doc.cebx.KernelCalls;
import com.galvovex.apabikit.domain.settings.SettingsInfo;
import com.galvovex.apabikit.readingdata.ReadingDataUIMgr;
import com.galvovex.apabikit.readingdata.TextSelector;
import com.galvovex.apabikit.readingdata.ui.SelectionUI;
import com.galvovex.apabikit.util.FileUtil;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.util.ReadingDataUtil;
import com.galvovex.apabikit.view.CustomViewConfig;
import com.galvovex.apabikit.view.FixedTypePageView4Animation;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.apabikit.view.ReadingViewGestureListener;
import com.galvovex.apabikit.view.ReadingViewHandler;
import com.galvovex.apabikit.view.cebx.bookmark.BookmarkProcessor;
import com.galvovex.apabikit.view.cebx.search.BookContentReflowSearchDelegate;
import com.galvovex.apabikit.view.render.PageDatasDeal;
import com.galvovex.apabikit.view.search.BookContentFixedSearchDelegate;
import com.galvovex.apabikit.view.touchprocessing.FixedPageZoomOperator;
import com.galvovex.apabikit.view.touchprocessing.PageViewZoomOperator;
import com.galvovex.apabikit.view.touchprocessing.ReflowPageZoomOperator;
import com.galvovex.apabikit.view.viewpage.PagerAdapter;
import com.galvovex.apabikit.view.viewpage.ViewPagerAdapter;
import com.galvovex.apabikit.view.viewpage.ViewPagerFixedAdapter;
import com.galvovex.apabikit.view.viewpage.ViewPagerScroll;
import com.galvovex.apabikit.view.volume.VolumeView;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.cebxkit.CEBXFileWrapper;
import com.galvovex.cebxkit.CEBXGraphicRefEnumeratorWrapper;
import com.galvovex.cebxkit.CEBXGraphicRefWrapper;
import com.galvovex.cebxkit.CEBXOutlineWrapper;
import com.galvovex.cebxkit.CEBXPageWrapper;
import com.galvovex.cebxkit.CEBXStructureDocWrapper;
import com.galvovex.cebxkit.CxFileVersion;
import com.galvovex.cebxkit.CxFixedPosition;
import com.galvovex.cebxkit.CxFlowPosition;
import com.galvovex.cebxkit.CxFlowRenderResult;
import com.galvovex.commondef.CommonDocInfo;
import com.galvovex.commondef.CommonRect;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This is the cebx reader main view handler
 */
public class CEBXReadingViewHandler extends ReadingViewHandler {

	/**
	 * Native file handle created by initCEBXKitWrapper. It is reused for every open of this
	 * handler and destroyed in onDestoryWrapper.
	 */
	private CEBXFileWrapper mFileWrapper = null;
	/**
	 * The opened document; null until doOpenDoc or openSecurityDoc succeeds. Most methods
	 * dereference it without a check, so they must run after initReaderData has returned true.
	 */
	private CEBXDocWrapper mDocWrapper = null;
	/**
	 * Set by doOpenDoc; while true, openDoc returns true without opening again.
	 */
	private boolean mOpenOK = false;
	/**
	 * Becomes true only after KernelCalls.init succeeds, so the kit is initialised at most once.
	 */
	private boolean mInitCEBXKit = false;
	private boolean mIsNewFile;

	//搜索，分为流式与版式
	private BookContentFixedSearchDelegate mFixedSearcher = null;
	/**
	 * Created lazily on the first reflow search; the fixed searcher above is created the same way
	 * for fixed mode.
	 */
	private BookContentReflowSearchDelegate mReflowSearcher = null;
	private boolean mIsReflowSearchShowing = false;

    /**
     * Pager used whenever the page animation setting is not 3. It is rebuilt on every mode switch
     * and also receives margins in setViewMargin.
     */
    private ViewPagerScroll mViewPager  = null;

    /**
     * Page-curl view used when the page animation setting is 3.
     */
    private VolumeView mVolume = null;

	/**
	 * Screen size in pixels, minus the status bar height on low versions. Page views are created
	 * at this size, and width <= height is read as portrait.
	 */
	private Size mPageViewSize = new Size();
	/**
	 * Reported by isLayoutReady; set at the end of initLayout and viewSwitch.
	 */
	public boolean mInitLayout = false;



    /**
     * Cached reflow line gap and paragraph spacing. setLineGap and setParaSpacing compare the
     * settings against them and only push a value to the structure document when it differs.
     */
    float  mLineGap;
    float  mParaSpacing;
    int mBlankLineStrategy;

	/**
	 * Stays true until initReaderData asks the structure document. When it is false, the history
	 * is forced to fixed mode and switchFlow does nothing.
	 */
	boolean mHasReflowInfo = true;

	/**
	 * Cached zoom operator, replaced by createZoomOperator when the reading mode no longer matches
	 * its type.
	 */
	private PageViewZoomOperator mZoomOperator = null;

	/**
	 * Code recorded by doOpenDoc on a failed or locked open; read through getLastErrorCode.
	 */
	private int mLastErrorCode = 0;

	/**
	 * Set only for security type 2 with a voucher present; onDestoryWrapper closes the document
	 * through it when it reports DRM protection.
	 */
	private KernelCalls.DRMDocAssistant mDRMAssistant = null;
	/**
	 * Mode string passed to chmod on a video file before it is played.
	 */
	private static final String ALL_USER_CONTROL = "444";

	/**
	 * Page count cached on the first fixed page view; -1 means it has not been read yet.
	 */
	int mPageCount = -1;

	/**
	 * initial the cebx settings and initial the cebx file and file wrapper
	 * @param viewLayout	cebx main view layout 
	 */
	@Override
	public void initialize(ViewGroup viewLayout)
	{
		// The base class runs first; then the line gap and paragraph spacing are cached so later
		// setting changes can be detected.
		super.initialize(viewLayout);
	    mLineGap = SettingsInfo.getInstance().getCEBXSettings().getLineSpace();
	    mParaSpacing = SettingsInfo.getInstance().getCEBXSettings().getParagraphSpace();

 	    // The result is ignored here. initReaderData calls the same method again and checks
 	    // mInitCEBXKit itself.
 	    initCEBXKitWrapper();

 	    // Both values feed the layout: on low versions the status bar height is subtracted from
 	    // the page height.
 	    isLowVersion4 = checkIsLowVersion4(getReaderContext());
 	   statebarHeight = getBarHeight(getReaderContext());
	}

	/**
	 * Returns true at once when the kit is already initialised. Otherwise it needs the resource,
	 * working and DRM working directories in that order. A null directory logs an error and
	 * returns false with the flag still clear, so a later call creates a new file wrapper and
	 * tries again.
	 */
	private boolean initCEBXKitWrapper() {
		boolean rst = true;

	    //initial kit only once
	    if( !mInitCEBXKit ) {
	    	mFileWrapper = new CEBXFileWrapper();

			String resDir = getResDir();
			if(resDir == null) {
				ReaderLog.e("CEBXHandler", "res dir is null.");
				rst = false;
			}
			else
			{
			    String workingDir = getWorkingDir();
			    if( workingDir == null ) {
			    	ReaderLog.e("CEBXHandler", "work dir is null.");
			    	rst = false;
			    }
			    else
			    {
				    String drmWorkingDir = this.getDRMWorkingDir();
				    if( drmWorkingDir == null ) {
				    	ReaderLog.e("CEBXHandler", "drmWorking dir is null.");
				    	rst = false;
				    }
				    else
				    {
						// Only a successful native init sets the flag; on failure rst becomes
						// false and the next call retries.
						if(KernelCalls.init(mFileWrapper, resDir, workingDir, drmWorkingDir))
							mInitCEBXKit = true;
						rst = mInitCEBXKit;
				    }
			    }
			}
	    }

	    return rst;
	}

	/**
	 * initial the cebx doc info and set the cebx settings
	 */
	public boolean initReaderData()
	{
		// Returns true only when the kit is ready and the document opened. The reflow check must
		// come before correctHistoryRecord, because that method uses mHasReflowInfo to force fixed
		// mode.
		boolean bRst = false;
		initCEBXKitWrapper();
		if( mInitCEBXKit ) {
	    	if( openDoc() ) {
	    		long pageNumbers = mDocWrapper.GetPageCount();
	    		mHasReflowInfo = hasReflowInfo();

	    		// The page count lets stored page numbers be clamped before any view reads them.
	    		correctHistoryRecord(pageNumbers);
	    		setSettingsInfo();

	    		bRst = true;
	    	}
		}

		return bRst;
	}

	/**
	 * A null path counts as unprotected; otherwise the voucher file must exist.
	 */
	private boolean isDRMProtected( String voucherFilePath ) {
		return voucherFilePath == null ? false : new File(voucherFilePath).exists();
	}

	/**
	 * Branches on the security type reported for the file. Type 2 needs a voucher and opens
	 * through the DRM helper. Type 1 flags a local security lock and returns false while mOpenOK
	 * stays true, so openSecurityDoc can later open the document with a password on the same file
	 * wrapper. Any other type opens directly.
	 */
	private boolean doOpenDoc() {
		boolean bOpen = false;

		String filePath = getFilePath();

		mOpenOK = KernelCalls.open(mFileWrapper, filePath);
		if(mOpenOK) {

			int docSecurityType = KernelCalls.getDocSecurityType(mFileWrapper);
			if( docSecurityType == 2 ) {
				if( !isDRMProtected(getVoucherPath()) ) {
	        		// Without a voucher, mDocWrapper is not assigned, so the null check below
	        		// turns this into a failed open.
	        		mLastErrorCode = 2711;
				}
				else {
					this.mDRMAssistant = KernelCalls.openDoc(mFileWrapper.getXEKFileID(), filePath, getVoucherPath(), getDRMWorkingDir(), this.getDeviceId());
					// Only a CEBXDocWrapper is taken from the DRM result; any other type leaves
					// mDocWrapper unassigned.
					if( mDRMAssistant.docWrapper instanceof CEBXDocWrapper )
						mDocWrapper = (CEBXDocWrapper)mDRMAssistant.docWrapper;
					if( mDocWrapper == null ) {
						mLastErrorCode = 2711;
					}
				}
			}
			else if( docSecurityType == 1 ) {
    			isSecurityLocal = true;
    			mLastErrorCode = 2720;
    			return false;
			}
			else {
				mDocWrapper = KernelCalls.openDoc( mFileWrapper );
			}

			// A null wrapper from any branch clears mOpenOK, so a later openDoc call repeats the
			// whole open.
			if( mDocWrapper == null ) {
				mOpenOK = false;
			} else {
				bOpen = true;
			}

		}

		return bOpen;
	}

	/**
	 * get title of book 
	 */
	public String getFileTitle()
	{
        // The native call fills the CommonDocInfo passed to it; a document must already be open.
        CommonDocInfo docinfo=new CommonDocInfo();
        mDocWrapper.GetDocInfo(docinfo);
        return docinfo.title;
	}

	/**
	 * Repairs a stored history before any view uses it. Example with 120 pages: stored page 150
	 * becomes 120, stored page 0 becomes 1, and reflow mode saved for a book without reflow data
	 * becomes fixed (1).
	 */
	private void correctHistoryRecord( long pageNumbers ) {
		FileHistoryInfo fileHisInfo = this.getHistoryRecord();
		if( fileHisInfo != null ) {
			if( !mHasReflowInfo && ( fileHisInfo.lastReadingMode != 1 ) )
				fileHisInfo.lastReadingMode = 1;

			if( fileHisInfo.lastPageNumber > pageNumbers )
				fileHisInfo.lastPageNumber = (int)mDocWrapper.GetPageCount();

			if( fileHisInfo.lastPageNumber < 1 )
				fileHisInfo.lastPageNumber = 1;
		}
	}

	/**
	 * Returns true only in fixed mode, with a page showing whose zoom type is not 2 after
	 * correctZoomType; in reflow mode it always returns false.
	 */
	@Override
	public boolean shouldMovePageOnTouch() {

		boolean b = false;
        CEBXPageView pageShowing = getPageViewShowing();
        if (pageShowing != null && isFixedType()) {
        	pageShowing.correctZoomType(null);
        	if (pageShowing.getZoomType() != 2) {
        		b = true;
        	}
        }

        return b;
	}

	/**
	 * initial the layout, if the cebx type is reflow now, switch to fixed type
	 * first and switch it back after init layout
	 */
	@Override
    public void initLayout() {
        Context context = getReaderContext();
        // The layout is always built in fixed mode first. A reflow history is switched to mode 1
        // and its paragraph and element indexes are kept in flowPos, so the reflow view and
        // position can be restored at the end.
        boolean historyIsFixedType = this.isFixedType();

        CxFlowPosition flowPos = new CxFlowPosition();
        if(!historyIsFixedType) {
            getHistoryRecord().lastReadingMode = 1;
            flowPos.paraIndex = getHistoryRecord().lastParaIndex;
            flowPos.elemIndex = getHistoryRecord().lastElemIndex;
        }

        // The new DisplayMetrics is replaced by the one from the resources; only its pixel size is
        // used.
        DisplayMetrics dm = new DisplayMetrics();
        dm = context.getApplicationContext().getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // On low versions the status bar is subtracted so pages fit the visible area.
        if (isLowVersion4) {
            height -= statebarHeight;
        }
        mPageViewSize.width = width;
        mPageViewSize.height = height;

        if (getViewLayout() != null) {
            getViewLayout().removeAllViews();
        }

        // Any previous page cache is recycled before a new one is built at the new size.
        if (mPageDatas != null) {
            mPageDatas.recyclePageDatas();
            mPageDatas = null;
            System.gc();
        }
        mPageDatas = new PageDatasDeal(this, width, height);
        mPageDatas.mIsNewFile = mIsNewFile;

        int pageAni = SettingsInfo.getInstance().getCommonSettings().getPageAnimation();

        // Animation 3 builds a volume view in fixed mode (1). Every other value builds a scrolling
        // pager with the fixed adapter and open type 5.
        switch (pageAni) {
            case 3:
                mVolume = new VolumeView(context, this, width, height, 1);

                mVolume.setPageDatasDeal(mPageDatas);
                mPageDatas.setVolumeView(mVolume);

                mVolume.setBitmaps(mPageDatas.mCurPageData, mPageDatas.mNextPageData);

                getViewLayout().addView(mVolume);
                break;
            default:
                mViewPager = new ViewPagerScroll(context, this);
                mViewPager.createCoordinateTrans(SettingsInfo.getInstance().getCommonSettings().getSlideEvent().getSlideVertical());

                mPageDatas.setViewPager(mViewPager);

                PagerAdapter adapter = new ViewPagerFixedAdapter(this);
                mViewPager.setFileOpenType(5);
                mViewPager.setAdapter(adapter);
                mViewPager.setPageDatas(mPageDatas);

                // The pager starts at item 0 and receives its bitmaps from the page cache set just
                // above.
                mViewPager.setCurrentItem(0);
                mViewPager.setDeriction(2);
                mViewPager.setPageBitmaps();

                getViewLayout().addView(mViewPager);
                break;
        }

        // The cache is initialised only after the view is attached. mInitLayout is set before the
        // theme so that theme code sees a ready layout.
        mPageDatas.init(false, 2);
        mInitLayout = true;
        this.switchThemeBackground();
        // Restores a reflow history: switchFlow rebuilds the views for reflow, then gotoReflowPos
        // jumps to the paragraph and element saved above.
        if (!historyIsFixedType) {
            switchFlow();
            gotoReflowPos(flowPos);
        }
    }

	/**
	 * switch fixed type to reflow type
	 */
	@Override
	public void switchFlow()
	{
		// Does nothing for books without reflow data. When reflow data exists, viewSwitch toggles
		// from whichever mode is current.
		if( mHasReflowInfo ) {
            viewSwitch();
		}
	}

	/**
	 * Rebuilds the page cache and the view for the opposite mode. History is saved from the old
	 * view, and curView is captured before the cache is recycled, so its position survives the
	 * teardown.
	 */
	private void viewSwitch() {
		CEBXStructureDocWrapper flowWrapper = mDocWrapper.GetStructureDoc();
		if(flowWrapper == null)
			return;

		PageView curView = getPageViewShowing();
		boolean showingPageViewIsFixed = this.isFixedType();

		Context context = getReaderContext();
        // Writes the current position, scale and progress while the old view is still alive.
        saveHistory(false);
		FileHistoryInfo fileHisInfo = this.getHistoryRecord();

        System.gc();

        //release all the pages
        mVolume = null;
        // Background page tasks are stopped before their cache is recycled below.
        mPageDatas.stopTasks();

        DisplayMetrics dm = new DisplayMetrics();
        dm = context.getApplicationContext().getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        if (isLowVersion4) {
            height -= statebarHeight;
        }
        mPageViewSize.width = width;
        mPageViewSize.height = height;
        getViewLayout().removeAllViews();
        if (mPageDatas != null) {
            mPageDatas.recyclePageDatas();
            mPageDatas = null;
        }

        mPageDatas = new PageDatasDeal(this, width, height);
        // Runs while isFixedType still reports the old mode. It records the old view's position,
        // mapping a reflow position to a fixed page number, before the mode flag is flipped below.
        saveHistoryOnSwitch(curView);

        int pageAni = SettingsInfo.getInstance().getCommonSettings().getPageAnimation();
        // Fixed to reflow: the fixed zoom state is kept for the trip back and the mode becomes 2.
        // The pager uses ViewPagerAdapter with open type 6 and file type 2.
        if (showingPageViewIsFixed) {
            //初始化时若是版式则需要切换的是流式
            fileHisInfo.lastFixedScale = curView.getScale();
            fileHisInfo.lastFixedPageCropType = curView.getZoomType();
            fileHisInfo.lastReadingMode = 2;

            switch (pageAni) {
                case 3:
                    mVolume = new VolumeView(context, this, width, height, 2);
                    mVolume.setPageDatasDeal(mPageDatas);

                    mPageDatas.setVolumeView(mVolume);

                    mVolume.setBitmaps(mPageDatas.mCurPageData, mPageDatas.mNextPageData);

                    getViewLayout().addView(mVolume);
                    break;
                default:
                    // The old pager's children and data are released before the new pager replaces
                    // it.
                    mViewPager.removeAllViews();
                    mViewPager.recyleData();
                    mViewPager = new ViewPagerScroll(context, this);
                    mViewPager.createCoordinateTrans(SettingsInfo.getInstance().getCommonSettings().getSlideEvent().getSlideVertical());
                    mPageDatas.setViewPager(mViewPager);
                    PagerAdapter adapter = new ViewPagerAdapter(this);
                    mViewPager.setFileOpenType(6);
                    mViewPager.setFileType(2);
                    mViewPager.setAdapter(adapter);
                    mViewPager.setPageDatas(mPageDatas);

                    mViewPager.setCurrentItem(0);
                    mViewPager.setDeriction(2);
                    mViewPager.setPageBitmaps();

                    getViewLayout().addView(mViewPager);
                    break;
            }
        } else {
            // Reflow to fixed: the reflow scale is kept and the mode becomes 1. The pager uses the
            // fixed adapter with a white background.
            fileHisInfo.lastReflowScale = curView.getScale();
            fileHisInfo.lastReadingMode = 1;

            switch (pageAni) {
                case 3:
                    mVolume = new VolumeView(context, this, width, height, 1);
                    mVolume.setPageDatasDeal(mPageDatas);
                    mPageDatas.setVolumeView(mVolume);

                    mVolume.setBitmaps(mPageDatas.mCurPageData, mPageDatas.mNextPageData);
                    getViewLayout().addView(mVolume);
                    break;
                default:
                    mViewPager.removeAllViews();
                    mViewPager.recyleData();
                    mViewPager = new ViewPagerScroll(context, this);
                    mViewPager.setBackgroundColor(Color.WHITE);
                    mViewPager.createCoordinateTrans(SettingsInfo.getInstance().getCommonSettings().getSlideEvent().getSlideVertical());

                    mPageDatas.setViewPager(mViewPager);
                    PagerAdapter adapter = new ViewPagerFixedAdapter(this);
                    mViewPager.setFileOpenType(5);
                    mViewPager.setAdapter(adapter);
                    mViewPager.setPageDatas(mPageDatas);

                    mViewPager.setDeriction(2);
                    mViewPager.setPageBitmaps();

                    getViewLayout().addView(mViewPager);
                    break;
            }
        }
        mInitLayout = true;
        // initSwitch receives the old-mode flag and the page number saved above, so the new view
        // opens at the matching page.
        mPageDatas.initSwitch(showingPageViewIsFixed, 2,fileHisInfo.lastPageNumber);

        this.switchThemeBackground();
	}
	/**
	 * Saves the same fields as saveHistory but skips orientation and reading progress; the fixed
	 * offsets are cast to int.
	 */
	private void saveHistoryOnSwitch(PageView pageView) {
        FileHistoryInfo fileHisInfo = this.getHistoryRecord();
        PageView curView = pageView;
        if( this.isFixedType() ) {
            fileHisInfo.lastReadingMode = 1;
            fileHisInfo.lastPageNumber = (int)curView.getCurPage();
            fileHisInfo.lastFixedScale = curView.getScale();
            fileHisInfo.lastFixedPageCropType = curView.getZoomType();
            fileHisInfo.lastFixedPageOffsetX = (int)curView.getOffsetX();
            fileHisInfo.lastFixedPageOffsetY = (int)curView.getOffsetY();

            fileHisInfo.isContentBox = curView.getContentBox();
        } else {
            fileHisInfo.lastReadingMode = 2;
            CxFlowPosition flowpos = new CxFlowPosition();

            fileHisInfo.lastReflowScale = curView.getScale();
            fileHisInfo.basePosY = (float)curView.getBasePosY();
            fileHisInfo.lastParaIndex = curView.getParaIndex();
            fileHisInfo.lastElemIndex = curView.getElemIndex();
            fileHisInfo.rowCount = curView.getRowCount();

            flowpos.paraIndex = curView.getParaIndex();
            flowpos.elemIndex = curView.getElemIndex();
            CEBXStructureDocWrapper flowWrapper = mDocWrapper.GetStructureDoc();
            if(flowWrapper != null)
            {
                CxFixedPosition fixedpos = new CxFixedPosition();
                flowWrapper.GetFixedPosition(flowpos, fixedpos);
                // The structure document maps the reflow paragraph and element to a fixed page
                // number, so a switch to fixed lands on the page that holds the current text.
                fileHisInfo.lastPageNumber = (int)fixedpos.pagenum;
            }
        }
	}

	/**
	 * Restores page, content box and, when the saved orientation matches the current one, scale,
	 * offsets and zoom type; otherwise it sets zoom type 4 with correction. The scale is then
	 * overwritten by the current cache page's scale, or by the stored fixed scale when no page is
	 * cached.
	 */
	private CEBXPageView createFixedPageView4Volume( VolumeView volumeView, int width, int height ) {
		FileHistoryInfo fileHisInfo = this.getHistoryRecord();

		// Read from the document once; later views reuse mPageCount.
		if (mPageCount <= 0) {
			mPageCount = (int) mDocWrapper.GetPageCount();
		}
		CEBXFixedView4Animation pageView = null;

		// When the view reports a minimum page, landscape zoom is forced to 2; otherwise the
		// user's landscape zoom setting applies.
		CustomViewConfig readingViewConfig = new CustomViewConfig() {
			boolean isMinPage = false;

			@Override
			public int getZoomTypeForLandscape() {
				return isMinPage ? 2 :
						SettingsInfo.getInstance().getCommonSettings().getZoomTypeForLandscapeView();
			}

			@Override
			public void isMinPage(boolean b) {
				isMinPage = b;
			}
		};

		pageView = new CEBXFixedView4Animation(this.getReaderContext(), mDocWrapper, mPageCount, volumeView, width, height, readingViewConfig);
		pageView.setPageNum(fileHisInfo.lastPageNumber);
		pageView.setCurPage(fileHisInfo.lastPageNumber);
		pageView.setContentBox(fileHisInfo.isContentBox);
		// saveHistory stores 2 for landscape and 1 for portrait, so the test is true only when the
		// saved and current orientations match.
		if( (fileHisInfo.lastFixedScreenOrientation == 2) == this.isLandscapeOriented() ) {
			pageView.setScale(fileHisInfo.lastFixedScale);
			pageView.setOffsetX(fileHisInfo.lastFixedPageOffsetX);
			pageView.setOffsetY(fileHisInfo.lastFixedPageOffsetY);
			pageView.setZoomType(fileHisInfo.lastFixedPageCropType);
		}
		else {
			pageView.setZoomTypeWichCorrection(4, null);
		}
		if(mPageDatas.mCurPage!=null){
			pageView.setScale(mPageDatas.mCurPage.getScale());
		}else{
			pageView.setScale(getHistoryRecord().lastFixedScale);
		}
		return pageView;
	}

	/**
	 * Restores reflow scale, base Y offset, paragraph and element indexes and row count from the
	 * history. The view is built on the application context.
	 */
	private CEBXPageView createReflowPageView4Volume( VolumeView volumeView, int width, int height ) {
		FileHistoryInfo fileHisInfo = this.getHistoryRecord();

		CEBXPageView pageView = new CEBXReflowView4Animation(this.getReaderContext().getApplicationContext(), mDocWrapper, (int)mDocWrapper.GetPageCount(), volumeView, width, height);
		pageView.setScale(fileHisInfo.lastReflowScale);
		pageView.setBasePosY(fileHisInfo.basePosY);
		pageView.setParaIndex(fileHisInfo.lastParaIndex) ;
		pageView.setElemIndex(fileHisInfo.lastElemIndex) ;
		pageView.setRowCount(fileHisInfo.rowCount) ;

		return pageView;
	}

	/**
	 * Fixed mode only. Toggles the content box, picks zoom type 2 in portrait (width <= height) or
	 * 1 in landscape, then redraws and saves the history.
	 */
	@Override
	public void showContenBox() {
		if( this.isFixedType() ) {
	        PageView curView = getPageViewShowing();
	        if (curView != null) {
	        	curView.setContentBox( !curView.getContentBox() );
	            curView.setZoomType( (mPageViewSize.width <= mPageViewSize.height) ? 2 : 1 );
	            mPageDatas.refreshPages();
	            this.saveHistory(false);
	        }
		}
	}
    /**
     * create a bookmark info
     * @return bookmark
     */
	@Override
    public BookmarkRecord createBookMarkInfo() {
    	PageView curView = getPageViewShowing();
    	if( curView == null ) return null;

		// The processor builds the record from the current view, using fixed page data or reflow
		// position data according to the mode.
		BookmarkProcessor bookmarkProcessor = new BookmarkProcessor(this);
		BookmarkRecord bookmarkInfo = bookmarkProcessor.createBookmark(mDocWrapper, curView, isFixedType());

		return (bookmarkInfo == null) ? null : bookmarkInfo;
    }

	/**
	 * check the pageview is fixed
	 * @return true is fixed type else not
	 */
	@Override
	public boolean isFixedType()
	{
		// Any mode value other than 1, including 2, counts as reflow.
		return getHistoryRecord().lastReadingMode == 1;
	}

    /**
     * called when main view be destory
     */
    @Override
    public void onDestroy() {
        // Reading data is saved while mDocWrapper is still open. The dialog and page cache are
        // released before the base class tears down.
        DataAccessor.getInstance().saveToFile(mDocWrapper);

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        if (mPageDatas != null) {
            mPageDatas.onDestory();
        }

        super.onDestroy();
    }

	/**
	 * save the read history
	 */
	@Override
	public void saveHistory(boolean needSave)
	{
		// Nothing is written when no page is showing.
		FileHistoryInfo fileHisInfo = this.getHistoryRecord();
		PageView curView = this.getPageViewShowing();
		if( curView != null ) {
			if( this.isFixedType() ) {
				fileHisInfo.lastReadingMode = 1;
		    	// Orientation is saved as 2 for landscape and 1 for portrait;
		    	// createFixedPageView4Volume compares against it.
		    	fileHisInfo.lastFixedScreenOrientation =
		    			this.isLandscapeOriented() ? 2 : 1;

		    	fileHisInfo.lastPageNumber = (int)curView.getCurPage();
		    	fileHisInfo.lastFixedScale = curView.getScale();
		    	fileHisInfo.lastFixedPageCropType = curView.getZoomType();
		    	fileHisInfo.lastFixedPageOffsetX = curView.getOffsetX();
		    	fileHisInfo.lastFixedPageOffsetY = curView.getOffsetY();

		    	fileHisInfo.isContentBox = curView.getContentBox();
		    }
			else {
				// Reflow branch: scale, base Y, paragraph, element and row count are saved, then
				// the position is mapped to a fixed page for progress.
				fileHisInfo.lastReadingMode = 2;
				CxFlowPosition flowpos = new CxFlowPosition();

				fileHisInfo.lastReflowScale = curView.getScale();
				fileHisInfo.basePosY = (float)curView.getBasePosY();
				fileHisInfo.lastParaIndex = curView.getParaIndex();
				fileHisInfo.lastElemIndex = curView.getElemIndex();
				fileHisInfo.rowCount = curView.getRowCount();

				flowpos.paraIndex = curView.getParaIndex();
				flowpos.elemIndex = curView.getElemIndex();

				CEBXStructureDocWrapper flowWrapper = mDocWrapper.GetStructureDoc();
				if(flowWrapper != null)
				{
				    CxFixedPosition fixedpos=new CxFixedPosition();
				    flowWrapper.GetFixedPosition(flowpos, fixedpos);
				    fileHisInfo.lastPageNumber = (int)fixedpos.pagenum;
				}
			}
	    	// Progress is a fraction: page 30 of 120 gives 0.25. The float cast keeps the division
	    	// from truncating to 0.
	    	fileHisInfo.lastReadingProcess = (float)fileHisInfo.lastPageNumber / mDocWrapper.GetPageCount();
		}

	}

	/**
	 * change the cebx view by the Theme
	 */
	@Override
	public void updateTheme() {
		// Returns quietly without a document or a structure document. Otherwise it pushes a
		// document-font flag and a text colour that depend on the theme setting.
		if(mDocWrapper == null)
			return;
		CEBXStructureDocWrapper flowWrapper = mDocWrapper.GetStructureDoc();
		if(flowWrapper == null)
			return;

	    if (SettingsInfo.getInstance().getCommonSettings().getTheme() == R.id.encode_succeeded) {
	        flowWrapper.SetUseDocumentFont(0xffffffef);
	        flowWrapper.SetTextColor(255, 255, 255, 255);
	    }
	    else {
	        flowWrapper.SetUseDocumentFont(0xffffffff);
	        flowWrapper.SetTextColor(255, 0, 0, 0);
	    }
	}

	/**
	 * get the page numbers
	 * @return  pagenumbers
	 */
	public long getPageCount() {
	    // Returns 0 before a document is open.
	    return mDocWrapper == null ? 0 : mDocWrapper.GetPageCount();
	}

	/**
	 * check the book opened sucessfully
	 * @return true is sucess else failed
	 */
	@Override
	public boolean isBookOpenedSuccessfully() {
	    return mOpenOK;
	}

	/**
	 * check the layout is work ok
	 * @return true is ok, else false
	 */
	@Override
	public boolean isLayoutReady() {
		return mInitLayout;
	}

	/**
	 * In reflow mode, or on a fixed page that can scroll and is not fit-to-width, the cache turns
	 * a whole page. Otherwise the current fixed view steps one screen within its page, and the
	 * page changes only when that step crosses a page boundary.
	 */
	@Override
	public boolean flipScreen( int direction, boolean preStyle ) {
		boolean bflip = true;
		if( !isFixedType() || (mPageDatas.canScrollPage() && !mPageDatas.isFixedFitWidth()) ) {
			bflip = preStyle ? mPageDatas.doPreTurnPage() : mPageDatas.doNextTurnPage();
		}
		else {
			ResultInfoForShowTargetScreen dResultInfo = new ResultInfoForShowTargetScreen();
			// The source and destination are the same view, so the state copy has no effect and
			// the screen step runs in place.
			showTargetScreen((CEBXFixedView4Animation)mPageDatas.mCurPage, (CEBXFixedView4Animation)mPageDatas.mCurPage, direction, preStyle, dResultInfo);
			// The cache reloads the page the view moved to, and the selection callback is told a
			// page was turned.
			if( dResultInfo.isPageChanged ) {
				mPageDatas.gotoPage(mPageDatas.mCurPage.getCurPage());
				
				this.getSelectionCallBack().onTurnPage();
			}
			else {

				// No page change: the view's page number is reset from the cache and the pages are
				// redrawn at the new screen offset.
				mPageDatas.mCurPage.setCurPage(mPageDatas.mCurPageNum);
				mPageDatas.refreshPages();
			}
		}

		return bflip;
	}
	
	/**
	 * Copies zoom, scale, content box, offsets and page from source to destination, flips the
	 * destination, and reports through dResultInfo whether its page number moved. Example: page 7
	 * before and 8 after gives isPageChanged true.
	 */
	private boolean showTargetScreen( CEBXFixedView4Animation orivPager, CEBXFixedView4Animation destvPager,
			int direction, boolean preStyle, ResultInfoForShowTargetScreen dResultInfo ) {
		int zoomtype = orivPager.getZoomType();
		float scale = orivPager.getScale();
		boolean bfullscreen = orivPager.getContentBox();
		
		destvPager.setZoomType(zoomtype);
		destvPager.setScale(scale);
		destvPager.setContentBox(bfullscreen);
		destvPager.setOffsetX(orivPager.getOffsetX());
		destvPager.setOffsetY(orivPager.getOffsetY());
		destvPager.setCurPage(orivPager.getCurPage());
		long oldPagenum = destvPager.getCurPage();
		dResultInfo.isSuccess = destvPager.flipScreen(direction, preStyle);
		dResultInfo.isPageChanged = destvPager.getCurPage() != oldPagenum ? true : false;

		return dResultInfo.isPageChanged;
	}

	/**
	 * get the pageview showing now
	 * @return  PageView
	 */
	@Override
	public CEBXPageView getPageViewShowing() {
		// The cast assumes every page held by the cache is a CEBXPageView; returns null before a
		// cache exists.
		return mPageDatas == null ? null : (CEBXPageView)mPageDatas.getCurPage();
	}

	/**
	 * refresh the view
	 */
	public void refreshView() {
		// Applies font changes, sets margins on both the shown page and the render page, then
		// redraws through the cache.
		PageView pageView = getPageViewShowing();
		pageView.OnFontChanged();
		
		setViewMargin(pageView);
		setViewMargin(mPageDatas.mRenderPage);
		
		mPageDatas.refreshPages();
	}

	/**
	 * check the page move state is okay
	 * @param dx  the move offset for x pixel
	 * @param dy  the move offset for y pixel
	 * @return  the move state.  
	 */
	@Override
    public MovableState checkMovable(int dx, int dy) {
		// Reflow mode and a missing page both report an unsupported operation; otherwise the page
		// view decides.
		if( !isFixedType() ) return MovableState.E_UNSUPPORTEDOPERATION;

        PageView pageShowing = getPageViewShowing();

        return (pageShowing == null) ? MovableState.E_UNSUPPORTEDOPERATION : pageShowing.checkMovable(dx, dy);
    }

	/**
	 * check the brightness value is ready to change 
	 */
	@Override
	public boolean checkAdgustBrightnessable() {
		// In fixed mode, brightness can be adjusted only when the vertical slide setting is 3 and
		// the screen is portrait. Reflow mode defers to the base class.
		boolean b = false;
		if(isFixedType()) {
			int slideDirect = SettingsInfo.getInstance().getCommonSettings().getSlideEvent().getSlideVertical();

			if( slideDirect == 3 && mPageViewSize.width < mPageViewSize.height ) {
				b = true;
			}
		}
		else {
			b = super.checkAdgustBrightnessable();
		}
		return b;
	}

	/**
	 * move the page
	 * @param dx 		move offset of x pixel 
	 * @param dy		move offset of y pixel
	 */
	@Override
	public boolean movePage(int dx, int dy) {
	    // Returns false when no page is showing; otherwise the cache moves and reports the result.
	    PageView pageView = getPageViewShowing();
		if( pageView == null ) return false;

		return mPageDatas.movePage(dx, dy);
	}

	/**
	 * Fixed mode jumps by page index; reflow mode jumps to the bookmark's paragraph and element.
	 */
	@Override
	public void gotoPage(BookmarkRecord bookmarkRecord) {
		if( this.isFixedType() ) {
			mPageDatas.gotoPage(bookmarkRecord.getIndex());
		}
		else {
			CxFlowPosition flowpos = new CxFlowPosition();
			flowpos.paraIndex = bookmarkRecord.getParaIndex();
			flowpos.elemIndex = bookmarkRecord.getElemIndex();
			
			mPageDatas.gotoPostion(flowpos);
		}

	}

	/**
	 * Fixed mode jumps to the record's start page and ignores the -1 returned for unknown types.
	 * Reflow mode jumps to the record's flow position, which is the default position for unknown
	 * types.
	 */
	public void gotoPage(BaseData basedata) {
		if( this.isFixedType() ) {
			int pageno = getPageNo(basedata);
			if( pageno != -1 ) {
				this.gotoPage(pageno);
			}
		}
		else {
			CxFlowPosition flowpos = getFlowPos(basedata);
			gotoReflowPos(flowpos);
		}
	}

	/**
	 * Acts only in reflow mode with a page showing; returns whether the cache was asked to move.
	 */
	private boolean gotoReflowPos(CxFlowPosition flowpos) {
		boolean bGotoed = false;

		PageView view = this.getPageViewShowing();
		if( view != null && !this.isFixedType() ) {
			mPageDatas.gotoPostion(flowpos);
			bGotoed = true;
		}

		return bGotoed;
	}

	/**
	 * Highlights and underline or delete-line records give their start page, notes give their
	 * page, and anything else gives -1.
	 */
	private int getPageNo(BaseData basedata) {
		int pageno = -1;
		
		if( basedata instanceof Highlight ) {
			pageno = ((Highlight)basedata).getStartPageNo();
		}
		else if( basedata instanceof CommonBaseForUnderLineAndDeleteLine ) {
			pageno = ((CommonBaseForUnderLineAndDeleteLine)basedata).getStartPageNo();
		}
		else if( basedata instanceof Note ) {
			pageno = ((Note)basedata).getPageNo();
		}
		
		return pageno;		
	}

	/**
	 * Highlight and line records give their start reference's reflow position; a note builds a
	 * position from its indexes.
	 */
	private CxFlowPosition getFlowPos(BaseData basedata) {
		CxFlowPosition flowPos;
		if( basedata instanceof Highlight ) {
			flowPos = ((Highlight)basedata).getStartRefPos().getReflowPos();
		}
		else if( basedata instanceof CommonBaseForUnderLineAndDeleteLine ) {
			flowPos = ((CommonBaseForUnderLineAndDeleteLine)basedata).getStartRefPos().getReflowPos();
		}
		else if( basedata instanceof Note ) {
			Note note = (Note)basedata;
			flowPos = new CxFlowPosition( note.paraIndex, note.elemIndex );
		}
		else {
			flowPos = new CxFlowPosition();
		}

		return flowPos;
	}

	/**
	 * Reflow mode only; the kit is called only when the setting differs from the cached gap.
	 */
	@Override
	public void setLineGap() {
		if( !isFixedType() && mLineGap != SettingsInfo.getInstance().getCEBXSettings().getLineSpace() ) {
			mLineGap =  SettingsInfo.getInstance().getCEBXSettings().getLineSpace();
			mDocWrapper.GetStructureDoc().SetLineCap(mLineGap);
		}
	}

	/**
	 * Same rule as setLineGap, applied to paragraph spacing.
	 */
	@Override
	public void setParaSpacing() {
		if( !isFixedType() && mParaSpacing != SettingsInfo.getInstance().getCEBXSettings().getParagraphSpace() ) {
			mParaSpacing =  SettingsInfo.getInstance().getCEBXSettings().getParagraphSpace();
			mDocWrapper.GetStructureDoc().SetParaSpacing(mParaSpacing);
		}
	}

	@Override
	public void setBlankLineStrategy() {
		if( isFixedType() ) return;
	}

	@Override
	public void setFontSize(double scale) {
		if( isFixedType() ) {

		}
	}

	@Override
	public void setFontSize() {
		if( isFixedType() ) {
		}
	}

	/**
	 * Reuses the cached operator while its type matches the mode; after a mode switch a fresh
	 * fixed or reflow operator replaces it.
	 */
	@Override
    public PageViewZoomOperator createZoomOperator() {
		if (mZoomOperator == null) {
			mZoomOperator = (isFixedType() ? new FixedPageZoomOperator(this) : new ReflowPageZoomOperator(this));
		}
		else{
			boolean isFixedPage = (mZoomOperator instanceof FixedPageZoomOperator);
			if (isFixedType() == isFixedPage) {
				return mZoomOperator;
			}
			else {
				mZoomOperator = (isFixedType() ? new FixedPageZoomOperator(this) : new ReflowPageZoomOperator(this));
			}
		}
		return mZoomOperator;
    }

    /**
     * Copies the four margins from the settings onto the page. The pager gets them too unless the
     * volume animation (3) is in use.
     */
    public void setViewMargin(PageView page) {

      if (SettingsInfo.getInstance() != null && SettingsInfo.getInstance().getPageMarginSettings() != null) {
       int horz1=SettingsInfo.getInstance().getPageMarginSettings().getLeft();
       int horz2=SettingsInfo.getInstance().getPageMarginSettings().getRight();
       int vert1=SettingsInfo.getInstance().getPageMarginSettings().getTop();
       int vert2=SettingsInfo.getInstance().getPageMarginSettings().getBottom();

        page.setMargin(horz1, horz2, vert1, vert2);

        int pagetype = SettingsInfo.getInstance().getCommonSettings().getPageAnimation();
        if (pagetype != 3) {
              mViewPager.setViewMargin(horz1, horz2, vert1, vert2);
          }
      }
    }

    /******************************Text Selection Begin***************************************************/
	public boolean onDownClick(android.graphics.Point clickPt) {
		boolean result = false;
		if( haveSelected() ) {
			//反转标注菜单显示状态
			reverseMenuShowingState(getSelectionCallBack());
			
			result = downClickSelected(clickPt, getSelectionCallBack());
		}
		else {
			ReadingViewGestureListener.mSelectContent=false;
			// The hit leaves the manager's hit type and hit note set, and the branch below reads
			// them.
			result = hitReadingData(clickPt);

			if( !result ) {
				if( getSelectionCallBack() != null ) {
					if( getSelectionCallBack().isMenuShowing() ) {
						getSelectionCallBack().hideMenu();
						
						result = true;
					}
				}
			}

			else {
				//单击了批注，编辑批注
				ReadingDataUIMgr readingDataMgr = getReadingDataMgr();
				if( readingDataMgr.getTypeOfHitObject() == 4 ) {
					Note note = readingDataMgr.getHitNote();
					if( note == null ) {
						//unexpected
						ReaderLog.e("CEBXHandler", "program error");
						result = false;
					}
					else editNote(readingDataMgr, note);
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Returns false without a reading data manager; otherwise true when something was hit at the
	 * tap.
	 */
	private boolean hitReadingData(Point clickPt) {
		ReadingDataUIMgr rdMgr = this.getReadingDataMgr();
		return rdMgr == null ? false : ( rdMgr.hitReadingData(clickPt.x, clickPt.y, getPageViewShowing()) != null );
	}

	/**
	 * Hides a showing menu; otherwise opens the text-selected menu and places it at the
	 * selection's bounding box.
	 */
	private void reverseMenuShowingState(SelectionCallback selCallback) {
		if( selCallback.isMenuShowing() ) {
			selCallback.hideMenu();
		}
		else {
			selCallback.popupMenuOnTextSelected(true);
			TextSelector textSel = getTextSelector();
			if( textSel != null ) {
				Rect r = new Rect();
				if( textSel.getBoundingBoxOfSelected(r, getPageViewShowing()) ) {
					selCallback.setMenuPosition(r);
				}
			}
		}
	}

	/**
	 * When a selection exists it always returns true. A tap away from the handles clears the
	 * selection and hides the menu; a tap on a handle keeps the selection for dragging. The
	 * magnifier is switched on before the test without a redraw.
	 */
	private boolean downClickSelected(Point clickPt, SelectionCallback selCallback) {
		boolean result = false;

		TextSelector textSel = getTextSelector();
		if( textSel != null && textSel.haveSelected() ) {
			setMagnifierVisible(true, false);
			
			FloatPoint dpt = clientToLogic(clickPt);
			// The tap is converted from client pixels to page logic coordinates before the handle
			// test.
			HitStatus hitSt = textSel.hitHandle(dpt, false);
			if( hitSt.isNothingHit() ) {
				selCallback.hideMenu();
				textSel.clearSelected();
				
				this.invalidatePageShowing();
				
				result = true;
			}
			else {
				this.invalidatePageShowing();
				result = !hitSt.isNothingHit();
			}
		}
		
		return result;
	}

	private boolean haveSelected() {
		TextSelector textSel = getTextSelector();
		return textSel == null ? false : textSel.haveSelected();	
	}
	
	public boolean onDoubleTap(android.graphics.Point point) {
		return false;
	}
	/**
	 * The anchor bitmap must be set before selectAll so the selection can draw its handles.
	 */
	private boolean selectAllText() {
		boolean result = false;
		ReadingDataUIMgr readingDataUIMgr = this.getReadingDataMgr();
		if( readingDataUIMgr != null ) {
			TextSelector textSel = readingDataUIMgr.getTextSelector();
			if( textSel != null ) {
				setSelectionAnchorBmp(textSel);
				result = textSel.selectAll(true);
				if( !result ) {
					ReaderLog.e("cebxhandler", "select all failed");
				}
			}
		}

		return result;
	}
	/**
	 * The anchor bitmap is decoded only while the selector has none.
	 */
	private void setSelectionAnchorBmp(TextSelector textSel) {
		if( !textSel.isAnchorBmpSet() ) { 
			Bitmap anchorBmp = BitmapFactory.decodeResource(this.getReaderContext().getResources(), R.drawable.select_text_anchor);
			textSel.setSelectionAnchor(anchorBmp);
		}
	}
	
	/**
	 * Tries to select the word under the long press. On a miss the selection is cleared, the
	 * nothing-selected menu opens, and a band from one pixel above to one pixel below the press is
	 * shaded. On a hit the static flag marks content as selected, and the menu opens with the
	 * selection's vertical span shaded.
	 */
	public void onLongPress(android.graphics.Point pt) {
		TextSelector textSelector = getTextSelector();
		if (textSelector == null) {
			return;
		}
		setSelectionAnchorBmp(textSelector);
		FloatPoint ret = clientToLogic(pt);
		if (!textSelector.hitWords(ret, true)) {
			textSelector.clearSelected();
			if (this.getSelectionCallBack() != null) {
				if (this.getSelectionCallBack().isMenuShowing()) {
					this.getSelectionCallBack().hideMenu();
				}
				this.getSelectionCallBack().popupMenuOnNothingSelected();
				
				//shade画题注
				int clickY = pt.y;
				getSelectionCallBack().shadeRect(clickY-1, clickY+1);
				invalidatePageShowing();
			}
		} else {
			ReadingViewGestureListener.mSelectContent=true;
			
			invalidatePageShowing();
			if (this.getSelectionCallBack() != null) {
				Rect r = new Rect();
				if (textSelector.getBoundingBoxOfSelected(r,getPageViewShowing())) {
					if (this.getSelectionCallBack().isMenuShowing()) {
						this.getSelectionCallBack().hideMenu();
					}
					this.getSelectionCallBack().popupMenuOnTextSelected(true);
					
					//选中后画题注
					getSelectionCallBack().shadeRect(r.top, r.bottom);
				}
			}
		}
	}

	/**
	 * Both the page view and the cache's animation view are redrawn; a page must be showing.
	 */
	private void invalidatePageShowing() {
        getPageViewShowing().invalidate();
        mPageDatas.getAnimationView().postInvalidate();
	}
	
	/**
	 * Stamps the handler's author on the manager the first time it has none. This needs a page to
	 * be showing.
	 */
	private ReadingDataUIMgr getReadingDataMgr() {
		CEBXPageView pageView = getPageViewShowing();
		ReadingDataUIMgr ret = pageView.getReadingDataUIMgr();
        if (ret != null && !ret.haveAuthor()) {
        	ret.setAuthor(this.getAuthor());
        }
        return ret;
	}
	
    public void clearTextSelector() {
    	TextSelector textSelector = getTextSelector();

        if (textSelector != null) {
        	textSelector.clearSelected();
        }
    }

	private TextSelector getTextSelector() {
		ReadingDataUIMgr mgr = getReadingDataMgr();
		return mgr == null ? null : mgr.getTextSelector();
	}
	
	/**
	 * With no active selection, it falls back to the text of the activated annotation.
	 */
	public String getCurSelectedText() {
		TextSelector selTextMgr = getTextSelector();
		return (selTextMgr == null || !selTextMgr.haveSelected()) ? getTextOfActivatedReadingData() : selTextMgr.getSelectedInfo().text;
	}
	
	private String getTextOfActivatedReadingData() {
		ReadingDataUIMgr rdMgr = this.getReadingDataMgr();
		return rdMgr == null ? null : rdMgr.getTextOfActivatedReadingData();
	}

	private FloatPoint clientToLogic(Point pt) {
		PageView view = getPageViewShowing();
		return (view == null) ? null : view.clientToLogic(pt);
	}

	/**
	 * True only while a selection exists and its current hit is a side hit; onMove reads this to
	 * decide whether to drag.
	 */
	public boolean isWaitingMoveEvent() {
		TextSelector textSelection = getTextSelector();
		return textSelection != null && textSelection.haveSelected() && textSelection.getHitState().isSideHit();
	}

	/**
	 * An active selection counts as unfinished work; otherwise the page view's pending state
	 * decides.
	 */
	public boolean haveUnfinishedOperation() {
		TextSelector textSelection = getTextSelector();
		return (textSelection != null && textSelection.haveSelected()) ? true : getPageViewShowing().isPendingState();
	}

	//功能与clearTextSelector相同
	public void unSelectContent() {
		TextSelector textSel = getTextSelector();
		if( textSel != null ) {
			textSel.clearSelected();
		}
	}

	/**
	 * Moves a selection handle to the new logic point and marks the drag for onMotionUp. Moving a
	 * handle hides the menu, and both cases redraw.
	 */
	public void onMove(Point pt) {
		if (isWaitingMoveEvent()) {
			TextSelector textSelMgr = getTextSelector();
			if( textSelMgr != null ) {
				mSelectedRectDragged = true;
				
				FloatPoint logicPt = clientToLogic(pt);
				if (logicPt != null) {
					boolean textSelHandleMove = textSelMgr.moveHandle(logicPt);
					if (!textSelHandleMove) {	// 不是拖动文本框的句柄
						invalidatePageShowing();
					} else {	// 拖动文本框句柄
						if (getSelectionCallBack() != null) {
							getSelectionCallBack().hideMenu();		// 拖动文本框句柄时将标注菜单隐藏
						}
						invalidatePageShowing();
					}
				}
			}
		}
	}

	/**
	 * Set by onMove and cleared by onMotionUp, which then reopens the menu at the new selection.
	 */
	private boolean mSelectedRectDragged = false;

	/**
	 * A pending page state takes priority: it is cleared, the pages are refreshed, and the drag
	 * flag is left untouched. Otherwise an ended drag reopens the text menu at the selection
	 * bounds. Returns false only when a drag ends without a callback or a selector.
	 */
	public boolean onMotionUp( MotionEvent arg0 ) {
		boolean result = true;

		PageView pageShowing = getPageViewShowing();
		
		if( !clearPendingStateAndUpdate(pageShowing) ) {
			if( mSelectedRectDragged ) {
				mSelectedRectDragged = false;
				
				if( getSelectionCallBack() == null ) {
					result = false;
				}
				else {
					TextSelector textSel = getTextSelector();
					if( textSel == null ) {
						result = false;
					}
					else {
						if( getSelectionCallBack().isMenuShowing() ) {
							getSelectionCallBack().hideMenu();
						}
						getSelectionCallBack().popupMenuOnTextSelected(true);
						Rect r = new Rect();
						if( textSel.getBoundingBoxOfSelected(r, pageShowing) ) {
							getSelectionCallBack().setMenuPosition(r);
						}
					}
				}
			}
		}
		
		return result;
	}

	/**
	 * Redraws only when asked and only when the selection UI exists.
	 */
	private void setMagnifierVisible(boolean visible, boolean needInvalidate) {
		ReadingDataUIMgr readingDataMgr = getReadingDataMgr();
		if( readingDataMgr != null ) {
			SelectionUI selUI = readingDataMgr.getSelectionUI();
			if( selUI != null ) {
				selUI.setMagnifierVisible(visible);
				
				if( needInvalidate )
					this.invalidatePageShowing();
			}
		}
	}
	
	/**
	 * Returns true when a pending state was cleared, so the caller treats this touch as fully
	 * handled.
	 */
	private boolean clearPendingStateAndUpdate( PageView pageShowing ) {
		boolean result = false;

		if( pageShowing.isPendingState() ) {
			pageShowing.clearPendingState();
			mPageDatas.refreshPages();
			
			result = true;		// 刷新页面后本次动作也算处理完
		}

		return result;

	}
	
	private void editNote(ReadingDataUIMgr readingDataMgr, Note note) {
		if( note != null ) {
			this.getSelectionCallBack().onNoteClicked(note);
		}
	}

	@Override
	public boolean isTextSelectionSupported() {
		return true;
	}

	/**
	 * Saves the current selection as a note by the handler's author, then redraws so the note
	 * appears.
	 */
	@Override
	public Note createNote() {
		ReadingDataUIMgr mgr = getReadingDataMgr();
		if (mgr == null) {
			return null;
		}
		Note ret = mgr.storeAsNote(mDocWrapper, getAuthor());
		refreshView();
		return ret;
	}
	
	@Override
	public void deleteNote(Note note) {
		getReadingDataMgr().deleteNote(note);
	}
	
	@Override
	public void updateNote(Note note) {
		getReadingDataMgr().getNotesUIMgr().updateNote(note);
	}

	/**
	 * check the book have Annotations
	 * @return true is has, else false
	 */
	@Override
	public boolean haveAnnotations() {
		return true;
	}


	public boolean getBoundingBoxOfInvolved(Rect r) {
		return getBoundingBoxOfActivatedAnnotation(r);
	}

	/**
	 * Copies the bounds of the activated annotation into the caller's rectangle. Returns false and
	 * leaves the rectangle unchanged when nothing is activated or the bounds are null.
	 */
	@Override
	public boolean getBoundingBoxOfActivatedAnnotation( Rect r ) {
		boolean result = false;

		ReadingDataUIMgr rdMgr = this.getReadingDataMgr();
		if( rdMgr != null && rdMgr.haveActivatedAnnotation() == true ) {
			Rect rect = rdMgr.getBoundsOfActivated(this.getPageViewShowing());
			if( rect == null ) {
				ReaderLog.e("CEBX handler, get bounding box", "unexpected");
			}
			else {
				r.left = rect.left;
				r.right = rect.right;
				r.top = rect.top;
				r.bottom = rect.bottom;

				result = true;
			}
		}

		return result;
	}

	/**
	 * get the type of clicked annotation
	 * @return the type of the hit object, 0 if there is no reading data manager
	 */
	@Override
	public int  getTypeOfActivatedAnnotation() {
		// Gives 0 when there is no manager; otherwise the manager's hit type.
		int type = -1;

		ReadingDataUIMgr rdMgr = this.getReadingDataMgr();
		if( rdMgr == null ) {
			type = 0;
		}
		else {
			type = rdMgr.getTypeOfHitObject();
		}

		return type;
	}

	/**
	 * set color of clicked annotation
	 * @param color
	 */
	@Override
	public void setColorOfActivatedAnnotation( int color ) {
		// Recolours the activated annotation and redraws the page.
		ReadingDataUIMgr rdMgr = this.getReadingDataMgr();
		if( rdMgr != null ) {
			rdMgr.setColorOfActivated(color);
			this.refreshView();
		}
	}

	/**
	 * cancel the activate state
	 */
	@Override
	public void cancelActivatedStateOfAnnotation() {
		ReadingDataUIMgr rdMgr = this.getReadingDataMgr();
		if( rdMgr != null )
			rdMgr.cancelActivatedState();
	}

	/**
	 * When no setting changed, only the animation view is redrawn. Otherwise the settings are
	 * pushed to the kit and the page is refreshed.
	 */
	public void processSettingsFinished(int resultCode, Intent data) {
		if( !SettingsInfo.getInstance().isChanges() ) {
		    mPageDatas.getAnimationView().invalidate();
		}
		else {
			this.setSettingsInfo();
			this.refreshView();
		}

	}

	public void initializeSettingsInfo( boolean isNewFile ) {
		this.setCommonSettingsInfo();
		this.setCEBXSettingsInfo();

	}

	public void setSettingsInfo() {
		this.setCommonSettingsInfo();
		this.setCEBXSettingsInfo();
	}

	/**
	 * Needs an open document; the hyphenation language is set only when a structure document
	 * exists.
	 */
	public void setCommonSettingsInfo() {
		CEBXStructureDocWrapper cebxStructDocWrapper = mDocWrapper.GetStructureDoc();
		if( cebxStructDocWrapper != null ) {
			cebxStructDocWrapper.setHyphenLanguage( SettingsInfo.getInstance().getCommonSettings().getHyphen() );
		}
	}

	/**
	 * The reflow properties come first; then the English and Chinese default fonts are registered
	 * and set, in that order.
	 */
	public void setCEBXSettingsInfo() {
		this.setReflowProperties();

		this.setEnDefaultFont();
		this.setCnDefaultFont();
	}

	/**
	 * Also reloads the cached gap and spacing, so a following setLineGap or setParaSpacing finds
	 * no change.
	 */
	public void setReflowProperties() {
		if( mHasReflowInfo ) {
			CEBXStructureDocWrapper cebxStructDocWrapper = mDocWrapper.GetStructureDoc();
			if( cebxStructDocWrapper != null ) {
				if (SettingsInfo.getInstance().getCommonSettings().getTheme() == R.id.encode_succeeded) {
					cebxStructDocWrapper.SetUseDocumentFont(0xffffffef);
					cebxStructDocWrapper.SetTextColor( 255, 255, 255, 255 );
				}
				else {
					cebxStructDocWrapper.SetUseDocumentFont(0xffffffff);
					cebxStructDocWrapper.SetTextColor( 255, 0, 0, 0 );
				}

				mLineGap = SettingsInfo.getInstance().getCEBXSettings().getLineSpace();
				mParaSpacing = SettingsInfo.getInstance().getCEBXSettings().getParagraphSpace();
				cebxStructDocWrapper.SetLineCap(mLineGap);
				cebxStructDocWrapper.SetParaSpacing(mParaSpacing);
			}
		}
	}

	/**
	 * The font name is the file name of the configured path. The file is registered with the kit;
	 * if the kit rejects that name for the GB charset, DefaultGBFontName is set instead. An empty
	 * path or name leaves the current font.
	 */
	private void setCnDefaultFont() {
		String cnFontFullPath = SettingsInfo.getInstance().getCEBXSettings().getCnCurFontFullPath();
		if( cnFontFullPath == null || cnFontFullPath.length() == 0 ) return;

		String cnFontName = FileUtil.getFileNameByPath(cnFontFullPath);
		if( cnFontName == null || cnFontName.length() == 0 ) return;

		registerFontIntoKit(cnFontName, cnFontFullPath);
		if( !mDocWrapper.SetDefaultFontFaceName(cnFontName, CEBXDocWrapper.XEK_CHARSET_GB) ) {
			mDocWrapper.SetDefaultFontFaceName("DefaultGBFontName", CEBXDocWrapper.XEK_CHARSET_GB);
		}
	}

	/**
	 * Same steps as the Chinese font, for the ANSI charset with DefaultAnsiFontName as the
	 * fallback.
	 */
	private void setEnDefaultFont() {
		String enFontFullPath = SettingsInfo.getInstance().getCEBXSettings().getEnCurFontFullPath();
		if( enFontFullPath == null || enFontFullPath.length() == 0 ) return;

		String enFontName = FileUtil.getFileNameByPath(enFontFullPath);
		if( enFontName == null || enFontName.length() == 0 ) return;

		registerFontIntoKit(enFontName, enFontFullPath);
		if( !mDocWrapper.SetDefaultFontFaceName(enFontName, CEBXDocWrapper.XEK_CHARSET_ANSI) ) {
			mDocWrapper.SetDefaultFontFaceName("DefaultAnsiFontName", CEBXDocWrapper.XEK_CHARSET_ANSI);
		}
	}

	/**
	 * Builds a view at the stored page size without a volume view. Fixed pages get a transparent
	 * background; reflow pages get the configured margins.
	 */
	@Override
	public CEBXPageView creatPageView() {
		CEBXPageView pageView  = null;
		int width = mPageViewSize.width;
		int height = mPageViewSize.height;

		if (isFixedType()) {
			pageView = createFixedPageView4Volume(null, width, height);
			pageView.setBackgroundColor(Color.TRANSPARENT);
		}
		else {
			pageView = createReflowPageView4Volume(null, width, height);
			this.setViewMargin(pageView);
		}

		return pageView;
	}

	/**
	 * Acts only while the search UI is showing. In reflow mode pending cache tasks are cleared as
	 * well. It always returns true.
	 */
	@Override
	public boolean onConfigChangeSearch() {
		
		if (this.isFixedType()) {
			if (mFixedSearcher != null && this.searchCallback != null && this.searchCallback.isSearchShowing()) {
				mFixedSearcher.onConfigChanged(this, this.getPageViewShowing());
			}
	    	
	    }
	    else {
	    	if (mReflowSearcher != null && this.searchCallback != null && this.searchCallback.isSearchShowing()) {
	    		mReflowSearcher.onConfigChanged(this, this.getPageViewShowing());
	    		
	    		mPageDatas.clearTasks();
	            mReflowSearcher.onConfigChanged(this, this.getPageViewShowing());
	    	}
	    }
		return true;
	}

	@Deprecated
	@Override
	public boolean doPrevPage() {
		return false;
	}

	@Deprecated
	@Override
	public boolean doNextPage() {
		return false;
	}
	
	/**
	 * Runs after the base class. A protected document closes through the DRM helper, any other
	 * through the file wrapper. The file is closed only if a document was open, but the wrapper is
	 * destroyed whenever the kit was initialised.
	 */
	@Override
	public void onDestoryWrapper() {
		super.onDestoryWrapper();
		if( mInitCEBXKit ) {
			if( mOpenOK && mDocWrapper != null ) {
				if( mDRMAssistant != null && mDRMAssistant.isDRMProtected() ) {
					KernelCalls.closeDoc(mDRMAssistant);
				}
				else {
					this.mFileWrapper.CloseDoc(this.mDocWrapper);
					mOpenOK = false;
				}
				mFileWrapper.Close();
			}
			ReaderLog.t("CEBX", "Destroy", "call");
			mFileWrapper.Destroy();
			ReaderLog.t("CEBX", "Destroy", "return");
		}
	}
	
	/**
	 * Registers the font file with the kit under the given name. A null wrapper, an empty path or
	 * an empty name skips registration. The callers in this class ignore the result.
	 */
	private boolean registerFontIntoKit( String fontName, String fontPath ) {
    	boolean bRegistered = mFileWrapper != null ? true : false;
    	if( bRegistered ) {
    		bRegistered = fontPath == null || fontPath.length() == 0 ? false : true;
    	}
    	if( bRegistered ) {
    		bRegistered = fontName == null || fontName.length() == 0 ? false : true;
    	}
    	if( bRegistered ) {
    		bRegistered = !mFileWrapper.RegisterFontFaceName(fontName, fontPath);
    	}
    	
		return bRegistered;
	}
	/**
	 * Opens the document on the existing file wrapper with the password; used after doOpenDoc
	 * reports a locked file.
	 */
	@Override
	public boolean openSecurityDoc(String password){
		mDocWrapper = KernelCalls.openDoc( mFileWrapper, password);
		return mDocWrapper == null ? false : true;
	}

	/**
	 * Returns true at once when already open. Exceptions from the native open are printed and
	 * reported as false.
	 */
	@Override
	public boolean openDoc() {
		boolean bOpen = true;
		if( !mOpenOK ) {
			try {
				bOpen = doOpenDoc();
			} catch (Exception e) {
				e.printStackTrace();
				bOpen = false;
			}
		}
		return bOpen;
	}

	/**
	 * True only when a structure document exists and is not empty.
	 */
	@Override
	public boolean hasReflowInfo() {
		CEBXStructureDocWrapper structureDoc = mDocWrapper.GetStructureDoc();
		return structureDoc != null && !structureDoc.IsEmpty();
	}

	@Override
	public void loadFromFile() {
		DataAccessor.getInstance().loadFromFile(mDocWrapper);
	}

	/**
	 * Example: 0, meaning nothing recorded, is returned as 2100, while 2711 is returned unchanged.
	 */
	@Override
	public int getLastErrorCode() {
		// codes up to 1000 are reported as a generic error
		return mLastErrorCode > 1000 ? mLastErrorCode : 2100;
	}

	/**
	 * Holds the shared render lock for the whole lookup and works in fixed mode only. It checks
	 * for video data at the touch's logic point, then walks every video object on the page and
	 * plays the first one whose client rectangle contains the touch. A containing rectangle
	 * returns true even when the file is missing.
	 */
	@Override
	public boolean isVideoTouchEvent(MotionEvent motionEvent) {
	
		synchronized (FixedTypePageView4Animation.RENDER_LOCK) {
			if(isFixedType()){
				CEBXVideoPlayerHandler cebxVideoHandler = new CEBXVideoPlayerHandler(getReaderContext());
				CEBXFixedView4Animation cebxView = (CEBXFixedView4Animation) this.getPageViewShowing();
				CEBXDocWrapper docWrapper = cebxView.getDocWrapper();
				int pageNo = cebxView.getCurPageNo();
				// The raw touch pixels are converted to page logic coordinates for the video data
				// lookup.
				Point point=new Point((int)motionEvent.getX(),(int)motionEvent.getY());
				FloatPoint floatPoint=cebxView.clientToLogic(point);	 
				boolean isVideoExist = cebxVideoHandler.getVideoData(floatPoint,
						docWrapper, pageNo);
				if (isVideoExist) {
					CEBXPageWrapper page = docWrapper.GetPage(pageNo);
					if (page == null) return false;
					// 获得当前页全部的视频
					CEBXGraphicRefWrapper.XEK_UNIT_TYPE objType = CEBXGraphicRefWrapper.XEK_UNIT_TYPE.XEK_UNIT_TYPE_VIDEO;
					CEBXGraphicRefEnumeratorWrapper enumerator = page
							.getPageGraphicRefEnumerator(objType);
					while (enumerator.MoveNext()) {
						CEBXGraphicRefWrapper graphicRef = enumerator
								.current();
						CommonRect rectLogic = new CommonRect();
						graphicRef.GetBoundary(rectLogic);
						// Each object's boundary is in logic units and is converted to client
						// pixels so it can be compared with the raw touch.
						Rect rectClient = cebxView.logicToClient(rectLogic);

						if (rectClient.contains((int) motionEvent.getX(),
								(int) motionEvent.getY())) {
							// 当前触点在视频区内
							String videoPath = cebxVideoHandler.getVideoDataFilePath();
							if (videoPath != null && !videoPath.equals("") && FileUtil.isFileExist(videoPath)) {
								// File permissions are changed before playback. The chmod process
								// is waited for.
								chmod(ALL_USER_CONTROL,videoPath);
								startVideo(videoPath);
							}
							return true;
						}
						
					}
				}
			}
			return false;
		}
	}
	private ViewGroup videoViewContainer;
	private static final String FILE_EXT_NAME = "mp4";
	/**
	 * Any path containing mp4 plays in a centred VideoView with media controls. The container is
	 * inserted at index 0 of the reader layout. Other paths are reported through videoUnsupported.
	 */
	private void startVideo(String videoPath ){
		//如果文件的后缀不为mp4则弹框提示不支持
		if (videoPath != null && videoPath.contains(FILE_EXT_NAME)){
			VideoView videoView = new VideoView(this.getReaderContext());
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			videoView.setLayoutParams(params);
			videoViewContainer = new RelativeLayout(this.getReaderContext());
			videoViewContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			videoViewContainer.addView(videoView);
			this.getViewLayout().addView(videoViewContainer, 0);
			videoView.setVideoURI(Uri.parse(videoPath));
			videoView.setVisibility(View.VISIBLE);
			MediaController mc = new MediaController(this.getReaderContext());
			mc.setMediaPlayer(videoView);
			videoView.setMediaController(mc);
			videoView.start();
			videoView.requestFocus();
		} else {
			this.getSelectionCallBack().videoUnsupported(videoPath);
		}
		
	}
	
	/**
	 * Removes the video container if one is showing; returns whether anything was removed.
	 */
	@Override
	public boolean videoClose() {
		boolean isClose = false;
		if (videoViewContainer != null && this.getViewLayout() != null){
			this.getViewLayout().removeView(videoViewContainer);
			videoViewContainer = null;
			isClose = true;
		}
		return isClose;
	}
	
	/**
	 * 用chmod命令修改文件权限
	 * @param param
	 * @param filePath
	 */
	public static void chmod(String param, String filePath) {
		String[] command;
		Process process = null;
		try {
			// The call waits for the command to finish. Failures from exec are only printed, and
			// the exit status is never read.
			command = new String[] { "chmod", param, filePath };
			Runtime runtime = Runtime.getRuntime();
			process = runtime.exec(command);
			process.waitFor();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			// The child process is destroyed on every path, including after a failure.
			if (process != null) {
				process.destroy();
			}
		}
		
	}
	/**
	 * Maps the bookmark's start flow position to a fixed page, or uses the shown page when there
	 * is no structure document. It formats page * 100 / page count to two decimals: page 45 of 180
	 * gives 25.00%. The document-end and document-begin flags override this with 100.00 and 0.00.
	 */
	@Override
	public String getReadingProgress(CxFlowRenderResult bookmark) {
                CEBXStructureDocWrapper flowWrapper = mDocWrapper.GetStructureDoc();
                
                CxFixedPosition fixedpos=null;
                long pageNum = 0;
                
                if(flowWrapper != null)
                {
                    fixedpos=new CxFixedPosition();
                    flowWrapper.GetFixedPosition(bookmark.posstart, fixedpos);
                    pageNum = fixedpos.pagenum;
                }else{
                	pageNum  = this.getPageViewShowing().getCurPage();
                }
                
		      DecimalFormat df = new DecimalFormat("0.00");
		      String ratio = df.format((float) pageNum*100/ mDocWrapper.GetPageCount()).toString();
		      if(bookmark.docend) ratio = "100.00";
                      else if (bookmark.docbegin) ratio = "0.00";
		      
		    return (ratio +"%");
        
	}
	
	/**
	 * Resolves the same page number as getReadingProgress and asks the base class for the chapter
	 * title of that page.
	 */
	@Override
	public String getChapterName(CxFlowRenderResult bookmark) {
	      
                CEBXStructureDocWrapper flowWrapper = mDocWrapper.GetStructureDoc();
                CxFixedPosition fixedpos=null;
                long pageNum = 0;
              
                if(flowWrapper != null)
                {
                    fixedpos=new CxFixedPosition();
                    flowWrapper.GetFixedPosition(bookmark.posstart, fixedpos);
                    pageNum = fixedpos.pagenum;
                }else{
                    pageNum  = this.getPageViewShowing().getCurPage();
                }
	    
	    PositionData position = new PositionData((int)pageNum);
	    return this.getChapterTitle( position );
	}

	/**
	 * The handler is not used; the result is the same as the no-argument version.
	 */
	@Override
	protected CatalogEngine createCatalogEngine( Handler handler ) {
		return this.createCatalogEngine();
	}
	
	/**
	 * Returns null before a document is open; otherwise builds the catalogue from the document
	 * outline alone.
	 */
	@Override
	protected CatalogEngine createCatalogEngine() {
		CatalogEngine catalogEngine = null;
		if( this.mDocWrapper != null ) {
			final CEBXOutlineWrapper outlineWrapper = this.mDocWrapper.GetOutline();
			catalogEngine = CatalogEngine.create(outlineWrapper, null, null, null, null);
		}
		
		return catalogEngine;
	}

	/**
	 * Saves the selection as a delete-line on the document and redraws. The highlight and
	 * underline methods below follow the same steps.
	 */
	@Override
	public void storeAsDeleteline() {
		ReadingDataUIMgr mgr = getReadingDataMgr();
		if (mgr != null) {
			mgr.storeAsDeleteline(mDocWrapper);
			refreshView();
		}
	}

	@Override
	public void storeAsHighlight() {
		ReadingDataUIMgr mgr = getReadingDataMgr();
		if (mgr != null) {
			mgr.storeAsHighlight(mDocWrapper);
			refreshView();
		}
	}

	@Override
	public void storeAsUnderline() {
		ReadingDataUIMgr mgr = getReadingDataMgr();
		if (mgr != null) {
			mgr.storeAsUnderline(mDocWrapper);
			refreshView();
		}
	}

	/**
	 * Removes whatever the last tap hit, then redraws.
	 */
	@Override
	public void deleteAnnotation() {
		ReadingDataUIMgr mgr = getReadingDataMgr();
		if (mgr != null) {
			mgr.deleteHitObject();
			refreshView();
		}
	}

	/**
	 * Opens the text menu only when a selection exists afterwards; the page is redrawn either way.
	 */
	@Override
	public void selectAll() {
		selectAllText();
		if (getSelectionCallBack() != null && haveSelected()) {
			getSelectionCallBack().popupMenuOnTextSelected(true);
		}
		invalidatePageShowing();
	}

	/**
	 * Fills each grouped record's content with its text. Fixed mode passes the group key with the
	 * record; reflow mode passes the record alone. The manager comes from the page currently
	 * showing.
	 */
	@Override
	public HashMap<Integer, ArrayList<BaseData>> getReadingData(int maxContentLength) {
		// maxContentLength is useless here
		ReadingDataUtil rdu = new ReadingDataUtil();
		HashMap<Integer, ArrayList<BaseData>> datas = rdu.getGroupedData(false);
        Iterator iter = datas.entrySet().iterator();  
        while (iter.hasNext()) { 
            Map.Entry entry = (Map.Entry) iter.next();  
            Integer key = (Integer)entry.getKey();  
            ArrayList<BaseData> val = (ArrayList<BaseData>)entry.getValue();                          
            ReadingDataUIMgr rdMgr = this.getReadingDataMgr();
            for (BaseData data : val) {
            	String content = null;
            	if (this.isFixedType()) {
            		content = rdMgr.getReadingDataText(data, key, null);
            	} else {
            		content = rdMgr.getReadingDataText(data);
            	}
            	data.setContent(content);
            }
        }
		return datas;
	}

	@Override
	public void updateSetting() {
		this.setSettingsInfo();
	}

	@Override
	public boolean startSearchInBook( String searchStringInBook ) {
		return this.initAndStartSearch(searchStringInBook);
	}

	/**
	 * Searches in the current mode; returns false when that mode's searcher has not been created.
	 */
	@Override
	public boolean searchPrevious() {
		return this.isFixedType() ? searchFixedPrevious() : searchReflowPrevious();
	}
	private boolean searchFixedPrevious() {
		boolean rst = true;
		
		if (mFixedSearcher == null) {
			rst = false;
		}
		else {
			mFixedSearcher.searchPrevious();
		}
		
		return rst;
	}
	private boolean searchReflowPrevious() {
		boolean rst = true;
		
		if (mReflowSearcher == null) {
			rst = false;
		}
		else {
			mReflowSearcher.searchPrevious();
		}
		
		return rst;
	}

	@Override
	public boolean searchNext() {
		return this.isFixedType() ? searchFixedNext() : searchReflowNext();
	}
	private boolean searchFixedNext() {
		boolean rst = true;
		
		if (mFixedSearcher == null) {
			rst = false;
		}
		else {
			mFixedSearcher.searchNext();
		}
		
		return rst;
	}
	private boolean searchReflowNext() {
		boolean rst = true;
		
		if (mReflowSearcher == null) {
			rst = false;
		}
		else {
			mReflowSearcher.searchNext();
		}
		
		return rst;
	}
	
	private boolean initAndStartSearch( String searchStringInBook ) {
		return this.isFixedType() ? initAndStartFixedSearch(searchStringInBook) : initAndStartReflowSearch(searchStringInBook);
	}
	/**
	 * An empty query returns false. The fixed searcher and its page text searcher are created
	 * once; each call restarts the search from the shown page and sets the callback again.
	 */
	private boolean initAndStartFixedSearch( String searchStringInBook ) {
		boolean rst = true;
		
		if (searchStringInBook == null || searchStringInBook.length() == 0) {
			rst = false;
		}
		else {
			if (mFixedSearcher == null) {
				mFixedSearcher = new BookContentFixedSearchDelegate();
				CEBXPageTextSearcher pageSearcher = new CEBXPageTextSearcher(this.mDocWrapper);
				mFixedSearcher.setPageTextSearcher(pageSearcher);
			}
			
			CEBXFixedViewParent pageShowing = (CEBXFixedViewParent)this.getPageViewShowing();
			mFixedSearcher.initAndStartSearch(this, pageShowing, searchStringInBook);
			
			mFixedSearcher.setSearchCallback(this.searchCallback);
		}

		return rst;
	}
	
	/**
	 * Unlike the fixed case, the structure document is passed to the reflow searcher on every
	 * call.
	 */
	private boolean initAndStartReflowSearch( String searchStringInBook ) {
		boolean rst = true;
		
		if (searchStringInBook == null || searchStringInBook.length() == 0) {
			rst = false;
		}
		else {
			if (mReflowSearcher == null) {
				mReflowSearcher = new BookContentReflowSearchDelegate();
				
			}
			CEBXReflowViewParent pageShowing = (CEBXReflowViewParent)this.getPageViewShowing();
			mReflowSearcher.setDoc(this.mDocWrapper.GetStructureDoc());
			
			mReflowSearcher.initAndStartSearch(this, pageShowing, searchStringInBook);
			
			mReflowSearcher.setSearchCallback(this.searchCallback);
		}
		
		return rst;
	}

	/**
	 * Closes only the current mode's searcher; returns false when it was never created.
	 */
	@Override
	public boolean closeSearch() {
		return this.isFixedType() ? closeFixedSearch() : closeReflowSearch();
	}
	private boolean closeFixedSearch() {
		boolean rst = true;
		
		if (mFixedSearcher == null) {
			rst = false;
		}
		else {
			mFixedSearcher.close();
		}
		
		return rst;
	}
	
	private boolean closeReflowSearch() {
		boolean rst = true;
		
		if (mReflowSearcher == null) {
			rst = false;
		}
		else {
			mReflowSearcher.close();
		}
		
		return rst;
	}
	
	/**
	 * Out-parameter filled by showTargetScreen with the flip result and whether the page number
	 * changed.
	 */
	static class ResultInfoForShowTargetScreen {
		boolean isPageChanged = false;
		boolean isSuccess = false;
		
		ResultInfoForShowTargetScreen() {
			
		}
		ResultInfoForShowTargetScreen( boolean isPageChanged, boolean isSuccess ) {
			this.isPageChanged = true;
			this.isSuccess = isSuccess;
		}
	}

	/**
	 * Requires subset 16 and a version with a major byte and a minor byte each at least 1. Returns
	 * false when there is no file wrapper.
	 */
	@Override
	public boolean getIsAnnotation() {
		boolean rst = false;
		
		if (mFileWrapper != null) {
			CxFileVersion cxFileVersion = new CxFileVersion();
			mFileWrapper.GetFileVersion( cxFileVersion );
			
			boolean fileTypeIsAnnotation = false;
			if( cxFileVersion.subset == 16) {
				fileTypeIsAnnotation = true;
			}
			
			// Bits 8 to 15 give the major number and bits 0 to 7 the minor number: 0x0102 gives 1
			// and 2, which passes; 0x0200 gives minor 0, which fails.
			int major = (cxFileVersion.version&0x0000ff00) >> 8;
			int minor = (cxFileVersion.version&0x000000ff);
			boolean xekVersionOK = major >= 1 && minor >= 1 ? true : false;
			
			rst = fileTypeIsAnnotation && xekVersionOK;
		}
		
		return rst;
	}
	
}
