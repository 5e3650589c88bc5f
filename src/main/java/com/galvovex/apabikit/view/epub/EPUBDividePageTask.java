/*
 * Paginates an EPUB book chapter by chapter in a background task and saves the running page totals
 * to a record file. The constructor captures page size, scale and dpi. initDirs and setPwd supply
 * the directories and password that doInBackground reads. doInBackground chooses a record file by
 * orientation, starts the EPUB library, opens the book and applies layout, paragraph and font
 * settings before paginating. It writes pageInfo only when every step succeeds. onPostExecute
 * hands pageInfo and totoalCount to the updaters unless the task was stopped, and it closes the
 * document that the background step opened.
 */
package com.galvovex.apabikit.view.epub;

import android.util.Log;

import com.galvovex.apabikit.domain.DividePageRecord;
import com.galvovex.apabikit.domain.settings.SettingsInfo;
import com.galvovex.apabikit.util.FileUtil;
import com.galvovex.apabikit.util.LengthConverter;
import com.galvovex.apabikit.view.DividePageTask;
import com.galvovex.cebxkit.CEBXFileWrapper;
import com.galvovex.commondef.CommonBox;
import com.galvovex.commondef.CommonMargin;
import com.galvovex.epubkit.EPUBAPIWrapper;
import com.galvovex.epubkit.EPUBChapterWrapper;
import com.galvovex.epubkit.EPUBDocWrapper;
import com.galvovex.epubkit.EbFontCharsets;
import com.galvovex.epubkit.EbLayoutParam;
import com.galvovex.epubkit.EbParagraphStyle;

import java.io.File;
import java.util.ArrayList;

public class EPUBDividePageTask extends DividePageTask {
	/*
	 * 操作EPUB的初始化类
	 */
	private EPUBAPIWrapper mInitializer = null;
	
	/*
	 * 初始化时的操作句柄
	 */
	private EPUBDocWrapper doc = null;
	
	/**
	 * Serves both as the layout dpi and as the factor for converting pixel sizes and margins to
	 * millimetres.
	 */
	private int dpi = 0;

	private String resDir = "";
	private String workDir = "";
	private String bookDir = "";
	/**
	 * When pwd stays null, the book is opened without a password.
	 */
	private String pwd = null;
	private String drdPath = "";
	private float scale;
	private float indentType;
	private float paraSpacing;
	private float lineSpacing;
	private int align;
	private String drmWorkingDir;//drm工作目录
	/**
	 * 
	 * @param pageWidth 显示页面的宽
	 * @param pageHeight 显示页面的高
	 * @param scale 页面缩放比例
	 * @param dpi 像素密度
	 * @param drdPath 分页记录目录
	 * @param drmWorkingDir drm工作目录
	 */
	public EPUBDividePageTask(int pageWidth,int pageHeight,float scale ,int dpi,String drdPath, String drmWorkingDir){
		this.pageHeight = pageHeight;
		this.pageWidth = pageWidth;
		this.scale = scale;
		this.dpi = dpi;
		
		// These settings are read once, at construction.
		this.indentType = SettingsInfo.getInstance().getEPUBSettings().getIndent();
		
		this.paraSpacing = SettingsInfo.getInstance().getEPUBSettings().getParagraphSpace();
		this.lineSpacing = SettingsInfo.getInstance().getEPUBSettings().getLineSpace();
		this.align = SettingsInfo.getInstance().getEPUBSettings().getAlign();
		
		this.drdPath = drdPath;
		this.drmWorkingDir = drmWorkingDir;
	}

	@Override
	public void initDirs(String resourceDir,String workDirPath,String bookPath){
		this.resDir = resourceDir;
		this.workDir = workDirPath;
		this.bookDir = bookPath;
	}
	

	@Override
	protected Integer doInBackground(Void... params) {
		createDrdDir();
		// drdPath is joined to the file name without a separator, so it needs its trailing
		// separator for the record to land inside that directory.
		String tempath = drdPath + FileUtil.getFileNameByPath(bookDir);
		String rdPath;
		String delPath;
		// Portrait chooses ".vrd" and landscape ".hrd". For example, height 1280 and width 720
		// writes ".vrd" and treats ".hrd" as the other orientation.
		if(pageHeight > pageWidth){
			rdPath = tempath + ".vrd";
			delPath = tempath + ".hrd";
		}
		else{
			rdPath = tempath + ".hrd";
			delPath = tempath + ".vrd";
		}
		// When reDivide is set, the records for both orientations are deleted, but only the
		// current orientation's file is written again.
		if(reDivide){
			File rdFile = new File(rdPath);
			 File delFile = new File(delPath);
			 if(delFile.exists()){
				 delFile.delete();
			 }
			 if(rdFile.exists()){
				 rdFile.delete();
			 }
		}
		// Returning -1 skips writing the record. onPostExecute still runs and closes any open
		// document.
		if(!init()){
			return -1;
		}
		// The stop check comes before opening the book, the costly step.
		if(isStoped()){
			return -1;
		}
		boolean dp = dividePage();
		if(!dp){
			return -1;
		}
		// This is reached only when init and dividePage both succeed, so a stopped or failed run
		// leaves no new record.
		DividePageRecord.writeBinaryStream(pageInfo, rdPath);
		return 0;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// While stopped, the updaters are skipped, but the document is still closed below.
		if(!isStoped()){
			pageInfoUpdater.updatePageInfo(pageInfo);
			updater.updatePageNums(totoalCount);
		}
		// doc is opened on the background thread and released here, including after dividePage
		// returns false with the book already open.
		if (doc !=null){
			mInitializer.CloseDoc(doc);
			doc = null;
		}
		
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// values[0] is the 1-based chapter just finished and values[1] is the chapter count,
		// matching publishProgress(i, chapterCount).
		if(!isStoped()){
			updater.updateProgress(values[0], values[1]);
		}
	}
	
	/** 创建drd目录 */
	private void createDrdDir() {
		File drd = new File(drdPath);
		if (!drd.exists()) {
			drd.mkdirs();
		}
	}
	
	private boolean init(){
		mInitializer = new EPUBAPIWrapper();
		// mInitializer must exist before openEpubDoc and onPostExecute use it.
		return mInitializer.Init(resDir, workDir, drmWorkingDir);
	}
	
	/**
	 * 打开书籍
	 * @param bookPath 书籍路径
	 * @return
	 */
	public EPUBDocWrapper openEpubDoc(String bookPath) {
		EPUBDocWrapper epubDoc = null;
		if (pwd != null) {
			mInitializer.OpenDoc(bookPath);// 密码书特殊处理
			// The result of the first OpenDoc is discarded; only the result of the password open
			// is returned.
			epubDoc = mInitializer.OpenDoc(bookPath, pwd);
		} else {
			epubDoc = mInitializer.OpenDoc(bookPath);
		}
		return epubDoc;
	}
	
	/**
	 * 分页
	 */
	private boolean dividePage(){
		long curTime = System.currentTimeMillis();
        
        pageInfo = new ArrayList<Integer>();
		doc = openEpubDoc(bookDir);
		
		if (doc == null) {
			return false;
		} else {
			// 获取总章节数
			int chapterCount = doc.GetChapterCount();
			// The default layout is applied before the paragraph style and fonts are set.
			// registFontStyle runs in both setLayoutParam and setDefaultFont, so the fonts are
			// registered twice.
			setLayoutParam(doc);
			//排布样式
			setLineGapOrParaGap();
			//设置书籍默认字体
			setDefaultFont();
			int pageCount = 0;
			
			Log.e("dividePage", "chapterCount = " + chapterCount);
			// Chapters are numbered from 1, and pageInfo[i-1] holds the running total through
			// chapter i. For example, chapters of 3 pages, null and 5 pages give [3, 3, 8]. A null
			// first chapter gives 0.
			for (int i = 1; i <= chapterCount; i++) {
				
				EPUBChapterWrapper chapter = doc.GetChapter(i);
				if (chapter == null) {
					// 章节为空时沿用上一章的累计页数
					if (i == 1) {
						pageInfo.add(0);
					} else {
						pageInfo.add(pageInfo.get(i - 2));
					}
				} else {
					// A stop here returns false, so no record file is written.
					if(isStoped()){
						return false;
					}
					
					pageCount = chapter.parseAndPaginate();
					totoalCount += pageCount;
					
					pageInfo.add(totoalCount);
					if(!isStoped()){
						publishProgress(i,chapterCount);
					}
					chapter.Clear(false);
				}
			}
			long l = System.currentTimeMillis() - curTime;
			return true;
		}
	}
	
	/**
	 * 注册设置中的中英文字体<br>
	 * 通知epub中过程，使中英文都使用自己设置的字体
	 * 
	 */
	private EbFontCharsets registFontStyle() {
		EbFontCharsets fontCharset = null;
		String fontPathEn = SettingsInfo.getInstance().getEPUBSettings().getEnCurFontFullPath();
		String fontPathCn = SettingsInfo.getInstance().getEPUBSettings().getCnCurFontFullPath();
		
		// Both font paths and both derived names must be non-empty. Otherwise the method returns
		// null, which leaves layoutParam.fontCharsets null and makes setDefaultFont do nothing.
		if ((fontPathEn != null && fontPathEn.length() != 0)
				&& (fontPathCn != null && fontPathCn.length() != 0)) {
			String fontNameEn = FileUtil.getFileNameByPath(fontPathEn);
			String fontNameCn = FileUtil.getFileNameByPath(fontPathCn);
			if ((fontNameEn != null && fontNameEn.length() != 0)
					&& (fontNameCn != null && fontNameCn.length() != 0)) {
				registerFontIntoKit(fontNameEn, fontPathEn);
				registerFontIntoKit(fontNameCn, fontPathCn);
				fontCharset = new EbFontCharsets();
				fontCharset.SetChineseFont(fontNameCn);
				fontCharset.SetEnglishFont(fontNameEn);
			}
		}
		return fontCharset;

	}

	/**
	 * 注册字体，fontFilePath为字体文件路径，registerName为字体的名字
	 * @param registerName 字体的名字
	 * @param fontFilePath 字体路径
	 * @return 参数有效且注册失败时为true
	 */
	private boolean registerFontIntoKit(String registerName,String fontFilePath) {
		// A new wrapper is created on each call. The callers in this class ignore the return
		// value.
		CEBXFileWrapper mEBProxy = new CEBXFileWrapper();
		
		// 增加对无效参数的容错性
		if (fontFilePath == null || fontFilePath.length() == 0) {
			return false;
		}
		if (registerName == null || registerName.length() == 0) {
			return false;
		}
		if (!mEBProxy.RegisterFontFaceName(registerName, fontFilePath)) {// 注册个人字库
			return true;
		}
		return false;
	}
	
	
	/**
	 * 设置初步的排版样式，大小，边距等
	 */
	private void setLayoutParam(EPUBDocWrapper doc) {

		EbLayoutParam layoutParam = new EbLayoutParam();
		layoutParam.dpi = dpi;
		// 注册字体
		layoutParam.fontCharsets = registFontStyle();

		float pageWidthByMilliMeter = LengthConverter.dotsToMilliMeters(pageWidth, dpi);
		float pageHeightByMilliMeter = LengthConverter.dotsToMilliMeters(pageHeight, dpi);
		// The page box is converted from pixels to millimetres with dpi, and only the vertical box
		// and margins are filled in. The horizontal box and margins are zero.
		layoutParam.boxVertical = new CommonBox(0, 0, pageWidthByMilliMeter, pageHeightByMilliMeter);
		// 字体的大小
		layoutParam.fontSize = 10;
		layoutParam.maxFontSize = 0;
		layoutParam.marginOption = 1;
		layoutParam.screenDirection = 0;
		layoutParam.boxHorizontal = new CommonBox(0, 0, 0, 0);
		//排版的边界取决于页边距的大小。
		int left = SettingsInfo.getInstance().getPageMarginSettings().getLeft();
		int right = SettingsInfo.getInstance().getPageMarginSettings().getRight();
		int top = SettingsInfo.getInstance().getPageMarginSettings().getTop();
		int bottom = SettingsInfo.getInstance().getPageMarginSettings().getBottom();
		//转换为MilliMeter,传给书籍排版库
		float leftOfMilliMeter = LengthConverter.dotsToMilliMeters(left, dpi);
		float rightOfMilliMeter = LengthConverter.dotsToMilliMeters(right, dpi);
		float topOfMilliMeter = LengthConverter.dotsToMilliMeters(top, dpi);
		float bottomOfMilliMeter = LengthConverter.dotsToMilliMeters(bottom, dpi);
		// Margins are read from settings as left, right, top, bottom but passed as top, bottom,
		// left, right.
		layoutParam.marginVertical = new CommonMargin(topOfMilliMeter, bottomOfMilliMeter, leftOfMilliMeter, rightOfMilliMeter);
		layoutParam.marginHorizontal = new CommonMargin(0, 0, 0, 0);

	
		layoutParam.zoom = scale;
		layoutParam.language = SettingsInfo.getInstance().getCommonSettings().getHyphen().getLanguage();
		doc.SetDefaultLayoutParam(layoutParam);

	}
	
	/**
	 * 设置行间距，段间距
	 */
	private void setLineGapOrParaGap() {

		float paraGap = SettingsInfo.getInstance().getEPUBSettings().getParagraphSpace();
		EbParagraphStyle paragraphStyle = new EbParagraphStyle();
		// customOption is a bit set: 1 for line gap, 2 for paragraph gap, 4 for indent and 8 for
		// align. For example, paraGap 0, lineGap 1.2, indent 2 and align 0 give 0 + 1 + 4 = 5.
		if ( paraGap <= 0 ) {
			paragraphStyle.customOption = 0;//0x1 (1 is lineGap) | 0x2 (2 is paraGap)
		}else {
			paragraphStyle.customOption += 2;
		}
		float lineGap = SettingsInfo.getInstance().getEPUBSettings().getLineSpace();
		if(lineGap > 0){
			paragraphStyle.customOption += 1;//行间距
		}
		float indet = SettingsInfo.getInstance().getEPUBSettings().getIndent();
		if(indet > 0)
			paragraphStyle.customOption += 4;//缩进
		int align = SettingsInfo.getInstance().getEPUBSettings().getAlign();
		if(align > 0)
			paragraphStyle.customOption += 8;//对齐
		// All four values are set even when their flag bit is off.
		paragraphStyle.lineGap = lineGap;//行间距
		paragraphStyle.paragraphGap = paraGap;//段间距
		paragraphStyle.align = align;//对齐
		paragraphStyle.indent = indet;//缩进
		
		doc.UseCustompParagraphStyle(paragraphStyle);
	
	}
	
	/**
	 * 设置书籍默认字体<br>
	 * 通知epub中过程，使中英文都使用设置的字体
	 *
	 */
	private void setDefaultFont(){
		
		// Registers the fonts again. When the result is null, the document keeps its own fonts.
		EbFontCharsets fontCharset = registFontStyle();
		if (fontCharset != null) {
			doc.UseCustomFonts(fontCharset);
		}
	}

	@Override
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

}
