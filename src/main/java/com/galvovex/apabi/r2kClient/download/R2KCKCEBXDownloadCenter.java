/*
 * Fetches ".cebx" files into the paper cache directory with one HTTP GET, and skips the request
 * when the target file already exists. The two overloads differ only in where the file name and
 * URL come from: an article index and link, or a book name and the task's cebx file. Each returns
 * true if the file existed or was saved. It returns false for an empty URL, a null stream or an
 * IOException. getInstance creates the single instance on first use.
 */
package com.galvovex.apabi.r2kClient.download;

import com.galvovex.apabi.r2kClient.model.paper.R2KCKPage;
import com.galvovex.apabi.r2kClient.reading.paper.view.fixed.R2KCKFixedViewerTaskInfo;
import com.galvovex.apabi.r2kutils.FileUtil;
import com.galvovex.apabi.r2kutils.HttpUtils;

import java.io.IOException;
import java.io.InputStream;

public class R2KCKCEBXDownloadCenter {
	private static R2KCKCEBXDownloadCenter downloadCenter = null;

	public static R2KCKCEBXDownloadCenter getInstance() {
		if (downloadCenter == null) {
			downloadCenter = new R2KCKCEBXDownloadCenter();
		}

		return downloadCenter;
	}
	/**
	 * 纸版杂志中文章阅读
	 * @param itemInfo	纸版杂志文章信息
	 * @param index	文章序列号
	 * @return	成功失败标识
	 */

	public boolean fileDownload(R2KCKPage itemInfo, int index) {
		boolean ret = true;

		String dir = FileUtil.getCachePaperPath(itemInfo.paperId, itemInfo.periodId);
		String fileFullPath = FileUtil.getFileFullPath(dir,
				Integer.toString(index), "cebx");
		// An existing file counts as success with no download or check of its contents.
		boolean esxit = FileUtil.isFileExist(fileFullPath);
		if(esxit){
			
		}else{
			String dowLoadCebxURL = itemInfo.link;
			if ((dowLoadCebxURL == null) || (dowLoadCebxURL.length() == 0)) {
				return false;
			}
			//请求流文件
			InputStream inputStream = null;
			try {
				inputStream = HttpUtils.getDatasGet(dowLoadCebxURL);
				if(inputStream==null){
					return false;
				}
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}		
			
			//写入本地
				try {
					// Saved under the same directory, name and extension that the existence check
					// used, so a later call finds it.
					FileUtil.saveFile(inputStream, FileUtil.getCachePaperPath(itemInfo.paperId, itemInfo.periodId),
							Integer.toString(index), "cebx"); 
			} catch (IOException e) {
				e.printStackTrace();
				ret = false;
			}
		}
		return ret;
	}
	/**
	 * 纸版图书阅读
	 * @param task	阅读任务信息
	 * @param bookName	文件名
	 * @return	成功失败标识
	 */
	public boolean fileDownload(R2KCKFixedViewerTaskInfo task, String bookName) {
		boolean ret = true;


		String fileFullPath = FileUtil.getFileFullPath(FileUtil.getCachePaperPath(task.getItemInfo().paperId, 
				task.getItemInfo().periodId), bookName, "cebx");
		boolean esxit = FileUtil.isFileExist(fileFullPath);
		// Same flow as the article overload: an existing file returns true at once.
		if(esxit){
			
		}else{
			String dowLoadCebxURL = task.getItemInfo().getCebxfile();
			if ((dowLoadCebxURL == null) || (dowLoadCebxURL.length() == 0)) {
				return false;
			}
			//请求流文件
			InputStream inputStream = null;
			try {
				inputStream = HttpUtils.getDatasGet(dowLoadCebxURL);
				if(inputStream==null){
					return false;
				}
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}			
			//写入本地
				try {
					// Name and directory match the path checked above.
					FileUtil.saveFile(inputStream, FileUtil.getCachePaperPath(task.getItemInfo().paperId, 
							task.getItemInfo().periodId), bookName, "cebx");
				} catch (IOException e) {
					e.printStackTrace();
					ret = false;
				}
		}
		return ret;
	}
}
