/*
 * Abstract base for a document reading view, which subclasses extend to supply opening,
 * pagination, layout, search and settings. It holds the working and DRM paths and the device
 * identity that subclasses read back, and it routes raw touch events to a lazily built multi-point
 * responder and a zoom responder. It builds a table of contents either synchronously or through an
 * AsyncTask whose Handler relays progress to a CatalogCallback, and it flattens that tree into a
 * list for chapter-title lookup. Page content lives in one static PageDatasDeal that is shared by
 * every instance. reInitLayout tears that content down and rebuilds it on configuration or
 * animation changes.
 */
package com.galvovex.apabikit.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galvovex.apabikit.def.BaseData;
import com.galvovex.apabikit.def.CatalogCallback;
import com.galvovex.apabikit.def.CatalogData;
import com.galvovex.apabikit.def.DividePageUpdater;
import com.galvovex.apabikit.def.FileHistoryInfo;
import com.galvovex.apabikit.def.Note;
import com.galvovex.apabikit.def.PositionData;
import com.galvovex.apabikit.def.SearchCallback;
import com.galvovex.apabikit.def.SelectionCallback;
import com.galvovex.apabikit.docengine.CatalogEngine;
import com.galvovex.apabikit.domain.BookmarkRecord;
import com.galvovex.apabikit.domain.doc.cebx.DataAccessor;
import com.galvovex.apabikit.domain.settings.SettingsInfo;
import com.galvovex.apabikit.util.FileUtil;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.view.render.PageDatasDeal;
import com.galvovex.apabikit.view.touchprocessing.MultiPointTouchResponser;
import com.galvovex.apabikit.view.touchprocessing.PageViewZoomOperator;
import com.galvovex.apabikit.view.touchprocessing.TouchResponser;
import com.galvovex.apabikit.view.touchprocessing.ZoomTouchResponser;
import com.galvovex.apabikit.view.viewpage.ViewPagerScroll;
import com.galvovex.cebxkit.CxFlowRenderResult;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Most hooks here are no-op defaults returning false, null, 0 or an empty string; the abstract
 * methods are the minimum a concrete reader must implement.
 */
public abstract class ReadingViewHandler implements IMotionEventReceiver, CatalogManager
{
    /**
     * Compared as a single char against the first character of Build.VERSION.RELEASE in
     * checkIsLowVersion4.
     */
    private char DIVIDEVERSION = '4';

    protected int statebarHeight;

    private String author;

    private boolean isSearching = false;
    private String title;
    private String resDir;
    private String workingDir;
    private String drmWorkingDir;

    private String deviceId;
    private String voucherPath;
    private String drdPath;
    private Context context;
    private TouchResponser mTouchResponser = null;
    private ZoomTouchResponser mZoomTouchResponser = null;
    
    private SelectionCallback selectionCallBack;

    /**
     * Static, so every instance shares one value; onDestroy or reInitLayout on any handler clears
     * it for all, and any method that dereferences it fails while it is null.
     */
    protected static PageDatasDeal mPageDatas; //跟底层数据有关系
    private ReadingViewGestureListener mGestureListener = null;

    protected boolean isLowVersion4;

    protected String filePath;
    protected FileHistoryInfo historyRecord;

    /**
     * The app's pagination display, set through setDividePageUIUpdater; it may stay unset, so every
     * call on it checks for null.
     */
    protected DividePageUpdater dividePageUiUpdater;

    protected ViewPagerScroll mViewPager;
    protected ViewGroup viewLayout;
    public ProgressDialog mProgressDialog;

    protected SearchCallback searchCallback;

    protected boolean isSecurityLocal;

    public Context getReaderContext()
    {
        return context;
    }

    public void setReaderContext(Context context)
    {
        this.context = context;
    }

    /**
     * The three directories are stored as given and handed back unchanged by getResDir,
     * getWorkingDir and getDRMWorkingDir; nothing here checks them.
     */
    public void init(String resDir, String workingDir, String drmWorkingDir)
    {
        this.resDir = resDir;
        this.workingDir = workingDir;
        this.drmWorkingDir = drmWorkingDir;
    }

    public void initDeviceId(String deviceId)
    {
        this.deviceId = deviceId;
    }

    public void initAuthor(String author)
    {
        this.author = author;
    }

    public void initVoucherFilePath(String filePath)
    {
        this.voucherPath = filePath;

    }

    public void initDrdPath(String filePath)
    {
        this.drdPath = filePath;
    }

    public String getDrdPath()
    {
        return drdPath;
    }

    protected String getVoucherPath()
    {
        return voucherPath;
    }

    protected String getResDir()
    {
        return resDir;
    }

    protected String getWorkingDir()
    {
        return workingDir;
    }

    protected String getDRMWorkingDir()
    {
        return drmWorkingDir;
    }

    protected String getDeviceId()
    {
        return deviceId;
    }

    protected String getAuthor()
    {
        return author;
    }

    /**
     * catalogInfo is the depth-first flattening of catalogData, and the two are always replaced
     * together. onDestoryWrapper clears both.
     */
    private CatalogData catalogData;
    private ArrayList<CatalogInfo> catalogInfo;
    /**
     * Reference to the most recently started asynchronous catalog build, or null once that task
     * has finished or when none has run.
     */
    private CatalogTask catalogTask;

    public CatalogData getCatalog()
    {
        return catalogData;
    }

    public void setSelectionCallBack(SelectionCallback selectionCallBack)
    {
        this.selectionCallBack = selectionCallBack;
    }

    public SelectionCallback getSelectionCallBack()
    {
        return selectionCallBack;
    }

    public void initialize(ViewGroup viewLayout)
    {
        this.viewLayout = viewLayout;
    }

    /**
     * Clears only the shared page data; catalog state stays until onDestoryWrapper is called.
     */
    public void onDestroy()
    {
        mPageDatas = null;

    }

    /**
     * A no-op when no SearchCallback has been registered.
     */
    public void showSearch(boolean showSearch)
    {
        if (searchCallback != null)
            searchCallback.showSearch(showSearch);
    }

    public boolean isSearchShowing()
    {
        if (searchCallback == null)
            return false;
        return searchCallback.isSearchShowing();
    }

    public boolean flipScreen(int dir, boolean turnback)
    {
        return false;
    }

    /**
     * 检测是否可以移动
     *
     * @param x
     * @param y
     */
    public MovableState checkMovable(int x, int y)
    {

        // The base class reports every move as unsupported; subclasses that allow dragging
        // override this.
        return MovableState.E_UNSUPPORTEDOPERATION;
    }

    public boolean movePage(int x, int y)
    {
        return false;
    }

    /**
     * 是否需要为onMotionUp翻页
     *
     * @return
     */
    public boolean shouldMovePageOnTouch()
    {
        return false;
    }

    public boolean isGotoPageState()
    {
        // Reports false whenever no page view is currently displayed.
        PageView pageView = getPageViewShowing();
        if (pageView != null)
        {
            return pageView.getGotoPageState();
        }
        else
        {
            return false;
        }
    }

    public void setLineGap(float lineGap)
    {
    }

    public void setParaSpacing(float paraSpacing)
    {
    }

    public void setBlankLineStrategy(int blankLineStrategy)
    {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }

    /**
     * 处理单击事件
     *
     * @param point
     */
    public boolean onDownClick(Point point)
    {
    	return false;
    };

    /**
     * 识别双击处理
     *
     * @return
     */
    public boolean onDoubleTap(Point point)
    {
        Toast.makeText(getReaderContext(), "double click", Toast.LENGTH_LONG).show();
        return false;
    }

    /**
     * 处理长按事件
     *
     * @param point
     */
    public void onLongPress(Point point)
    {
    }

    public boolean isWaitingMoveEvent()
    {
        return false;
    }

    public boolean haveUnfinishedOperation()
    {
        return false;
    }

    public void unSelectContent()
    {
    }

    /**
     * 处理onMove事件
     *
     * @param point
     */
    public void onMove(Point point)
    {
    }

    @Override
    public abstract boolean onMotionUp(MotionEvent event);

    public PageViewZoomOperator createZoomOperator()
    {
        return null;
    }


    public boolean haveAnnotations()
    {
        return false;
    }

    public boolean getBoundingBoxOfActivatedAnnotation(Rect rcArea)
    {
        return false;
    }

    public boolean getBoundingBoxOfInvolved(Rect rcArea)
    {
        return false;
    }

    public int getTypeOfActivatedAnnotation()
    {
        return 0;
    }

    public void setColorOfActivatedAnnotation(int nColor)
    {
    }

    public void cancelActivatedStateOfAnnotation()
    {
    }

    public abstract boolean onConfigChangeSearch();

    public String getCaptionForShowing()
    {
        // getFileTitle is asked only while title is null, so its first non-null answer is cached
        // for later calls.
        if (title == null)
        {
            title = getFileTitle();
        }

        String caption;
        if (title != null && title.length() != 0)
        {
            caption = getZippedNameForShowing(title);
        }
        else if (filePath != null && filePath.length() != 0)
        {
            title = FileUtil.getFileNameByPath(filePath);
            caption = getZippedNameForShowing(title);
        }
        else
        {
            caption = "";
        }

        return caption;
    }

    /**
     * 缩写
     */
    protected String getZippedNameForShowing(String original)
    {
        // Uses a three-dot ellipsis with the length limits of the two-argument overload.
        return getZippedNameForShowing(original, "...");
    }

    /**
     * Byte length from getBytes in the platform default charset is compared with the char count.
     * If there are more bytes, the string counts as multibyte and is shortened above 12 chars;
     * otherwise it is shortened above 24 chars. Each cut keeps equal-length head and tail around
     * the ellipsis.
     */
    protected static String getZippedNameForShowing(String original, String ellipsis)
    {
        int nLenASCII = original.length();
        int nLenMultibyte = original.getBytes().length;

        if (nLenMultibyte > nLenASCII)
        {
            // Title composed mainly of multibyte characters, such as Chinese.
            if (nLenASCII > 12)
            {
                // Example: a 15-char multibyte title becomes its first 5 chars, "...", and its
                // last 5 chars, giving 13 chars.
                original = original.substring(0, 5) + ellipsis + original.substring(nLenASCII - 5);
            }
        }
        else
        {
            // Title composed mainly of ASCII characters, such as English.
            if (nLenASCII > 24)
            {
                // Example: a 30-char ASCII title becomes chars 0 to 10, "...", and its last 11
                // chars, giving 25 chars.
                original = original.substring(0, 11) + ellipsis + original.substring(nLenASCII - 11);
            }
        }

        return original;
    }

    public abstract boolean initReaderData();

    /**
     * Blocks the calling thread, polling DataAccessor every 100 ms until it reports its work done.
     * Returns true when the wait completes and false if the thread is interrupted, so callers can
     * tell a finished save from an abandoned wait.
     */
    public boolean waitReadingDataSaving()
    {
        boolean rSuccess = true;

        while (!DataAccessor.getInstance().isWorkDone())
        {
            try
            {
                ReaderLog.t("OpenCEBXTask", "waiting", "wait for work done.");
                Thread.sleep(100);
            }
            catch (InterruptedException e)
            {
                rSuccess = false;
                e.printStackTrace();
                break;
            }
        }

        return rSuccess;
    }

    public PageView creatPageView()
    {
        return null;
    }

    public PageView getPrePageView(PageView prePageView, PageView curPageView)
    {
        return null;
    }

    public PageView getNextPageView(PageView nextPageView, PageView curPageView)
    {
        return null;
    }


    public void drawPageView(PageView pageView)
    {
    }

    /**
     * Rebuilds the layout only when page data exists and a page is showing, so an unopened
     * document is left alone; the result is false in both cases.
     */
    public boolean switchTurnPageAnimation()
    {
        if ((null != mPageDatas) && (null != getPageViewShowing()))
        {
            reInitLayout();
        }
        return false;
    }

    public static PageDatasDeal getPageDatas()
    {
        return mPageDatas;
    }

    /**
     * Delegates directly to the shared page data, so it needs mPageDatas to be set, which is not
     * the case after onDestroy or a teardown.
     */
    public View getAnimationView()
    {
        return mPageDatas.getAnimationView();
    }

    public void setTopTurnPageTips()
    {
    }

    /**
     * True only when the telephony service returns no device id and the release string starts with
     * a character below DIVIDEVERSION; for example, release "2.3" gives '2', which is below '4'.
     */
    protected Boolean checkIsLowVersion4(Context context)
    {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // getDeviceId on TelephonyManager may return null, for example on devices without
        // telephony, and that null is one half of the test.
        String id = tm.getDeviceId();
        String version = Build.VERSION.RELEASE;
        if ((id == null) && (version.charAt(0) < DIVIDEVERSION))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Reads the status_bar_height resource id from the platform's internal R$dimen class by
     * reflection, then converts it to pixels with this context's resources. Any failure along the
     * way is caught and yields 0.
     */
    protected int getBarHeight(Context context)
    {
        int statusBarHeight = 0;
        try
        {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(o).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return statusBarHeight;
    }

    /**
     * Drops the catalog tree and its flattened list together; it does not stop a running
     * CatalogTask, whose onPostExecute will set them again.
     */
    public void onDestoryWrapper()
    {
        catalogData = null;
        catalogInfo = null;
    }

    /**
     * Runs CatalogEngine.getCatalog off the UI thread and publishes the result into the enclosing
     * handler's catalog fields in onPostExecute. Progress from the engine reaches the callback
     * through the Handler built in initHandler.
     */
    private class CatalogTask extends AsyncTask<Void, Integer, Void> 
    {
        private Handler handler;
        private CatalogEngine engine;
        private CatalogData data;
        private CatalogCallback catalogCB;
        /**
         * Last percentage passed to onUpdate, so repeated messages with the same percentage do not
         * call the callback again.
         */
        private int lastPercent = 0;
        /**
         * Set by cancleTask and reset in onPostExecute; cancleCatalogTask uses it to avoid a
         * second cancel request on the same task.
         */
        private boolean isCancling;

        /**
         * Builds a Handler only when a callback is given; with a null callback getHandler returns
         * null and the engine receives no handler.
         */
        public void initHandler(final CatalogCallback cb)
        {
            this.catalogCB = cb;
            if (catalogCB != null)
            {
                // The no-argument Handler constructor binds to the Looper of the thread calling
                // initHandler, so that thread must have one; messages are then handled on it.
                handler = new Handler()
                {
                    @Override
                    public void handleMessage(Message msg)
                    {
                        if (msg != null)
                        {
                            // Message codes: 0 carries a "current"/"total" progress pair in its
                            // Bundle, 1 signals the start of cataloguing, and 2 signals its end;
                            // any other code is ignored.
                            switch (msg.what)
                            {
                                case 0:
                                {
                                    Bundle bundle = msg.getData();
                                    long current = bundle.getLong("current");
                                    long total = bundle.getLong("total");
                                    // Integer percentage of progress, e.g. current 37 and total
                                    // 200 give 3700 / 200 = 18, reported as 0.18f.
                                    int curPercent = (int) (current * 100 / total);
                                    if (catalogCB != null && curPercent != lastPercent)
                                    {
                                        lastPercent = curPercent;
                                        catalogCB.onUpdate(curPercent * 0.01f);
                                    }
                                }
                                break;
                                case 1:
                                {
                                    if (catalogCB != null)
                                    {
                                        catalogCB.onCatalogStart();
                                    }
                                }
                                break;
                                case 2:
                                {
                                    if (catalogCB != null)
                                    {
                                        catalogCB.onCatalogEnd();
                                    }
                                }
                                break;
                                default:
                                    break;
                            }
                        }
                    }
                };
            }
        }

        public void init(final CatalogEngine engine)
        {
            this.engine = engine;
        }

        public Handler getHandler()
        {
            return handler;
        }

        /**
         * Executes on the AsyncTask worker thread; only the engine call runs here, and the shared
         * fields are written later on the UI thread.
         */
        @Override
        protected Void doInBackground(Void... params)
        {
            data = engine.getCatalog();
            return null;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // Overwrites the handler's catalog, so the most recently finished task wins.
            catalogData = data;
            // Builds a fresh flattened list instead of appending to the previous one, so stale
            // entries never mix with the new tree.
            catalogInfo = new ArrayList<CatalogInfo>();
            extractCatalogInfo(data, catalogInfo);
            if (catalogCB != null)
            {
                catalogCB.onCatalogResult(data);
                // Subclass hook run right after the result is delivered, and only when a callback
                // exists.
                cleanTxtCallbackHandler();
            }
            super.onPostExecute(result);
            isCancling = false;
            // Clears the shared reference only if no newer task has replaced this one since it
            // started.
            if (catalogTask == this)
            {
                catalogTask = null;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values)
        {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
        }

        /**
         * Marks the task as cancelling and lets the subclass hook react. AsyncTask.cancel is not
         * called, so the background fetch still completes and onPostExecute still publishes its
         * result.
         */
        private void cancleTask()
        {
            isCancling = true;
            if (catalogCB != null)
            {
                cancleTxtCatalogCallBack();
            }
        }
    }

    /**
     * Synchronous variant: builds the catalog on the calling thread. If createCatalogEngine
     * returns null, the previous catalog and list are kept.
     */
    @Override
    public void startCatalogTask()
    {
        CatalogEngine engine = createCatalogEngine();
        if (engine != null)
        {
            catalogData = engine.getCatalog();
            catalogInfo = new ArrayList<CatalogInfo>();
            extractCatalogInfo(catalogData, catalogInfo);
        }
    }

    @Override
    public void cancleCatalogTask()
    {
        // Skips the request when no task is running or a cancel is already pending.
        if (catalogTask != null && !catalogTask.isCancling)
        {
            catalogTask.cancleTask();
        }
    }

    /**
     * Asynchronous variant. The task is created first so its Handler can be passed to the engine
     * factory. If the factory returns null, the task is never executed and stays referenced as
     * catalogTask.
     */
    @Override
    public void startCatalogTask(CatalogCallback catalogCB)
    {
        // Replaces any earlier task reference without cancelling it.
        catalogTask = new CatalogTask();
        catalogTask.initHandler(catalogCB);
        CatalogEngine engine = createCatalogEngine(catalogTask.getHandler());
        if (engine != null)
        {
            catalogTask.init(engine);
            catalogTask.execute();
        }
    }

    /**
     * Appends entries in depth-first pre-order, each with its position and title. The root node
     * itself is never added, and null children are skipped. Example: a root with children A
     * (holding A1) and B produces A, A1, B. A null tree or list leaves the list untouched.
     */
    private void extractCatalogInfo(CatalogData data, ArrayList<CatalogInfo> catalogInfoList)
    {
        if (data == null || catalogInfoList == null)
            return;

        if (data.hasChildren())
        {
            for (CatalogData eData : data.getChildren())
            {
                if (eData != null)
                {
                    CatalogInfo eInfo = new CatalogInfo();
                    eInfo.set(eData.getPosition());
                    eInfo.set(eData.getTitle());
                    catalogInfoList.add(eInfo);

                    if (eData.hasChildren())
                    {
                        extractCatalogInfo(eData, catalogInfoList);
                    }
                }
            }
        }
    }

    protected void cleanTxtCallbackHandler()
    {
    }

    protected void cancleTxtCatalogCallBack()
    {
    }

    protected abstract CatalogEngine createCatalogEngine(final Handler catalogHandler);

    protected abstract CatalogEngine createCatalogEngine();

    public void setDividePageUIUpdater(DividePageUpdater caller)
    {
        dividePageUiUpdater = caller;
    }

    public Note createNote()
    {
        return null;
    }

    public void deleteNote(Note note)
    {
    }

    public void updateNote(Note note)
    {
    }

    public abstract int getLastErrorCode();

    public abstract boolean doNextPage();

    public abstract boolean doPrevPage();

    public void cancleDividePage()
    {
    }

    public abstract BookmarkRecord createBookMarkInfo();

    public abstract void setFontSize(double radio);

    public abstract void setFontSize();

    public abstract void setLineGap();

    public abstract void setParaSpacing();

    public abstract void setBlankLineStrategy();

    public abstract void updateSetting();

    public abstract void updateTheme();

    public abstract void loadFromFile();

    public void dividePage(boolean reDivide)
    {
    }

    public abstract void saveHistory(boolean autoOpen);

    public void storeAsDeleteline()
    {
    }

    public void storeAsHighlight()
    {
    }

    public void storeAsUnderline()
    {
    }

    public void deleteAnnotation()
    {
    }

    public void selectAll()
    {
    }

    public abstract PageView getPageViewShowing();

    /**
     * Needs a page view to be showing; the page number from getCurPage is narrowed to int by the
     * cast.
     */
    public int getCurPageNo()
    {
        return (int) getPageViewShowing().getCurPage();
    }

    public abstract long getPageCount();

    public abstract boolean openDoc();

    public abstract boolean openSecurityDoc(String path);

    protected void onSecurityOpenDoc()
    {
    }

    protected void doCancleSecurityOpenDoc()
    {
    }

    public float getPercent()
    {
        return 0;
    }

    public String getReadingProgress(CxFlowRenderResult result)
    {
        return "";
    }

    public String getBookName()
    {
        return getCaptionForShowing();
    }

    public String getChapterName(CxFlowRenderResult result)
    {
        return "";
    }

    public abstract boolean startSearchInBook(String text);

    public void setSearching(boolean searching)
    {
        this.isSearching = searching;
    }

    public boolean isSearching()
    {
        return isSearching;
    }

    public boolean checkAdgustBrightnessable()
    {
        return SettingsInfo.getInstance().getCommonSettings().getSlideEvent().getSlideVertical() == 3;
    }

    /**
     * Sleeps in 100 ms steps until PageDatasDeal.isStoped becomes true. Only completed sleeps add
     * to the elapsed time, and the loop gives up once 5000 ms have been counted.
     */
    protected void memoryPrepared()
    {
        int time = 0;
        while (!PageDatasDeal.isStoped)
        {
            try
            {
                Thread.sleep(100);
                time += 100;
            }
            catch (InterruptedException e1)
            {
                e1.printStackTrace();
            }
            if (time >= 5000)
            {
                break;

            }
        }
    }

    public String getFilePath()
    {
        return filePath;
    }

    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }

    public void setHistoryRecord(FileHistoryInfo historyRecord)
    {
        this.historyRecord = historyRecord;
    }

    public FileHistoryInfo getHistoryRecord()
    {
        return historyRecord;
    }

    protected boolean isLandscapeOriented()
    {
        return false;
    }

    public void setViewLayout(LinearLayout viewLayout)
    {
        this.viewLayout = viewLayout;
    }

    public ViewGroup getViewLayout()
    {
        return viewLayout;
    }

    public abstract boolean isLayoutReady();

    public abstract boolean isBookOpenedSuccessfully();

    public abstract void initLayout();

    public boolean hasReflowInfo()
    {
        return false;
    }

    public abstract void clearTextSelector();

    public abstract String getCurSelectedText();

    public abstract boolean isTextSelectionSupported();

    public boolean isFixedType()
    {
        return false;
    }

    public boolean securityLocal()
    {
        return isSecurityLocal;
    }

    public abstract boolean closeSearch();

    public abstract boolean searchNext();

    public abstract boolean searchPrevious();

    public abstract void refreshView();

    public abstract String getFileTitle();

    /**
     * Fixed-layout documents keep their own background, so only reflowable ones take the theme
     * from common settings; the call needs mPageDatas to be set.
     */
    public void switchThemeBackground()
    {
        if (!isFixedType())
        {
            mPageDatas.setViewBackground(SettingsInfo.getInstance().getCommonSettings().getTheme());
        }
    }

    public void switchThemeBackground(int bgColorId)
    {
        if (!isFixedType())
        {
            mPageDatas.setViewBackground(bgColorId);
        }
    }

    public void onZoomOut()
    {
        mPageDatas.onZoomOut();
    }

    public void onZoomIn()
    {
        mPageDatas.onZoomIn();
    }

    public void switchFlow()
    {
    }

    public void showContenBox()
    {
    }

    public boolean createAnnotationsInfo(Bundle bundle)
    {
        return false;
    }

    /**
     * Returns an empty string when the position is null, the catalog has not been built, or no
     * entry starts at or before the position.
     */
    public String getChapterTitle(PositionData position)
    {
        String title = "";

        if (position != null && catalogData != null && catalogInfo != null)
        {
            // The index is corrected at most once per PositionData. The flag is set before
            // correction, so passing the same object again does not apply getCorrectIndex twice.
            if (!position.indexIsFixedIndex)
            {
                position.indexIsFixedIndex = true;
                position.index = getCorrectIndex(position.index);
            }

            CatalogInfo chapterInfo = findChapterTitle(position.index, catalogInfo);
            if (chapterInfo != null)
            {
                title = chapterInfo.getTitle();
            }
        }

        return title;
    }

    protected int getCorrectIndex(int index)
    {
        return index;
    }

    /**
     * Scans from the end and returns the last entry in list order whose start index is at or
     * before the given index. With entries in ascending document order at 0, 10 and 25, index 17
     * yields the entry at 10 and index 30 yields the entry at 25.
     */
    private CatalogInfo findChapterTitle(int index, ArrayList<CatalogInfo> catalogInfo)
    {
        for (int i = catalogInfo.size() - 1; i >= 0; --i)
        {
            final CatalogInfo info = catalogInfo.get(i);
            if (info != null && info.getPosition() != null
                    && info.getPosition().index <= index)
            {
                return info;
            }
        }

        return null;
    }

    /**
     * The index, PositionData and BookmarkRecord overloads all jump by index through the shared
     * page data, which must be set; the BaseData overload does nothing here.
     */
    public void gotoPage(int index)
    {
        mPageDatas.gotoPage(index);
    }

    public void gotoPage(PositionData position)
    {
        mPageDatas.gotoPage(position.index);
    }

    public void gotoPage(BookmarkRecord record)
    {
        mPageDatas.gotoPage(record.getIndex());
    }

    public void gotoPage(BaseData baseData)
    {
    }

    /**
     * Resets the gesture listener's partition flag so that screen regions are recomputed for the
     * new dimensions, then rebuilds the page layout if a document is showing.
     */
    public void onConfigurationChanged(Configuration newConfig)
    {
        if (mGestureListener != null)
        {
            mGestureListener.resetHasPartitionScreen();
        }

        if (null != mPageDatas && null != getPageViewShowing())
        {
            reInitLayout();
        }
    }

    /**
     * Order matters: the old pager views and page-data tasks are torn down before initLayout
     * builds new ones, and search state is reapplied only once the new layout exists.
     */
    protected void reInitLayout()
    {
        destoryAllData();
        initLayout();
        onConfigChangeSearch();
    }

    /**
     * Recycles the pager, removes and hides its child views, then stops page-data tasks and clears
     * the shared mPageDatas.
     */
    @SuppressWarnings("deprecation")
    private void destoryAllData()
    {
        if (mViewPager != null)
        {
            mViewPager.recyleData();
            destoryViews(mViewPager);
        }

        if (null != mPageDatas)
        {
            mPageDatas.stopTasks();
            mPageDatas = null;
        }
    }

    private void destoryViews(ViewGroup viewGroup)
    {
        viewGroup.removeAllViews();
        viewGroup.setVisibility(View.GONE);
    }

    /**
     * 接管Activity的onTouchEvent，对点击等操作进行相应的响应。
     */
    public boolean onTouchEvent(MotionEvent event)
    {
        // When the search panel is open, the touch only closes it and marks searching; false is
        // returned, so the event is not consumed here.
        boolean handled = false;

        if (isSearchShowing())
        {
            setSearching(true);
            showSearch(false);
        }
        else
        {
            // Lifting the finger outside search ends the searching state.
            if (MotionEvent.ACTION_UP == event.getAction())
            {
                setSearching(false);
            }

            // Responders are created lazily on the first touch, after a search-free event arrives.
            createAndInitTouchResponser();
            createZoomTouchResponser();
            // Every event goes to both responders: the multi-point one first, then the zoom one.
            mTouchResponser.onTouchEvent(event);
            mZoomTouchResponser.onTouchEvent(event);
            handled = true;
        }
        return handled;
    }

    /**
     * A new multi-point responder is built whenever the current one is missing or reports it is
     * not ready. The gesture listener and zoom responder are reused once they exist.
     */
    @SuppressWarnings("deprecation")
    private void createAndInitTouchResponser()
    {

        if (mTouchResponser == null || !mTouchResponser.isReady())
        {
            createGestureFacilities();

            // 创建多点触摸响应器，多点响应器存在自动释放策略，因此不能重复使用
            mTouchResponser = new MultiPointTouchResponser(mGestureListener,
                    this);

            if (mZoomTouchResponser == null)
            {
                mZoomTouchResponser = new ZoomTouchResponser();
            }
        }
    }

    /**
     * Covers the case where the touch responder is still ready but the zoom responder was never
     * made.
     */
    @SuppressWarnings("deprecation")
    private void createZoomTouchResponser()
    {
        if (mZoomTouchResponser == null)
        {
            mZoomTouchResponser = new ZoomTouchResponser();
        }
    }

    /**
     * Creates the gesture listener once and wires this handler as its responder; later calls reuse
     * it.
     */
    @SuppressWarnings("deprecation")
    private void createGestureFacilities()
    {
        if (mGestureListener == null)
        {
            mGestureListener = new ReadingViewGestureListener();
            mGestureListener.setGestureResponser(this);
        }
    }

    public boolean videoClose() {
		return false;
	}

    public boolean isVideoTouchEvent(MotionEvent event)
    {
        return false;
    }

    public HashMap<Integer, ArrayList<BaseData>> getReadingData(int maxContentLength)
    {
        return null;
    }

    public void setSearchCallback(SearchCallback searchCallback)
    {
        this.searchCallback = searchCallback;
    }

    public boolean getIsAnnotation()
    {
        return false;
    }

    /**
     * Moving (flipping the page) state definition
     */
    public static enum MovableState
    {
        /** OK */
        E_OK, 
        
        /** Cannot move up. */
        E_CANNOTMOVEUPWARD, 
        
        /** Cannot move down. */
        E_CANNOTMOVEDOWNWARD, 
        
        /** Cannot move left. */
        E_CANNOTMOVELEFTWARD, 
        
        /** Cannot move right. */
        E_CANNOTMOVERIGHTWARD, 
        
        /** Unsupported operation. */
        E_UNSUPPORTEDOPERATION;
    }
}
