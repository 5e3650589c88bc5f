/*
 * Gives the host app a reading view over a document. create asks Scene to build the view inside a
 * parent ViewGroup and wraps it together with the document type; most methods here then forward to
 * that Scene. While the Scene exists, a method either returns the Scene's own result or, where the
 * Scene call returns nothing, returns true just because the call was made. After destroy has
 * released the Scene, the methods return false, null, 0, -1 or an uninitialized open status
 * instead. The document type given at creation is kept and sent along with every settings update.
 */
package com.galvovex.apabikit;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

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
import com.galvovex.apabikit.wrap.Scene;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Unlike ApabiKitDoc, nothing is cached here: each create call makes a separate wrapper around its
 * own Scene.
 */
public class ApabiKitScene {
	/**
	 * 创建阅读视图
	 * 
	 * @param context
	 * @param parentView
	 * @param docType
	 */
	public static ApabiKitScene create(Context context, ViewGroup parentView,
			APABIKIT_DOC_TYPE docType) {
		// No wrapper is made when Scene.create returns null, so callers must check the result
		// before using it.
		Scene scene = Scene.create(context, parentView, docType);
		return scene == null ? null : new ApabiKitScene(scene, docType);
	}

	/**
	 * 释放阅读视图
	 * 
	 * @param scene
	 */
	public static void destroy(ApabiKitScene scene) {
		// Calls the private destroy directly, so the argument must not be null. The wrapper object
		// stays usable afterwards, but every call takes its fallback path.
		scene.destroy();
	}

	private Scene scene;
	/**
	 * Fixed at creation. updateSetting always passes this value, even if open was later called
	 * with a different docType.
	 */
	private APABIKIT_DOC_TYPE docType;

	private ApabiKitScene(Scene scene, APABIKIT_DOC_TYPE docType) {
		this.scene = scene;
		this.docType = docType;
	}

	/**
	 * 根据文件路径，打开一个文件
	 * 
	 * @param filePath
	 * @param analysePath
	 * @param docType
	 */
	public APABIKIT_DOC_OPEN_RETURN open(String filePath, String analysePath,
			APABIKIT_DOC_TYPE docType) {
		// create never wraps a null Scene, so the UNINITIALIZE status only appears after destroy
		// has released it.
		return scene == null ? APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_UNINITIALIZE
				: scene.open(filePath, analysePath, docType);
	}

	/**
	 * 根据文件路径，打开 这是一本加密书
	 * 
	 * @param filePath
	 * @param keyPath
	 * @param docType
	 */
	public APABIKIT_DOC_OPEN_RETURN openSecurity(String filePath,
			String keyPath, APABIKIT_DOC_TYPE docType) {
		return scene == null ? APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_UNINITIALIZE
				: scene.openSecurity(filePath, keyPath, docType);
	}

	/**
	 * 设置选择框的回调
	 * 
	 * @param selectionCallBack
	 */
	public boolean setSelectionCallBack(SelectionCallback selectionCallBack) {
		return scene == null ? false : scene
				.setSelectionCallBack(selectionCallBack);
	}

	public boolean waitReadingDataSaving() {
		return scene == null ? false : scene.waitReadingDataSaving();
	}

	public boolean initAndRefreshView() {
		return scene == null ? false : scene.initAndRefreshView();
	}

	/**
	 * 选择动画切换
	 */
	public boolean switchTurnPageAnimation() {
		// Scene.switchTurnPageAnimation returns nothing, so true only confirms that a Scene was
		// present. The same pattern holds for every method below that calls the Scene and then
		// returns true.
		if (scene == null)
			return false;

		scene.switchTurnPageAnimation();

		return true;
	}

	/**
	 * 用于系统消息捕捉
	 * 
	 * @param newConfig
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		if (scene != null)
			scene.onConfigurationChanged(newConfig);
	}

	/**
	 * 判断当前是流式还是固定
	 * 
	 * @return APABIKIT_DOC_STRATEGY ，当前的文档阅读模式
	 */
	public APABIKIT_DOC_STRATEGY isFixedType() {
		// Returns the Scene's current strategy value, or null rather than a default once the view
		// is released.
		return scene == null ? null : scene.isFixedType();
	}

	/**
	 * 设置历史记录
	 */
	public boolean setHistoryRecord(FileHistoryInfo record) {
		return scene == null ? false : scene.setHistoryRecord(record);
	}

	/**
	 * 获取最近一次历史记录信息
	 */
	public FileHistoryInfo getHistoryRecord() {
		return scene == null ? null : scene.getHistoryRecord();
	}

	/**
	 * 获取角度
	 */
	public int getViewDegree() {
		// Returns 0 after release.
		return scene == null ? 0 : scene.getViewDegree();
	}

	/**
	 * 判断是否已经暂停朗读
	 */
	public boolean isStoped() {
		// A released view reports true, meaning it is treated as stopped.
		return scene == null ? true : scene.isStoped();
	}

	/**
	 * 设置电池电量百分比
	 */
	public boolean onBatChanged(float fTrace) {
		// The battery value is passed through unchanged. False means either the view was released
		// or the Scene itself returned false.
		return scene == null ? false : scene.onBatChanged(fTrace);
	}

	public boolean onTimeChanged() {
		return scene == null ? false : scene.onTimeChanged();
	}

	/**
	 * 刷新当前页
	 */
	public boolean refreshView() {
		return scene == null ? false : scene.refreshView();
	}

	/**
	 * 更新配置信息
	 * 
	 * @param setting
	 */
	public boolean updateSetting(ApabiKitSettings setting) {
		// Sends the creation-time docType with the settings so the Scene can apply them for that
		// document type.
		return scene == null ? false : scene.updateSetting(setting, docType);
	}

	/**
	 * 跳转至文件中的指定位置
	 * 
	 * @param info
	 * @return true/false (true 代表succeed; false-failed)
	 */
	public boolean gotoPage(PositionData info) {
		// This overload returns the Scene's own result. The BaseData and BookmarkRecord overloads
		// further down return true whenever a Scene exists.
		return scene == null ? false : scene.gotoPage(info);
	}

	/**
	 * 翻页
	 */
	public boolean flipScreen(int x, boolean bFlip) {
		return scene == null ? false : scene.flipScreen(x, bFlip);
	}

	/**
	 * 判断当前页是否具有分页信息
	 * 
	 * @return true/false (true 代表succeed; false-failed)
	 */
	public boolean hasReflowInfo() {
		return scene == null ? false : scene.hasReflowInfo();
	}

	/**
	 * 设置分页接口
	 * 
	 * @param updater
	 */
	public boolean setDividePageUIUpdater(DividePageUpdater updater) {
		// The updater is handed to the Scene as given; this wrapper keeps no copy of it.
		return scene == null ? false : scene.setDividePageUIUpdater(updater);
	}

	/**
	 * 获取章节名
	 * 
	 * @param info
	 */
	public String getChapterTitle(PositionData info) {
		return scene == null ? null : scene.getChapterTitle(info);
	}

	/**
	 * true-重新分页 false-继续分页
	 * 
	 * @param resetPg
	 */
	public boolean dividePage(boolean resetPg) {
		return scene == null ? false : scene.dividePage(resetPg);
	}

	/**
	 * 切换模式
	 */
	public boolean switchFlow() {
		return scene == null ? false : scene.switchFlow();
	}

	/**
	 * 扩大
	 */
	public boolean onZoomOut() {
		return scene == null ? false : scene.onZoomOut();
	}

	/**
	 * 缩小
	 */
	public boolean onZoomIn() {
		return scene == null ? false : scene.onZoomIn();
	}

	/**
	 * 显示内容，点击左上角全屏
	 */
	public boolean showContenBox() {
		return scene == null ? false : scene.showContenBox();
	}

	/**
	 * 获取朗读数据
	 * 
	 * @param maxContentLength
	 */
	public HashMap<Integer, ArrayList<BaseData>> getReadingData(int maxContentLength) {
		// maxContentLength goes to the Scene unchanged. The map and its lists come straight from
		// the Scene, or null after release.
		return scene == null ? null : scene.getReadingData(maxContentLength);
	}

	/**
	 * 创建书签基本信息
	 */
	public BookmarkRecord createBookMarkInfo() {
		return scene == null ? null : scene.createBookMarkInfo();
	}

	/**
	 * 获得当前文件的目录信息
	 */
	public CatalogData getCatalog() {
		return scene == null ? null : scene.getCatalog();
	}

	/**
	 * 取消分页
	 */
	public boolean cancleDividePage() {
		// Returns true whenever a Scene exists, whether or not pagination was running.
		if (scene == null)
			return false;

		scene.cancleDividePage();

		return true;
	}

	/**
	 * 选中内容
	 */
	public String getCurSelectedText() {
		return scene == null ? null : scene.getCurSelectedText();
	}

	/**
	 * 设置注释颜色
	 * 
	 * @param color
	 */
	public boolean setColorOfActivatedAnnotation(int color) {
		// The color int is passed to the Scene as given; its meaning is up to the Scene.
		if (scene == null)
			return false;

		scene.setColorOfActivatedAnnotation(color);

		return true;
	}

	/**
	 * 标记选择的注释为横线注释
	 */
	public boolean storeAsDeleteline() {
		// This and the next two store methods each hand the Scene's current selection to a
		// different annotation style. True does not report whether a selection existed.
		if (scene == null)
			return false;

		scene.storeAsDeleteline();

		return true;
	}

	/**
	 * 标记选择的注释为高亮注释
	 */
	public boolean storeAsHighlight() {
		if (scene == null)
			return false;

		scene.storeAsHighlight();

		return true;
	}

	/**
	 * 标记选择的注释为下划注释
	 */
	public boolean storeAsUnderline() {
		if (scene == null)
			return false;

		scene.storeAsUnderline();

		return true;
	}

	/**
	 * 删除当前激活的注释
	 */
	public boolean deleteAnnotation() {
		if (scene == null)
			return false;

		scene.deleteAnnotation();

		return true;
	}

	/**
	 * 全选
	 */
	public boolean selectAll() {
		if (scene == null)
			return false;

		scene.selectAll();

		return true;
	}

	/**
	 * 创建笔记
	 */
	public Note createNote() {
		// Returns whatever Note the Scene builds, or null after release.
		return scene == null ? null : scene.createNote();
	}

	/**
	 * 删除笔记
	 */
	public boolean deleteNote(Note note) {
		// True does not report whether the Scene found the note.
		if (scene == null)
			return false;

		scene.deleteNote(note);

		return true;
	}

	/**
	 * 更新笔记
	 */
	public boolean updateNote(Note note) {
		if (scene == null)
			return false;

		scene.updateNote(note);

		return true;
	}

	/**
	 * 开始生成目录
	 * 
	 * @param cb
	 */
	public boolean startCatalogTask(CatalogCallback cb) {
		// One overload gives the Scene a callback for catalog progress; the other starts the same
		// task without one.
		if (scene == null)
			return false;

		scene.startCatalogTask(cb);

		return true;
	}

	/**
	 * 开始生成目录
	 */
	public boolean startCatalogTask() {
		if (scene == null)
			return false;

		scene.startCatalogTask();

		return true;
	}

	/**
	 * 取消生成目录
	 */
	public boolean cancleCatalogTask() {
		if (scene == null)
			return false;

		scene.cancleCatalogTask();

		return true;
	}

	/**
	 * 删除所有高亮注释
	 */
	public void deleteAllHighlights() {
		// These delete-all methods return nothing, so a call on a released view fails with no
		// signal to the caller.
		if (scene != null)
			scene.deleteAllHighlights();
	}

	/**
	 * 删除所有横线注释
	 */
	public void deleteAllDeletelines() {
		if (scene != null)
			scene.deleteAllDeletelines();
	}

	/**
	 * 删除所有下划注释
	 */
	public void deleteAllUnderlines() {
		if (scene != null)
			scene.deleteAllUnderlines();
	}

	/**
	 * 删除所有笔记注释
	 */
	public void deleteAllNotes() {
		if (scene != null)
			scene.deleteAllNotes();
	}

	/**
	 * 删除指定横线注释
	 * 
	 * @param deleteline
	 */
	public boolean deleteDeleteLine(DeleteLine deleteline) {
		// Unlike the delete-all methods, the single-annotation deletes return the Scene's own
		// result.
		return scene == null ? false : scene.deleteDeleteLine(deleteline);
	}

	/**
	 * 删除指定下划注释
	 * 
	 * @param underLine
	 */
	public boolean deleteUnderLine(UnderLine underLine) {
		return scene == null ? false : scene.deleteUnderLine(underLine);
	}

	/**
	 * 删除指定高亮注释
	 * 
	 * @param highlight
	 */
	public boolean deleteHighlight(Highlight highlight) {
		return scene == null ? false : scene.deleteHighlight(highlight);
	}

	/**
	 * 获取当前文件pages
	 */
	public int getPageCount() {
		// Returns 0 after release, the same fallback ApabiKitDoc.getPageCount uses.
		return scene == null ? 0 : scene.getPageCount();
	}

	/**
	 * 跳转目录
	 * 
	 * @param data
	 */
	public boolean gotoPage(BaseData data) {
		// Whatever the Scene does with the catalog entry, this overload reports true while a Scene
		// exists.
		if (scene == null)
			return false;

		scene.gotoPage(data);

		return true;
	}

	/**
	 * 跳转到书签位置
	 */
	public boolean gotoPage(BookmarkRecord record) {
		if (scene == null)
			return false;

		scene.gotoPage(record);

		return true;
	}

	/**
	 * 获取当前页
	 */
	public int getCurPageNo() {
		// Returns 0 after release.
		return scene == null ? 0 : scene.getCurPageNo();
	}

	/**
	 * 获取当前页码字符串信息
	 */
	public String getCaptionForShowing() {
		return scene == null ? null : scene.getCaptionForShowing();
	}

	/**
	 * 获取阅读百分比
	 */
	public float getPercent() {
		// Returns 0f after release.
		return scene == null ? 0f : scene.getPercent();
	}

	/**
	 * 缩略图菜单
	 * 
	 * @param showed
	 */
	public boolean setVolumeViewMenuShowed(boolean showed) {
		if (scene == null)
			return false;

		scene.setVolumeViewMenuShowed(showed);

		return true;
	}

	/**
	 * 获取当前状态下的注释
	 */
	public int getTypeOfActivatedAnnotation() {
		// Returns -1 after release.
		return scene == null ? -1 : scene.getTypeOfActivatedAnnotation();
	}

	/**
	 * 获取文件名
	 */
	public String getFileTitle() {
		return scene == null ? null : scene.getFileTitle();
	}

	/**
	 * 切换主题
	 */
	public boolean updateTheme() {
		return scene == null ? false : scene.updateTheme();
	}

	/**
	 * 切换主题
	 */
	public boolean switchThemeBackground(int id) {
		return scene == null ? false : scene.switchThemeBackground(id);
	}

	/**
	 * 页面关闭或刷新时，触发
	 */
	public boolean onDestroy() {
		return scene == null ? false : scene.onDestroy();
	}

	/**
	 * 初始化fileinfo,history
	 */
	public boolean initReaderData() {
		return scene == null ? false : scene.initReaderData();
	}

	/**
	 * 退出文件时，保存阅读笔记信息
	 */
	public boolean loadFromFile() {
		// Calls Scene.loadFromFile; true only confirms that a Scene was present.
		if (scene == null)
			return false;

		scene.loadFromFile();

		return true;
	}

	/**
	 * 设置搜索接口
	 * 
	 * @param callback
	 */
	public boolean setSearchCallback(SearchCallback callback) {
		// A null callback is rejected here and never reaches the Scene, so any callback set
		// earlier stays in place.
		return scene == null || callback == null ? false : scene
				.setSearchCallback(callback);
	}

	/**
	 * 开始搜索
	 * 
	 * @param search
	 */
	public boolean startSearchInBook(String search) {
		// A null or empty query returns false without calling the Scene. Any non-empty query
		// returns true, because the Scene's start call gives no result.
		if (scene == null || search == null || search.length() == 0)
			return false;

		scene.startSearchInBook(search);

		return true;
	}

	/**
	 * 上一个搜索内容的位置
	 */
	public boolean searchPrevious() {
		// Previous and next return the Scene's own result, so false can mean either a released
		// view or a Scene-side failure.
		return scene == null ? false : scene.searchPrevious();
	}

	/**
	 * 下一个搜索内容的位置
	 */
	public boolean searchNext() {
		return scene == null ? false : scene.searchNext();
	}

	/**
	 * 关闭搜索
	 */
	public boolean closeSearch() {
		return scene == null ? false : scene.closeSearch();
	}

	/**
	 * 关闭文件
	 */
	public void close() {
		// Keeps the Scene reference, so later calls still forward to it; only destroy drops the
		// reference.
		if (scene != null)
			scene.close();
	}

	/**
	 * 设置阅读视图的代理
	 * 
	 * @param delegate
	 */
	public void setApabiKitDelegate(ApabiKitSceneDelegate delegate) {
		// A null delegate is ignored and nothing is forwarded, so the Scene keeps whatever
		// delegate it already had.
		if (scene == null || delegate == null)
			return;

		scene.setApabiKitDelegate(delegate);
	}

	/**
	 * 获取阅读视图的图片
	 */
	public View getApabiKitView() {
		return null;
	}

	/**
	 * 设定阅读视图的尺寸
	 * 
	 * @param rect
	 */
	public void setApabiKitViewFrame(ApabiKitRect rect) {
	}

	/**
	 * 将阅读视图定位到指定的位置
	 * 
	 * @param info
	 */
	public void gotoPosition(ApabiKitPositionInfo info) {
	}

	/**
	 * 高亮显示指定的位置
	 * 
	 * @param info
	 */
	public void highlightPosition(ApabiKitPositionInfo info) {
	}

	/**
	 * 根据指定的位置信息，计算它的阅读百分比
	 * 
	 * @param info
	 */
	public float getPercent(ApabiKitPositionInfo info) {
		return 0f;
	}

	/**
	 * 根据指定百分比，获取对应的位置信息
	 * 
	 * @param pers
	 * @param pos
	 */
	public void getPosfromPercent(float pers, ApabiKitPositionInfo pos) {
	}

	/**
	 * 将当前视图的扩展数据，放到数组中，给客户保存，用于下一次的恢复
	 */
	public byte[] getExtentionData() {
		return null;
	}

	/**
	 * 记载客户的数据到当前文件中，此数据是上次保留的扩展数据
	 * 
	 * @param data
	 */
	public void saveExtentionData(byte[] data) {
	}

	/**
	 * 是否可以切换排版模式
	 */
	public boolean canSwitchStrategy() {
		return false;
	}

	/**
	 * 切换排版模式
	 */
	public void switchStrategy() {
	}

	/**
	 * 获取排版模式
	 */
	public APABIKIT_DOC_STRATEGY getDocStrategy() {
		return APABIKIT_DOC_STRATEGY.DOC_REFLOW;
	}

	/**
	 * 设置排版模式
	 * 
	 * @param st
	 */
	public void setDocStrategy(APABIKIT_DOC_STRATEGY st) {
	}

	/**
	 * 设置裁切的边界信息
	 * 
	 * @param cropsInfo
	 */
	public void setCropsInfo(ApabiKitCropsInfo cropsInfo) {
	}

	/**
	 * 根据制定的尺寸，获取文件的图片信息
	 * 
	 * @param nPageNum
	 * @param pSize
	 */
	public Bitmap getPageImage(int nPageNum, ApabiKitRect pSize) {
		return null;
	}

	/**
	 * 获取指定的页尺寸大小
	 * 
	 * @param pageNo
	 * @param cropsType
	 */
	public ApabiKitRect getPageRect(int pageNo, APABIKIT_CROPS_TYPE cropsType) {
		return null;
	}

	/**
	 * 搜索
	 * 
	 * @param info
	 */
	public void searchingFor(ApabiKitPositionInfo info) {
	}

	/**
	 * 停止搜索
	 */
	public void stopSearching() {
	}

	/**
	 * 开始生成一级目录
	 */
	public void startGenerateCatalog() {
	}

	/**
	 * 取消生成目录
	 */
	public void cancelGenerateCatalog() {
	}

	/**
	 * 根据分页信息，获取对应的位置信息
	 * 
	 * @param pageInfo
	 * @param pos
	 */
	public void getPosfromPagesInfo(ApabiKitPageInfo pageInfo,
			ApabiKitPositionInfo pos) {
	}

	/**
	 * 开始分页
	 */
	public void startProcessPagesBreak() {
	}

	/**
	 * 取消分页
	 */
	public void cancleProcessPagesBreak() {
	}

	/**
	 * 获取指定的页的注释信息
	 * 
	 * @param pageNo
	 * @param info
	 */
	public void getAnnotationfromPage(int pageNo, ApabiKitAnnotationInfo info) {
	}

	/**
	 * 获取书签
	 * 
	 * @param info
	 */
	public void getBookMarks(ApabiKitAnnotationInfo info) {
	}

	/**
	 * 修改书签名称
	 * 
	 * @param newTitle
	 * @param index
	 */
	public void editingBookMarkOldTitle(String newTitle, int index) {
	}

	/**
	 * 删除书签
	 * 
	 * @param index
	 */
	public void deleteBookMark(int index) {
	}

	/**
	 * 设置注释的使能状态
	 * 
	 * @param enabled
	 */
	public void setAnnotationEnabled(boolean enabled) {
	}

	/**
	 * 设置选择使能状态
	 * 
	 * @param enabled
	 */
	public void setSelectionEnabled(boolean enabled) {
	}

	/**
	 * 设置复制使能状态
	 * 
	 * @param enabled
	 */
	public void setCopyEnabled(boolean enabled) {
	}

	/**
	 * 设置分享使能状态
	 * 
	 * @param enabled
	 */
	public void setSharedEnabled(boolean enabled) {
	}

	/**
	 * 设置搜索使能状态
	 * 
	 * @param enabled
	 */
	public void setSearchingEnabled(boolean enabled) {
	}

	/**
	 * 设置双击缩放使能状态
	 * 
	 * @param enabled
	 */
	public void setDoubleTapZoomInEnabled(boolean enabled) {
	}

	/**
	 * 获取当前页的位置信息，和当前的百分比
	 * 
	 * @param pos
	 */
	public void getCurrentPosition(ApabiKitPositionInfo pos) {
	}

	/**
	 * 更新视图
	 */
	public void updateView() {
	}

	/**
	 * 更新视图，但不进行绘制
	 */
	public void updateViewWithoutDrawing() {
	}

	/**
	 * 拷贝文本
	 */
	public void copyTextMenuItem() {
	}

	/**
	 * 全选文本
	 */
	public void selectAllTextItem() {
	}

	/**
	 * 笔记
	 */
	public void noteMenuItem() {
	}

	/**
	 * 主界面
	 */
	public void backMainMenuItem() {
	}

	/**
	 * 高亮
	 */
	public void highlightMenuItem() {
	}

	/**
	 * 横线
	 */
	public void crosslineMenuItem() {
	}

	/**
	 * 下划线
	 */
	public void underlineMenuItem() {
	}

	/**
	 * 用于选择text-arae
	 */
	public void annMenuItem() {
	}

	/**
	 * 获得当前选中的文字
	 */
	public String getSelectText() {
		return null;
	}

	/**
	 * 获取注释的图片视图
	 */
	public View getAnnotationsView() {
		return null;
	}

	/**
	 * 添加书签
	 */
	public void addBookMark() {
	}

	/**
	 * 视频关闭
	 */
	public boolean videoClose() {
		// Returns the Scene's result, or false after release.
		return scene == null ? false : scene.videoClose();
	}

	/**
	 * 释放阅读视图
	 * 
	 */
	private void destroy() {
		// Nulling the reference makes a second destroy do nothing and sends every later call to
		// its fallback value.
		if (scene != null) {
			scene.destroy();
			scene = null;
		}
	}

	/**
	 * 判断阅读视图或菜单是否显示
	 * 
	 * @return true-显示
	 * 
	 * @return false-消失
	 * 
	 */
	public boolean getIsAnnotation() {
		// Returns false after release, the same value as when nothing is shown.
		return scene == null ? false : scene.getIsAnnotation();
	}

	/**
	 * Returns quietly after release; there is no status for the caller to check.
	 */
	public void clearTextSelector() {
		if (scene == null) {
			return;
		}
		scene.clearTextSelector();
	}
}
