/*
 * Finds a page's cached image for a render task and records it on the task. Both files are placed
 * in a directory built from the page's paper and period ids and named by its page number. loadFile
 * only reads a jpg that already exists. downLoadFile first fetches the cebx through
 * R2KCKCEBXDownloadCenter. If the jpg then cannot be read, it builds the image from the cebx with
 * R2KCKPageDataParser. A successful read puts the bitmap in R2KCKImageCacheMgr and stores its key
 * and scale factors on the task.
 */
package com.galvovex.apabi.r2kClient.reading.paper.controller;

import android.content.Context;
import android.graphics.Bitmap;

import com.galvovex.apabi.r2kClient.download.R2KCKCEBXDownloadCenter;
import com.galvovex.apabi.r2kClient.reading.paper.view.fixed.R2KCKFixedViewerTaskInfo;
import com.galvovex.apabi.r2kClient.utils.paper.R2KCKPageDataParser;
import com.galvovex.apabi.r2kClient.utils.paper.R2KCKPerformanceAnalyzer;
import com.galvovex.apabi.r2kutils.FileUtil;
import com.galvovex.apabi.r2kutils.ImageUtils;

import java.lang.ref.WeakReference;

public class R2KCKPaperLoader implements R2KCKFileLoader {

	/**
	 * 加载图片文件并更新任务信息.
	 * 
	 * @param width 显示区域的宽度
	 * @param height 显示区域的高度
	 * @param imgPath 图片的路径
	 * @param task 渲染任务
	 * @return false:读取失败 true:读取成功
	 */
	private boolean loadImageFile(int width, int height, String imgPath, R2KCKFixedViewerTaskInfo task) {
		boolean suc = false;
		if (FileUtil.isFileExist(imgPath)) {
			Bitmap image = ImageUtils.readBitmap(imgPath);
			if (image != null) {

				// 弱引用图片
				WeakReference<Bitmap> mBitmapReference = new WeakReference<Bitmap>(image);

				// 计算放大倍数
				float wScale = (float) mBitmapReference.get().getWidth() / width;
				float hScale = (float) mBitmapReference.get().getHeight() / height;

				// 存入内存并记录放大倍数
				task.setImageKey(imgPath);
				// The bitmap is cached under imgPath, the same key set on the task, so the viewer
				// can look it up later.
				R2KCKImageCacheMgr.getInstance().addBitmapToMemoryCache(imgPath, mBitmapReference.get());
				task.setWscale(wScale);
				task.setHscale(hScale);
				suc = true;
			}
		}
		return suc;
	}

	/**
	 * 通过渲染任务来判断文件名称.
	 * 
	 * @param task 渲染任务.
	 * @param doublePage 是否双页.
	 * @return 返回文件名.
	 */
	private String getFileName(R2KCKFixedViewerTaskInfo task, boolean doublePage) {
		// The name is the page number alone, and doublePage does not affect it.
		return task.getItemInfo().pageNumber;
	}

	@Override
	public boolean loadFile(Context context, R2KCKFixedViewerTaskInfo task, int width, int height, boolean doublePage,
			int from, String dirPath) {
		String fileName = getFileName(task, doublePage);

		// 得到文件路径
		String dir = FileUtil.getCachePaperPath(task.getItemInfo().paperId, task.getItemInfo().periodId);
		String filePath = FileUtil.getFileFullPath(dir, fileName, "cebx");
		String imgPath = FileUtil.getFileFullPath(dir, fileName, "jpg");

		// The cebx path is recorded even though this method reads only the jpg.
		task.setFilePath(filePath);
		return loadImageFile(width, height, imgPath, task);

	}

	@Override
	public boolean downLoadFile(Context context, R2KCKFixedViewerTaskInfo task, int width, int height,
			boolean doublePage, int from, String dirPath) {

		String fileName = getFileName(task, doublePage);

		R2KCKPerformanceAnalyzer.getInstance().start();
		// 下载文件
		R2KCKCEBXDownloadCenter.getInstance().fileDownload(task, fileName);
		// 下载完成后文件路径

		String dir = FileUtil.getCachePaperPath(task.getItemInfo().paperId, task.getItemInfo().periodId);
		String filePath = FileUtil.getFileFullPath(dir, fileName, "cebx");
		String imgPath = FileUtil.getFileFullPath(dir, fileName, "jpg");

		task.setFilePath(filePath);

		// When the jpg is missing or unreadable, the cebx is parsed to write the image to imgPath.
		if (!loadImageFile(width, height, imgPath, task)) {
			// 图片加载失败时，从文件生成图片
			R2KCKPerformanceAnalyzer.getInstance().start();

			R2KCKPageDataParser.getPageData(context, filePath, width, height, task, imgPath);

		}

		boolean result;
		// Success is judged by both files being on disk. If either is missing, the cebx is deleted
		// and the task's file path is cleared.
		if (!FileUtil.isFileExist(filePath) || !FileUtil.isFileExist(imgPath)) {
			FileUtil.delFile(filePath);
			task.setFilePath(null);
			result = false;
		} else {
			result = true;
		}
		return result;
	}

	@Override
	public void close() {
	}
}
