/*
 * Coordinates page division for a book through one shared instance. It stops any running division
 * task and starts a TXT or EPUB task with the page size and callbacks. For EPUB it first reuses an
 * on-disk division record when one exists and no redivision is asked for. The EPUB task sends
 * per-chapter cumulative page totals back through updatePageInfo, and these convert between a
 * whole-book page number and a chapter plus page-in-chapter. setUpdater must be called before an
 * EPUB record can be reused.
 */
package com.galvovex.apabikit.view;

import com.galvovex.apabikit.def.DividePageUpdater;
import com.galvovex.apabikit.domain.DividePageRecord;
import com.galvovex.apabikit.util.FileUtil;
import com.galvovex.apabikit.view.epub.EPUBDividePageTask;
import com.galvovex.apabikit.view.epub.EPUBRenderResult;
import com.galvovex.apabikit.view.txt.TXTDividePageTask;
import com.galvovex.txtkit.TXTDocWrapper;

import java.io.File;
import java.util.List;

public class PreparePageInfoHandler implements DividePageTask.PageInfoUpdater{
	/**
	 * Cumulative page totals: entry i is the number of pages through chapter i+1, as both
	 * conversion methods read it.
	 */
	private List<Integer> pageInfo = null;
	private DividePageTask dividePageTask = null;
	private DividePageUpdater updater = null;
	private static PreparePageInfoHandler preparePageInfoHandler = null;
	private String bookPath = "";
	private int pageWidth = 1;
	private int pageHeight = 1;
    private String  drdPath;
    private int fileType;
	public PreparePageInfoHandler(int fileType)
	{
		this.fileType = fileType;
	}
	/**
	 * Creates the shared instance on first use only; later calls return it with its original
	 * fileType and ignore the argument.
	 */
	public static PreparePageInfoHandler getInstance(int fileType)
	{
		if(preparePageInfoHandler == null)
		{
			preparePageInfoHandler = new PreparePageInfoHandler(fileType);
		}
		return  preparePageInfoHandler;
	}
	
	public static PreparePageInfoHandler getInstance()
	{
		return  preparePageInfoHandler;
	}
	public void setUpdater(DividePageUpdater updater)
	{
		this.updater = updater;
	}
	/**
	 * Unlike the EPUB path, this checks no stored record and registers no page-info callback.
	 */
	public void txtPreparePageInfo(String bookPath,int pageWidth,int pageHeight,float fontScale,boolean reDivide,TXTDocWrapper docWapper)
	{
		this.pageHeight = pageHeight;
		this.pageWidth = pageWidth;
		this.bookPath = bookPath;
		if(dividePageTask != null)
		{
			dividePageTask.stop();
		}
		dividePageTask = new TXTDividePageTask(bookPath,pageWidth,pageHeight,fontScale,docWapper);
		dividePageTask.setDividePageUpdater(updater);
		dividePageTask.setReDivide(reDivide);
		dividePageTask.execute();
	}
	/**
	 * A stored record with a nonzero total is read back and reported without starting a task; a
	 * zero total forces a redivision.
	 */
	public void epubPreparePageInfo(int pageWidth,int pageHeight,float fontScale,int dpi,boolean reDivide, String iniPath, String cachePath, String tempPath,String drdPath,String bookPath,String pwd)
	{
		this.pageHeight = pageHeight;
		this.pageWidth = pageWidth;
		this.bookPath = bookPath;
		this.pageInfo = null;
		// Must be set before historyRecordExisted, which builds the record path from drdPath.
		this.drdPath = drdPath;
		if(historyRecordExisted() && !reDivide)
		{
			DividePageRecord.closeRaf();
			pageInfo = DividePageRecord.readBinaryStream(getDrdFilePath());
			int count = DividePageRecord.getEpubTotalPageCount(getDrdFilePath());
			if(count != 0)
			{
			   updater.updatePageNums(count);
			   return;
			}
			else
			{
				reDivide = true;
			}
		}
		if(dividePageTask != null)
		{
			dividePageTask.stop();
		}
		dividePageTask = new EPUBDividePageTask(pageWidth,pageHeight,fontScale,dpi,drdPath,tempPath);
		dividePageTask.setPageInforUpdater(this);
		dividePageTask.setDividePageUpdater(updater);
		dividePageTask.initDirs(iniPath,cachePath,bookPath);
		dividePageTask.setReDivide(reDivide);
		dividePageTask.setPwd(pwd);
		dividePageTask.execute();
	}
    
	public int getGotoPosition(int tmpPageNum)
	{
		return DividePageRecord.getGotoPosition(getDrdFilePath(), tmpPageNum);
	}
	
	public int getCurPageNum(int pagePosition)
	{
       return DividePageRecord.getCurPageNum(getDrdFilePath(), pagePosition);
	}
	
	/**
	 * Adds the page-in-chapter to the total of all earlier chapters. With totals [10, 25, 40],
	 * chapter 3 page 4 gives 4 + 25 = 29. Missing totals or a non-positive chapter or page give 1.
	 */
	public int getCurPageNum(EPUBRenderResult renderResult)
	{
		int pageNum = 1;
		if(pageInfo == null)
		{
			return pageNum;
		}
		int tempChapter = renderResult.mCurChapterNo;
		int tempChapterPage = renderResult.mCurPageNo;
		if(tempChapter <= 0 || tempChapterPage <= 0)
		{
			return pageNum;
		}
		if(tempChapter == 1)
		{
			pageNum = tempChapterPage;
			return pageNum;
		}
		pageNum = tempChapterPage + pageInfo.get(tempChapter - 2);
		return pageNum; 
	}
	
	/**
	 * Inverse of getCurPageNum, written into renderResult. With totals [10, 25, 40], page 29 at
	 * i=0 is neither <= 10 nor in (10, 25]; at i=1 it lies in (25, 40], giving chapter 3, page 29
	 * - 25 = 4. A page beyond the last total leaves renderResult untouched.
	 */
	public void getGotoDest(int pageNum,EPUBRenderResult renderResult)
	{
		if(pageInfo == null)
		{
			return;
		}
		int tempPageNo;
		for(int i=0;i<pageInfo.size();i++)
		{
			int tempChapter = i + 1;
			tempPageNo = pageInfo.get(i);
			if(pageNum <= tempPageNo)
			{
				renderResult.mCurChapterNo = tempChapter;
				renderResult.mCurPageNo = pageNum;
				return;
			}
			else if(i + 1 < pageInfo.size() && pageNum > tempPageNo && pageNum <= pageInfo.get(i + 1))
			{
				renderResult.mCurChapterNo = tempChapter + 1;
				renderResult.mCurPageNo = pageNum - tempPageNo;
				return;
			}
		}
	}
	
	private boolean historyRecordExisted()
	{
		File rdFile = new File(getDrdFilePath());
		return rdFile.exists();
	}
	
	private String getDrdRoot()
	{
		String rdRoot = "";
		switch (fileType) {
		case 4:
			rdRoot = drdPath;
			break;
		default:
			break;
		}
		return rdRoot;
	}
	
	/**
	 * Only file type 4 prefixes drdPath. Taller-than-wide pages use the .vrd record and all
	 * others, square included, use .hrd, so each orientation keeps its own division.
	 */
	private String getDrdFilePath()
	{
		String rdPath = getDrdRoot();
		rdPath += FileUtil.getFileNameByPath(bookPath);
		if(pageHeight > pageWidth)
		{
			rdPath += ".vrd";
		}
		else
		{
			rdPath += ".hrd";
		}
		return rdPath;
	}
	
	public static void onDestory()
	{
		if(preparePageInfoHandler != null)
		{
			preparePageInfoHandler.destory();
		}
		DividePageRecord.closeRaf();
	}
	
	
	/**
	 * Clears the static reference so the next getInstance(int) builds a fresh instance, and stops
	 * the running task.
	 */
	public void destory()
	{
		preparePageInfoHandler = null;
		if(dividePageTask != null)
		{
			dividePageTask.stop();
			dividePageTask = null;
		}
		pageInfo = null;
		updater = null;
		fileType = -1;
	}
	/**
	 * Registered with the EPUB task as its page-info callback; the new list replaces any earlier
	 * totals.
	 */
	@Override
	public void updatePageInfo(List<Integer> pageInfo) {
		this.pageInfo = pageInfo;
	}

	public void stop() {
		if(dividePageTask != null)
		{
			dividePageTask.stop();
		}
	}
}
