/*
 * Opens a PDF, either directly or through a DRM voucher, and turns it into a FileInfo: title,
 * author, publisher, page count, security flag, source ID, size and a 68×100 PNG cover rendered
 * from page 1. open must succeed before the metadata getters or cover rendering are useful,
 * because each of them works on docWrapper. Title, author and publisher share one lazily fetched
 * CommonDocInfo, which close clears. close releases the document through the DRM kernel or through
 * the PDFSyncCaller, depending on how it was opened, unless the parser was built around a document
 * it does not own.
 */
package com.galvovex.apabikit.domain.doc.pdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.galvovex.apabikit.domain.doc.DocInfoParser;
import com.galvovex.apabikit.domain.doc.cebx.KernelCalls;
import com.galvovex.apabikit.domain.doc.info.FileInfo;
import com.galvovex.apabikit.util.FileUtil;
import com.galvovex.apabikit.util.LengthConverter;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.commondef.CommonBitmapInfoDev;
import com.galvovex.commondef.CommonDocInfo;
import com.galvovex.commondef.CommonRect;
import com.galvovex.pdfkit.PDFDocWrapper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * pdf解析器
 */
public class PDFDocInfoParser extends DocInfoParser {
	// ////////////////////////////////////////////////////////////
	// constant parameters
	private static final int WHITE = 0xFFFFFFFF;

	// ////////////////////////////////////////////////////////////
	private PDFDocWrapper docWrapper;

	/**已经过同步处理的初始化对象*/
	private PDFSyncCaller initializer;
	/**
	 * Set only on the voucher path. close uses it to decide whether KernelCalls releases the
	 * document.
	 */
	private KernelCalls.DRMDocAssistant drmAssistant;
	/**
	 * Filled on the first title, author or publisher request and reused by the other two until
	 * close resets it.
	 */
	private CommonDocInfo mDocInfo;

	/**
	 * 为true时close不释放底层文档
	 */
	private boolean isUsed;
	/**
	 * 加密pdf的兑换券文件路径
	 */
	private String voucherFilePath;
	/**
	 * 是否加密文件 
	 */
	private boolean isEncryptPkg;
	/**
	 * 文件来自网络
	 */
	private boolean fromNetwork;

	public PDFDocInfoParser() {
		isUsed = false;
		voucherFilePath = null;
		drmAssistant = null;
		mDocInfo = null;
		fromNetwork = false;
		docWrapper = null;
	}
	
	/**
	 * With a supplied wrapper, open returns true without opening anything. With isUsed true, close
	 * never releases that wrapper.
	 */
	public PDFDocInfoParser(PDFDocWrapper doc, boolean isUsed) {
		drmAssistant = null;
		mDocInfo = null;
		docWrapper = doc;
		this.isUsed = isUsed;
	}

	@Override
	public boolean open(String filePath, String voucherPath,
			String workingDir, String resDir, String DRMWorkingDir) {
		boolean ret = false;
		// The base class is initialized before the PDFSyncCaller, which is only initialized if it
		// is not already.
		super.init(resDir,workingDir,DRMWorkingDir);
		initializer = new PDFSyncCaller();
		if(initializer.isInitialized()||initializer.init(resDir, workingDir, DRMWorkingDir)) {
			mFilePath = filePath;
			voucherFilePath = voucherPath;
			// A wrapper supplied through the constructor makes open succeed right away, leaving
			// fromNetwork and isEncryptPkg false.
			if(docWrapper != null)
				ret = true;
			else {
				// 先关闭已打开的文档
				if (initializer.isOpen()){
					// Closes whatever document the initializer currently holds before a new one is
					// opened.
					initializer.close();
				}
				// An existing voucher file selects the DRM route, which also marks the document as
				// coming from the network.
				if(isDRMProtected()){
					openDRMDoc();
					// The initializer is given the DRM wrapper even when it is null.
					initializer.setDoc(docWrapper);
					fromNetwork = true;
					if (docWrapper != null) {
						ret = true;
					}
				}else{
					boolean opened = initializer.open(filePath);
					if(!opened)
					{
						// This flag is recorded only when a plain open fails. getBookInfo reports
						// it as isSecurity, and getDocSecurityType reports it as type 3.
						isEncryptPkg = initializer.isEncryptPDF();
					}
					docWrapper = initializer.getDoc();
					if (opened && docWrapper != null) {
						ret = true;
					}
				}
			}
		}
		return ret;
	}
	
	private void openDRMDoc(){
		// docWrapper is replaced only when the assistant holds a PDFDocWrapper. Otherwise it stays
		// null and open returns false.
		drmAssistant = KernelCalls.openPDFDoc(mFilePath, voucherFilePath, getWorkingDir(), getDeviceId());
		if (drmAssistant != null) {
			if (drmAssistant.docWrapper instanceof PDFDocWrapper) {
				docWrapper = (PDFDocWrapper) (drmAssistant.docWrapper);
			}
		}
	}

	/**
	 * 是否为受保护的文件
	 */
	private boolean isDRMProtected() {
		boolean ret = false;
		// A null voucher path means the document is not protected. Otherwise protection depends
		// only on the voucher file existing.
		if (voucherFilePath == null) {
			ret = false;
		} else {
			final File f = new File(voucherFilePath);
			ret = f.exists();
		}

		return ret;
	}

	/**
	 * 解析生成一个FileInfo对象
	 */
	@Override
	public FileInfo getBookInfo() {
		Log.e("DocInfoParser", "PDF:" + mFilePath + ", getBookInfo");
		ReaderLog.p("PDFDocInfoParser", "getBookInfo");
		FileInfo ret = new FileInfo();
		String title = getTitle();
		// An empty or missing title falls back to the file name taken from the path.
		if(title == null || title.length() == 0){
			title = FileUtil.getFileNameByPath(mFilePath);
		}
		// set the title
		if (null != title && title.length() > 0) {
			ret.setTitle(title);
		}
		// set the author
		final String author = getAuthor();
		if (null != author && author.length() > 0) {
			ret.setAuthor(author);
		}
		// set the publisher
		final String publisher = getPublisher();
		if (null != publisher && publisher.length() > 0) {
			ret.setPublisher(publisher);
		}
		// the rest
		ret.setFilePath(mFilePath);
		ret.setFileFormat(getConcreteExtension());
		// Page count and cover are filled only when a document is open. Without one, the FileInfo
		// still carries the path, format, size and flags.
		if(docWrapper != null){
			ReaderLog.p("PDFDocInfoParser", "getBookInfo");
			ret.setTotolPageCount(docWrapper.GetPageCount());
			PDFFontRegister fontRegister = new PDFFontRegister(docWrapper);
			// If font registration fails, the whole result is dropped and null is returned.
			if (fontRegister.initialize(null, true)) {
				String coverPath = createAndSaveCover(
						(getTitle() == null || getTitle().length() == 0) ? 
								FileUtil.getFileNameByPath(mFilePath) : getTitle(), docWrapper, ret);
				ret.setCoverPath(coverPath);
			} else {
				ReaderLog.e("PDFDocInfoParser", "false returned by fontRegister.initialize");
				return null;
			}	
		}
		Log.e("DocInfoParser", "PDF:" + mFilePath + ", isSecurity:" + isEncryptPkg);
		ret.setIsSecurity(isEncryptPkg);
		// 99 for voucher-opened documents and 0 otherwise, the two values getCorrectFileSourceID
		// produces.
		ret.setFileSourceId(fromNetwork ? 99 : 0);
		ret.setFileSize(getFileSize(mFilePath));

		return ret;
	}
	
	private int getFileSize(String filePath){
		int fileSize = 0;
		if(filePath != null && filePath.length() != 0){
			// The long size is narrowed to int to match FileInfo's field. A missing path gives 0.
			fileSize = (int) FileUtil.getFileSize(filePath);			
		}
		return fileSize;
	}

	@Override
	public String getTitle() {
		String title = "";
		if(docWrapper == null){
			title = "";
		}else{
			// Only the first call maps a null title to "". Later calls return the cached field as
			// it is, which may be null.
			if (mDocInfo != null) {
				// already been get
				title = mDocInfo.title;
			} else {
				mDocInfo = new CommonDocInfo();
				docWrapper.GetDocInfo(mDocInfo);
				title = mDocInfo.title == null ? "" : mDocInfo.title;
			}
		}
		return title;
	}

	public String getAuthor(){
		String title = "";
		if(docWrapper == null){
			title = "";
		}else{
			if (mDocInfo != null) {
				// already been get
				title = mDocInfo.author;
			} else {
				mDocInfo = new CommonDocInfo();
				docWrapper.GetDocInfo(mDocInfo);
				title = mDocInfo.author == null ? "" : mDocInfo.author;
			}
		}
		return title;
	}
    public String getPublisher(){
		String title = "";
		if(docWrapper == null){
			title = "";
		}else{
			if (mDocInfo != null) {
				// already been get
				title = mDocInfo.publisher;
			} else {
				mDocInfo = new CommonDocInfo();
				docWrapper.GetDocInfo(mDocInfo);
				title = mDocInfo.publisher == null ? "" : mDocInfo.publisher;
			}
		}
		return title;
	}
    
	@Override
	public void close(){
		mDocInfo = null;
		// With isUsed set, only the metadata cache is cleared and the document stays open.
		// Otherwise DRM documents go back through KernelCalls, the rest through the initializer,
		// and the initializer's document reference is cleared.
		if(!isUsed) {
			if(docWrapper != null){
				if(drmAssistant != null && drmAssistant.isDRMProtected()){
					KernelCalls.closePDFDoc(drmAssistant);
				}else{
					initializer.close();
				}
			}
			initializer.setDoc(null);
		}
	}
	
	

	@Override
	protected String getConcreteExtension() {
		return "pdf";
	}

	/**
	 *
	 * @param bookTitle 书名
	 * @param fileWrapper pdf文件对象
	 * @param destForCoverBmp 生成的封面bmp数据对象
	 * @return 封面文件路径,失败时为null
	 */
	private String createAndSaveCover(String bookTitle,
			PDFDocWrapper fileWrapper, FileInfo destForCoverBmp) {
		String coverFilePath;
		File file;
		FileOutputStream bitmapWriter;
		// Without a book-info folder, or if it cannot be created, no cover is written and null is
		// returned.
		if (mBookInfoFolder == null) {
			coverFilePath = null;
		} else {
			if (createFolderIfDesired() == false) {
				coverFilePath = null;
			} else {
				try {
					// 获取封面路径
					coverFilePath = getCoverPath(mFilePath);
					file = new File(coverFilePath);
					if (!file.exists()) {
						// 创建缓存文件
						file.createNewFile();
					} else {
						// An existing non-empty cover file is reused as is, and in that case no
						// bitmap is set on destForCoverBmp. A zero-length file counts as missing,
						// so rendering is retried.
						if (file.length() != 0) {
							// 封面存在直接退出该方法
							return coverFilePath;
						}
					}
					// 画第一页图片
					Bitmap bmToBeSaved = drawFirstPage(fileWrapper, 68, 100);
					// If rendering fails, null is returned, and any file just created stays empty.
					if (bmToBeSaved == null) {
						return null;
					}
					// The bitmap is attached to the FileInfo before writing, so it is kept in
					// memory even if the write then fails.
					destForCoverBmp.setCoverBmp(bmToBeSaved);
					// 写入缓存文件
					bitmapWriter = new FileOutputStream(file);
					// The stream is closed in finally, so it is released even if compress throws.
					try {
						bmToBeSaved.compress(Bitmap.CompressFormat.PNG, 100,
								bitmapWriter);
					} finally {
						try {
							bitmapWriter.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					coverFilePath = null;
				} catch (IOException e) {
					e.printStackTrace();
					coverFilePath = null;
				}
			}
		}
		return coverFilePath;
	}

	/**
	 * 画第一页
	 *
	 * @param fileWrapper
	 *            PDF封装类
	 * @param imageWidth
	 *            要输出的图像宽度
	 * @param imageHeight
	 *            要输出的图像高度
	 * @return Bitmap
	 */
	private Bitmap drawFirstPage(PDFDocWrapper fileWrapper, int imageWidth,
			int imageHeight) {
		Bitmap target = null;
		CommonRect pageRect = new CommonRect();
		PDFPageRender pageRender = new PDFPageRender(fileWrapper);
		// Fetches the box of page 1 in document units.
		pageRender.getPageBox((long) 1, 0, pageRect);

		// 计算图像比例
		float fDocUnit = pageRender.getMmsPerDocUnit();
		// Document units are converted to dots at a fixed 160 DPI, the same DPI that is passed to
		// the renderer below.
		float docUnitToDots = LengthConverter.milliMetersToDots(fDocUnit, 160);
		float pageWidth = Math.abs(pageRect.right - pageRect.left)
				* docUnitToDots;
		float pageHeight = Math.abs(pageRect.bottom - pageRect.top)
				* docUnitToDots;
		CommonRect rcPage = new CommonRect();
		rcPage.left = pageRect.left;
		rcPage.right = pageRect.right;
		rcPage.top = pageRect.top;
		rcPage.bottom = pageRect.bottom;

		// The smaller ratio fits the whole page inside the image. For example, a page of 136×400
		// dots gives xScale 0.5 and yScale 0.25, so the scale is 0.25 and the page renders at
		// 34×100.
		float xScale = (float) imageWidth / pageWidth;
		float yScale = (float) imageHeight / pageHeight;
		float scale = Math.min(xScale, yScale);

		CommonBitmapInfoDev infodev = new CommonBitmapInfoDev();
		infodev.biWidth = imageWidth;
		infodev.biHeight = imageHeight;
		infodev.biPixelFormat = 2;
		// Four bytes per pixel, matching one int per pixel in pageData.
		infodev.biStride = infodev.biWidth << 2;
		infodev.biDPI = 160;
		long smoothTag = pageRender.getSmoothParamForRender(true);
		int[] pageData = new int[(int) (infodev.biWidth * infodev.biHeight)];
		// The buffer is pre-filled with white so that pixels the renderer leaves untouched show as
		// white.
		Arrays.fill(pageData, WHITE);
		if (!pageRender.renderPage(infodev, pageData, 1, 160, rcPage,
				scale, scale, 0, smoothTag)) {
			target = null;
		} else {
			target = Bitmap.createBitmap(imageWidth, imageHeight,
					Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(target);
			// Centres the scaled page. In the 34×100 example, sourceX = (68 − 34) >> 1 = 17 and
			// sourceY = 0.
			int sourceX = (imageWidth - (int) (scale * pageWidth)) >> 1;
			int sourceY = (imageHeight - (int) (scale * pageHeight)) >> 1;
			Rect targetRect = new Rect(0, 0, imageWidth, imageHeight);
			Paint paint = new Paint();
			paint.setColor(WHITE);
			// The whole bitmap is painted white first, so the margins around the shifted page stay
			// white.
			canvas.drawRect(targetRect, paint);
			canvas.drawBitmap(pageData, 0, imageWidth, sourceX, sourceY,
					imageWidth, imageHeight, false, null);
			canvas.save(Canvas.ALL_SAVE_FLAG);// 保存
			canvas.restore();// 恢复
		}
		return target;
	}
	
	@Override
	protected Bitmap getFirstCover(int imageWidth, int imageHeight, int density) {
		// Same steps as drawFirstPage, but it works on this parser's own docWrapper and uses the
		// caller's density instead of a fixed 160.
		Bitmap target = null;
		CommonRect pageRect = new CommonRect();
		PDFPageRender pageRender = new PDFPageRender(docWrapper);
		pageRender.getPageBox((long) 1, 0, pageRect);
		// 计算图像比例
		float fDocUnit = pageRender.getMmsPerDocUnit();
		float docUnitToDots = LengthConverter.milliMetersToDots(fDocUnit, density);
		float pageWidth = Math.abs(pageRect.right - pageRect.left)
				* docUnitToDots;
		float pageHeight = Math.abs(pageRect.bottom - pageRect.top)
				* docUnitToDots;
		CommonRect rcPage = new CommonRect();
		rcPage.left = pageRect.left;
		rcPage.right = pageRect.right;
		rcPage.top = pageRect.top;
		rcPage.bottom = pageRect.bottom;

		float xScale = (float) imageWidth / pageWidth;
		float yScale = (float) imageHeight / pageHeight;
		float scale = Math.min(xScale, yScale);

		CommonBitmapInfoDev infodev = new CommonBitmapInfoDev();
		infodev.biWidth = imageWidth;
		infodev.biHeight = imageHeight;
		infodev.biPixelFormat = 2;
		infodev.biStride = infodev.biWidth << 2;
		infodev.biDPI = density;
		long smoothTag = pageRender.getSmoothParamForRender(true);
		int[] pageData = new int[(int) (infodev.biWidth * infodev.biHeight)];
		Arrays.fill(pageData, WHITE);
		if (!pageRender.renderPage(infodev, pageData, 1, density, rcPage,
				scale, scale, 0, smoothTag)) {
			target = null;
		} else {
			target = Bitmap.createBitmap(imageWidth, imageHeight,
					Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(target);
			int sourceX = (imageWidth - (int) (scale * pageWidth)) >> 1;
			int sourceY = (imageHeight - (int) (scale * pageHeight)) >> 1;
			Rect targetRect = new Rect(0, 0, imageWidth, imageHeight);
			Paint paint = new Paint();
			paint.setColor(WHITE);
			canvas.drawRect(targetRect, paint);
			canvas.drawBitmap(pageData, 0, imageWidth, sourceX, sourceY,
					imageWidth, imageHeight, false, null);
			canvas.save(Canvas.ALL_SAVE_FLAG);// 保存
			canvas.restore();// 恢复
		}
		return target;
	}
	
	
	/**
	 * @return 2: 来自网络的DRM文件, 3: 加密pdf, 1: 未加密
	 */
	@Override
	public int getDocSecurityType() {
		// 2 for voucher-opened documents, 3 for a plain open that failed on an encrypted PDF, and
		// 1 otherwise. fromNetwork takes precedence over isEncryptPkg.
		return fromNetwork ? 2
				: (isEncryptPkg && !fromNetwork) ? 3
						: 1;
	}
}
