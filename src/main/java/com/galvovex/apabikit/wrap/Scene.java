/*
 * Scene is the public reading surface for one document: it owns a single ReadingViewHandler picked
 * by document type (CEBX, PDF, TXT or EPUB) and forwards most calls to it. create needs an
 * initialised Kit, builds the handler, feeds it the Kit's directories and device id, and then
 * attaches it to the host ViewGroup. A caller then opens a file with open or openSecurity, drives
 * reading, search, annotation and catalog work through the forwarding methods, and ends with
 * destroy. Once destroy has cleared the handler, the guarded methods return false, null, 0 or -1
 * rather than throwing. A few operations skip the handler and act on process-wide singletons:
 * annotation deletes go to DataAccessor, settings to SettingsInfo, and battery and stop state to
 * static fields of PageDatasDeal.
 */
package com.galvovex.apabikit.wrap;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.galvovex.apabikit.ApabiKitSceneDelegate;
import com.galvovex.apabikit.ApabiKitSettings;
import com.galvovex.apabikit.def.APABIKIT_CROPS_TYPE;
import com.galvovex.apabikit.def.APABIKIT_DOC_OPEN_RETURN;
import com.galvovex.apabikit.def.APABIKIT_DOC_STRATEGY;
import com.galvovex.apabikit.def.APABIKIT_DOC_TYPE;
import com.galvovex.apabikit.def.ApabiKitAnnotationInfo;
import com.galvovex.apabikit.def.ApabiKitCropsInfo;
import com.galvovex.apabikit.def.ApabiKitPageInfo;
import com.galvovex.apabikit.def.ApabiKitPositionInfo;
import com.galvovex.apabikit.def.ApabiKitRect;
import com.galvovex.apabikit.def.BaseData;
import com.galvovex.apabikit.def.CatalogCallback;
import com.galvovex.apabikit.def.CatalogData;
import com.galvovex.apabikit.def.DeleteLine;
import com.galvovex.apabikit.def.DividePageUpdater;
import com.galvovex.apabikit.def.FileHistoryInfo;
import com.galvovex.apabikit.def.Highlight;
import com.galvovex.apabikit.def.Note;
import com.galvovex.apabikit.def.PositionData;
import com.galvovex.apabikit.def.SearchCallback;
import com.galvovex.apabikit.def.SelectionCallback;
import com.galvovex.apabikit.def.UnderLine;
import com.galvovex.apabikit.domain.BookmarkRecord;
import com.galvovex.apabikit.domain.doc.cebx.DataAccessor;
import com.galvovex.apabikit.domain.settings.SettingsInfo;
import com.galvovex.apabikit.view.ReadingViewHandler;
import com.galvovex.apabikit.view.cebx.CEBXReadingViewHandler;
import com.galvovex.apabikit.view.epub.EPUBReadingViewHandler;
import com.galvovex.apabikit.view.pdf.PDFReadingViewHandler;
import com.galvovex.apabikit.view.render.PageDatasDeal;
import com.galvovex.apabikit.view.txt.TXTReadingViewHandler;

import java.util.ArrayList;
import java.util.HashMap;

public class Scene {
    /**
     * Set once from create and never null until destroy() clears it; the private constructor means
     * every live Scene starts with a non-null handler, so the null checks below only trigger after
     * destroy().
     */
    private ReadingViewHandler readingHandler;

    /**
     * Returns null instead of a Scene when the Kit singleton is not initialised, when context or
     * group is null, or when the type has no handler. A null doc type is not filtered and makes
     * the enum switch throw NullPointerException.
     */
    public static Scene create(Context context, ViewGroup group, APABIKIT_DOC_TYPE apabikit_doc_type) {
        ReadingViewHandler readingViewHandler;
        if (!Kit.getInstance().isInitialize() || context == null || group == null) {
            return null;
        }
        switch (apabikit_doc_type) {
            case APABIKIT_DOC_TYPE_CEBX:
                readingViewHandler = new CEBXReadingViewHandler();
                break;
            case APABIKIT_DOC_TYPE_PDF:
                readingViewHandler = new PDFReadingViewHandler();
                break;
            case APABIKIT_DOC_TYPE_TXT:
                readingViewHandler = new TXTReadingViewHandler();
                break;
            case APABIKIT_DOC_TYPE_EPUB:
                readingViewHandler = new EPUBReadingViewHandler();
                break;
            default:
                return null;
        }
        // Directories, reader context, DRD path and device id are all set before initialize(group)
        // runs, so the handler has its paths and context when it is bound to the view group.
        readingViewHandler.init(Kit.getInstance().getAppRootDir(), Kit.getInstance().getWorkingDir(), Kit.getInstance().getDrmWorkingDir());
        readingViewHandler.setReaderContext(context);
        readingViewHandler.initDrdPath(Kit.getInstance().getDrdInfoDir());
        readingViewHandler.initDeviceId(Kit.getInstance().getDeviceId());
        readingViewHandler.initialize(group);
        return new Scene(readingViewHandler);
    }

    /**
     * Private, so create is the only way in; it passes a fully configured handler.
     */
    private Scene(ReadingViewHandler readingHandler) {
        this.readingHandler = readingHandler;
    }

    /**
     * Acts on the scene passed in, not on this one; with a null argument it throws
     * NullPointerException.
     */
    public void destroy(Scene scene) {
        scene.destroy();
    }

    /**
     * Result order: SUCCESSFUL when openDoc succeeds; otherwise SECURITY if securityLocal reports
     * true; otherwise FAILED. UNINITIALIZE is returned only after destroy(). The file and voucher
     * paths are stored on the handler before openDoc reads them.
     */
    public APABIKIT_DOC_OPEN_RETURN open(String filePath, String voucherFilePath, APABIKIT_DOC_TYPE apabikit_doc_type) {
        if (this.readingHandler == null) {
            return APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_UNINITIALIZE;
        }
        this.readingHandler.setFilePath(filePath);
        this.readingHandler.initVoucherFilePath(voucherFilePath);
        if (this.readingHandler.openDoc()) {
            return APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_SUCCESSFUL;
        }
        if (this.readingHandler.securityLocal()) {
            return APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_SECURITY;
        }
        return APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_FAILED;
    }

    /**
     * Opens with a caller-supplied security code and no voucher path; it can return only
     * SUCCESSFUL, FAILED or UNINITIALIZE, never SECURITY.
     */
    public APABIKIT_DOC_OPEN_RETURN openSecurity(String filePath, String securityCode, APABIKIT_DOC_TYPE apabikit_doc_type) {
        if (this.readingHandler == null) {
            return APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_UNINITIALIZE;
        }
        this.readingHandler.setFilePath(filePath);
        if (this.readingHandler.openSecurityDoc(securityCode)) {
            return APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_SUCCESSFUL;
        }
        return APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_FAILED;
    }

    public boolean setSelectionCallBack(SelectionCallback selectionCallBack) {
        if (this.readingHandler == null) {
            return false;
        }
        this.readingHandler.setSelectionCallBack(selectionCallBack);
        return true;
    }

    /**
     * Passes on the handler's own result, so false can mean the scene is destroyed or that the
     * handler reported false.
     */
    public boolean waitReadingDataSaving() {
        if (this.readingHandler == null) {
            return false;
        }
        return this.readingHandler.waitReadingDataSaving();
    }

    /**
     * Returns true whenever a handler exists; initLayout gives no result back.
     */
    public boolean initAndRefreshView() {
        if (this.readingHandler == null) {
            return false;
        }
        this.readingHandler.initLayout();
        return true;
    }

    public boolean switchTurnPageAnimation() {
        if (this.readingHandler == null) {
            return false;
        }
        this.readingHandler.switchTurnPageAnimation();
        return true;
    }

    public void onConfigurationChanged(Configuration configuration) {
        if (this.readingHandler != null) {
            this.readingHandler.onConfigurationChanged(configuration);
        }
    }

    /**
     * Maps the handler's boolean to DOC_FIXED or DOC_REFLOW; a destroyed scene yields null, so
     * callers must check before comparing.
     */
    public APABIKIT_DOC_STRATEGY isFixedType() {
        if (this.readingHandler == null) {
            return null;
        }
        if (this.readingHandler.isFixedType()) {
            return APABIKIT_DOC_STRATEGY.DOC_FIXED;
        }
        return APABIKIT_DOC_STRATEGY.DOC_REFLOW;
    }

    /**
     * A null record is rejected here with false and never reaches the handler.
     */
    public boolean setHistoryRecord(FileHistoryInfo fileHistoryInfo) {
        if (this.readingHandler == null || fileHistoryInfo == null) {
            return false;
        }
        this.readingHandler.setHistoryRecord(fileHistoryInfo);
        return true;
    }

    public FileHistoryInfo getHistoryRecord() {
        if (this.readingHandler == null) {
            return null;
        }
        // saveHistory(true) runs before the read, so the record returned comes after that save
        // rather than before it.
        this.readingHandler.saveHistory(true);
        return this.readingHandler.getHistoryRecord();
    }

    /**
     * A destroyed scene counts as stopped; otherwise the answer is the static
     * PageDatasDeal.isStoped flag, which is shared by every scene rather than held per instance.
     */
    public boolean isStoped() {
        if (this.readingHandler == null) {
            return true;
        }
        ReadingViewHandler.getPageDatas();
        return PageDatasDeal.isStoped;
    }

    public boolean onBatChanged(float percent) {
        ReadingViewHandler.getPageDatas();
        // The percent is written to the static field before any check, so it is stored even when
        // the method then returns false for a destroyed scene or missing page data.
        PageDatasDeal.batPercent = percent;
        if (this.readingHandler == null || ReadingViewHandler.getPageDatas() == null) {
            return false;
        }
        ReadingViewHandler.getPageDatas().onBatChanged(percent);
        return true;
    }

    /**
     * Both the handler and the static page-data object must exist; each check guards a different
     * failure.
     */
    public boolean onTimeChanged() {
        if (this.readingHandler == null || ReadingViewHandler.getPageDatas() == null) {
            return false;
        }
        ReadingViewHandler.getPageDatas().onTimeChanged();
        return true;
    }

    public boolean refreshView() {
        if (this.readingHandler == null) {
            return false;
        }
        this.readingHandler.refreshView();
        return true;
    }

    /**
     * The new settings go into the process-wide SettingsInfo first, then the handler is told to
     * update; a caller reading SettingsInfo afterwards sees the new values regardless of the
     * handler.
     */
    public boolean updateSetting(ApabiKitSettings apabiKitSettings, APABIKIT_DOC_TYPE apabikit_doc_type) {
        if (this.readingHandler == null) {
            return false;
        }
        SettingsInfo.getInstance().updateSettingInfo(apabiKitSettings, apabikit_doc_type);
        this.readingHandler.updateSetting();
        return true;
    }

    /**
     * Three gotoPage overloads take a PositionData, a BookmarkRecord or a BaseData; the first two
     * reject a null target, while the BaseData one forwards whatever it gets.
     */
    public boolean gotoPage(PositionData positionData) {
        if (this.readingHandler == null || positionData == null) {
            return false;
        }
        this.readingHandler.gotoPage(positionData);
        return true;
    }

    public boolean gotoPage(BookmarkRecord bookmarkRecord) {
        if (this.readingHandler == null || bookmarkRecord == null) {
            return false;
        }
        this.readingHandler.gotoPage(bookmarkRecord);
        return true;
    }

    /**
     * direction and prevPageIfSideReached go to the handler unchanged; this layer checks no range
     * on them.
     */
    public boolean flipScreen(int direction, boolean prevPageIfSideReached) {
        if (this.readingHandler == null) {
            return false;
        }
        this.readingHandler.flipScreen(direction, prevPageIfSideReached);
        return true;
    }

    public boolean hasReflowInfo() {
        if (this.readingHandler == null) {
            return false;
        }
        return this.readingHandler.hasReflowInfo();
    }

    public boolean getIsAnnotation() {
        if (this.readingHandler == null) {
            return false;
        }
        return this.readingHandler.getIsAnnotation();
    }

    public boolean videoClose() {
        if (this.readingHandler == null) {
            return false;
        }
        return this.readingHandler.videoClose();
    }

    public boolean setDividePageUIUpdater(DividePageUpdater dividePageUpdater) {
        if (this.readingHandler == null) {
            return false;
        }
        this.readingHandler.setDividePageUIUpdater(dividePageUpdater);
        return true;
    }

    /**
     * Returns null both after destroy() and for a null position, so a null result alone does not
     * tell which case occurred.
     */
    public String getChapterTitle(PositionData chapterPostionData) {
        if (this.readingHandler == null || chapterPostionData == null) {
            return null;
        }
        return this.readingHandler.getChapterTitle(chapterPostionData);
    }

    /**
     * isRedo is forwarded as given; page division runs inside the handler, and cancleDividePage
     * stops it through the same handler.
     */
    public boolean dividePage(boolean isRedo) {
        if (this.readingHandler == null) {
            return false;
        }
        this.readingHandler.dividePage(isRedo);
        return true;
    }

    public boolean switchFlow() {
        if (this.readingHandler == null) {
            return false;
        }
        this.readingHandler.switchFlow();
        return true;
    }

    public boolean onZoomOut() {
        if (this.readingHandler == null) {
            return false;
        }
        this.readingHandler.onZoomOut();
        return true;
    }

    public void close() {
    }

    public boolean onZoomIn() {
        if (this.readingHandler == null) {
            return false;
        }
        this.readingHandler.onZoomIn();
        return true;
    }

    public boolean showContenBox() {
        if (this.readingHandler == null) {
            return false;
        }
        this.readingHandler.showContenBox();
        return true;
    }

    /**
     * Hands back the handler's map keyed by Integer, each entry a list of BaseData, capped by
     * maxAmount as the handler interprets it; null after destroy().
     */
    public HashMap<Integer, ArrayList<BaseData>> getReadingData(int maxAmount) {
        if (this.readingHandler == null) {
            return null;
        }
        return this.readingHandler.getReadingData(maxAmount);
    }

    public BookmarkRecord createBookMarkInfo() {
        if (this.readingHandler == null) {
            return null;
        }
        return this.readingHandler.createBookMarkInfo();
    }

    public CatalogData getCatalog() {
        if (this.readingHandler == null) {
            return null;
        }
        return this.readingHandler.getCatalog();
    }

    public boolean cancleDividePage() {
        if (this.readingHandler == null) {
            return false;
        }
        this.readingHandler.cancleDividePage();
        return true;
    }

    public void setApabiKitDelegate(ApabiKitSceneDelegate mDelegate) {
    }

    public View getApabiKitView() {
        return null;
    }

    public void setApabiKitViewFrame(ApabiKitRect rc) {
    }

    public void gotoPosition(ApabiKitPositionInfo pos) {
    }

    public void highlightPosition(ApabiKitPositionInfo pos) {
    }

    public float getPercent(ApabiKitPositionInfo pos) {
        return 0.0f;
    }

    public void getPosfromPercent(float percent, ApabiKitPositionInfo pos) {
    }

    public void getCurrentPosition(ApabiKitPositionInfo currentPosition) {
    }

    public byte[] getExtentionData() {
        return null;
    }

    public void saveExtentionData(byte[] extData) {
    }

    public void updateView() {
    }

    public void updateViewWithoutDrawing() {
    }

    public void setAnnotationEnabled(boolean enabled) {  //是否显示手绘、添加批注
    }

    public void setSelectionEnabled(boolean enabled) {
    }

    public void setCopyEnabled(boolean enabled) {  //复制
    }

    public void setSharedEnabled(boolean enabled) {  //分享
    }

    public void setSearchingEnabled(boolean enabled) {  //搜索
    }

    public void setDoubleTapZoomInEnabled(boolean enabled) {
    }

    public void copyTextMenuItem() {
    }

    public void selectAllTextItem() {
    }

    public void noteMenuItem() {
    }

    public void backMainMenuItem() {
    }

    public void highlightMenuItem() {
    }

    public void crosslineMenuItem() {
    }

    public void underlineMenuItem() {
    }

    public void annMenuItem() {
    }

    public boolean canSwitchStrategy() {
        return false;
    }

    public void switchStrategy() {
    }

    public APABIKIT_DOC_STRATEGY getDocStrategy() {
        return APABIKIT_DOC_STRATEGY.DOC_REFLOW;
    }

    public void setDocStrategy(APABIKIT_DOC_STRATEGY docStrategy) {
    }

    public void setCropsInfo(ApabiKitCropsInfo cropsInfo) {
    }

    public Bitmap getPageImage(int iPage, ApabiKitRect rc) {
        return null;
    }

    public ApabiKitRect getPageRect(int iPage, APABIKIT_CROPS_TYPE cropsType) {
        return null;
    }

    public void searchingFor(ApabiKitPositionInfo posInfo) {
    }

    public void stopSearching() {
    }


    public String getSelectText() {
        return null;
    }

    public void startGenerateCatalog() {
    }

    public void cancelGenerateCatalog() {
    }

    public void getPosfromPagesInfo(ApabiKitPageInfo pagesInfo, ApabiKitPositionInfo pos) {
    }

    public void startProcessPagesBreak() {
    }

    public void cancleProcessPagesBreak() {
    }

    public View getAnnotationsView() {
        return null;
    }

    public void getAnnotationfromPage(int iPage, ApabiKitAnnotationInfo annInfo) {
    }

    public void getBookMarks(ApabiKitAnnotationInfo annInfo) {
    }

    public void editingBookMarkOldTitle(String title, int position) {
    }

    public void deleteBookMark(int position) {
    }

    public void addBookMark() {
    }


    /**
     * Reads the screen light state from the common settings in SettingsInfo; it never touches the
     * handler, so it works after destroy().
     */
    public int getViewDegree() {
        return SettingsInfo.getInstance().getCommonSettings().getScreenLightState();
    }

    public String getCurSelectedText() {
        if (this.readingHandler == null) {
            return null;
        }
        return this.readingHandler.getCurSelectedText();
    }

    public boolean setColorOfActivatedAnnotation(int color) {
        if (this.readingHandler == null) {
            return false;
        }
        this.readingHandler.setColorOfActivatedAnnotation(color);
        return true;
    }

    public boolean storeAsDeleteline() {
        if (this.readingHandler == null) {
            return false;
        }
        this.readingHandler.storeAsDeleteline();
        return true;
    }

    public boolean storeAsHighlight() {
        if (this.readingHandler == null) {
            return false;
        }
        this.readingHandler.storeAsHighlight();
        return true;
    }

    public boolean storeAsUnderline() {
        if (this.readingHandler == null) {
            return false;
        }
        this.readingHandler.storeAsUnderline();
        return true;
    }

    public boolean deleteAnnotation() {
        if (this.readingHandler == null) {
            return false;
        }
        this.readingHandler.deleteAnnotation();
        return true;
    }

    public boolean selectAll() {
        if (this.readingHandler == null) {
            return false;
        }
        this.readingHandler.selectAll();
        return true;
    }

    /**
     * Returns the handler's new Note, or null after destroy(); updateNote and deleteNote take such
     * notes back.
     */
    public Note createNote() {
        if (this.readingHandler == null) {
            return null;
        }
        return this.readingHandler.createNote();
    }

    /**
     * A null note is refused with false before it reaches the handler.
     */
    public boolean deleteNote(Note note) {
        if (this.readingHandler == null || note == null) {
            return false;
        }
        this.readingHandler.deleteNote(note);
        return true;
    }

    public boolean updateNote(Note note) {
        if (this.readingHandler == null) {
            return false;
        }
        this.readingHandler.updateNote(note);
        return true;
    }

    /**
     * The callback overload rejects a null callback; the overload after it starts the task with no
     * callback, and cancleCatalogTask stops either one.
     */
    public boolean startCatalogTask(CatalogCallback catalogCallback) {
        if (this.readingHandler == null || catalogCallback == null) {
            return false;
        }
        this.readingHandler.startCatalogTask(catalogCallback);
        return true;
    }

    public boolean startCatalogTask() {
        if (this.readingHandler == null) {
            return false;
        }
        this.readingHandler.startCatalogTask();
        return true;
    }

    public boolean cancleCatalogTask() {
        if (this.readingHandler == null) {
            return false;
        }
        this.readingHandler.cancleCatalogTask();
        return true;
    }

    /**
     * The four bulk deletes go straight to the DataAccessor singleton with no handler check, so
     * they still run after destroy().
     */
    public void deleteAllHighlights() {
        DataAccessor.getInstance().deleteAllHighlights();
    }

    public void deleteAllDeletelines() {
        DataAccessor.getInstance().deleteAllDeletelines();
    }

    public void deleteAllUnderlines() {
        DataAccessor.getInstance().clearAllUnderlines();
    }

    public void deleteAllNotes() {
        DataAccessor.getInstance().deleteAllNotes();
    }

    /**
     * The three single deletes return DataAccessor's own result rather than a fixed true.
     */
    public boolean deleteDeleteLine(DeleteLine deleteLine) {
        return DataAccessor.getInstance().delete(deleteLine);
    }

    public boolean deleteUnderLine(UnderLine underLine) {
        return DataAccessor.getInstance().delete(underLine);
    }

    public boolean deleteHighlight(Highlight highlight) {
        return DataAccessor.getInstance().delete(highlight);
    }

    public boolean gotoPage(BaseData baseData) {
        if (this.readingHandler == null) {
            return false;
        }
        this.readingHandler.gotoPage(baseData);
        return true;
    }

    public float getPercent() {
        if (this.readingHandler == null) {
            return 0.0f;
        }
        return this.readingHandler.getPercent();
    }

    /**
     * The handler's count is cast to int; a destroyed scene reports 0 pages.
     */
    public int getPageCount() {
        if (this.readingHandler == null) {
            return 0;
        }
        return (int) this.readingHandler.getPageCount();
    }

    /**
     * 0 after destroy(), the same value the handler could report for a real page, so check the
     * scene first.
     */
    public int getCurPageNo() {
        if (this.readingHandler == null) {
            return 0;
        }
        return this.readingHandler.getCurPageNo();
    }


    public String getCaptionForShowing() {
        if (this.readingHandler == null) {
            return null;
        }
        return this.readingHandler.getCaptionForShowing();
    }

    /**
     * The flag goes to the static page-data object, not to this scene's handler.
     */
    public boolean setVolumeViewMenuShowed(boolean quiet) {
        if (this.readingHandler == null) {
            return false;
        }
        ReadingViewHandler.getPageDatas().setVolumeViewMenuShowed(quiet);
        return true;
    }

    /**
     * -1 means the scene is destroyed; other values come from the handler.
     */
    public int getTypeOfActivatedAnnotation() {
        if (this.readingHandler == null) {
            return -1;
        }
        return this.readingHandler.getTypeOfActivatedAnnotation();
    }

    public String getFileTitle() {
        if (this.readingHandler == null) {
            return null;
        }
        return this.readingHandler.getFileTitle();
    }

    public boolean updateTheme() {
        if (this.readingHandler == null) {
            return false;
        }
        this.readingHandler.updateTheme();
        return true;
    }

    public boolean switchThemeBackground(int background) {
        if (this.readingHandler == null) {
            return false;
        }
        this.readingHandler.switchThemeBackground(background);
        return true;
    }

    /**
     * Calls the handler's onDestroy but keeps the reference, so later calls still forward to it;
     * destroy() below also clears the field.
     */
    public boolean onDestroy() {
        if (this.readingHandler == null) {
            return false;
        }
        this.readingHandler.onDestroy();
        return true;
    }

    /**
     * Passes on the handler's boolean, unlike loadFromFile below, which reports true whenever a
     * handler exists.
     */
    public boolean initReaderData() {
        if (this.readingHandler == null) {
            return false;
        }
        return this.readingHandler.initReaderData();
    }

    public boolean loadFromFile() {
        if (this.readingHandler == null) {
            return false;
        }
        this.readingHandler.loadFromFile();
        return true;
    }

    public boolean setSearchCallback(SearchCallback searchCallback) {
        if (this.readingHandler == null || searchCallback == null) {
            return false;
        }
        this.readingHandler.setSearchCallback(searchCallback);
        return true;
    }

    /**
     * A null or empty key returns false without starting a search; results reach the
     * SearchCallback set through setSearchCallback.
     */
    public boolean startSearchInBook(String key) {
        if (this.readingHandler == null || key == null || key.length() == 0) {
            return false;
        }
        this.readingHandler.startSearchInBook(key);
        return true;
    }

    public boolean searchPrevious() {
        if (this.readingHandler == null) {
            return false;
        }
        this.readingHandler.searchPrevious();
        return true;
    }

    public boolean searchNext() {
        if (this.readingHandler == null) {
            return false;
        }
        this.readingHandler.searchNext();
        return true;
    }

    /**
     * Returns the handler's result; searchPrevious and searchNext above always report true while a
     * handler exists.
     */
    public boolean closeSearch() {
        if (this.readingHandler == null) {
            return false;
        }
        return this.readingHandler.closeSearch();
    }

    /**
     * Clearing the field after onDestroy makes a repeated call do nothing and turns every guarded
     * method into its fallback value.
     */
    public void destroy() {
        if (this.readingHandler != null) {
            this.readingHandler.onDestroy();
            this.readingHandler = null;
        }
    }

    /**
     * Does nothing after destroy(); there is no return value, so callers cannot tell whether a
     * selection was cleared.
     */
    public void clearTextSelector() {
        if (this.readingHandler != null) {
            this.readingHandler.clearTextSelector();
        }
    }

}
