/*
 * Reads metadata, the cover, the page count, the outline and page bitmaps from a CEBX file through
 * a CEBXFileWrapper (the file layer) and a CEBXDocWrapper (the document layer). open must run
 * first: it initialises the kit through CEBXSyncCaller, registers the default fonts, opens the
 * file and sets isOpen. extractInfo fills docInfo and custominfoList, and getBookInfo, getAuthor
 * and getTitle fill these lazily when they are empty. openDoc opens the document layer lazily,
 * through KernelCalls for type-2 files that have a voucher, and is triggered by getPageCount and
 * getPageData. close clears the cached info and releases the document before the file.
 */
package com.galvovex.apabikit.domain.doc.cebx;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.galvovex.apabikit.def.CatalogData;
import com.galvovex.apabikit.docengine.CatalogEngine;
import com.galvovex.apabikit.domain.doc.DocInfoParser;
import com.galvovex.apabikit.domain.doc.info.FileInfo;
import com.galvovex.apabikit.util.FileUtil;
import com.galvovex.apabikit.util.LengthConverter;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.wrap.Kit;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.cebxkit.CEBXFileWrapper;
import com.galvovex.cebxkit.CEBXOutlineWrapper;
import com.galvovex.cebxkit.CxDocCustomInfo;
import com.galvovex.commondef.CommonBitmapInfoDev;
import com.galvovex.commondef.CommonDocInfo;
import com.galvovex.commondef.CommonFileInfo;
import com.galvovex.commondef.CommonRect;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 多版式文件解析
 * 
 */
public class CEBXDocInfoParser extends DocInfoParser
{
    /**
     * Holds the custom metadata items in the order the kernel lists them; it is null until
     * extractInfo runs and is cleared by close, and together with docInfo it decides
     * isInfoExtracted.
     */
    private List<CxDocCustomInfo> custominfoList = null;
    private CommonDocInfo docInfo = null;
    /**
     * Set only by a successful open and cleared by close; while it is true, open refuses to run
     * again.
     */
    private boolean isOpen = false;
    /**
     * Becomes true only when openDoc obtains a document wrapper, and is reset by close.
     */
    private boolean isDocOpened = false;
    private CEBXFileWrapper fileWrapper = null;
    private CEBXDocWrapper docWrapper = null;
    /**
     * openDoc needs this value for type-2 files; without it the document layer cannot be opened.
     */
    private String voucherFilePath = null;
    /**
     * Set by openDoc for type-2 files; close uses it to decide whether the document is closed
     * through KernelCalls.
     */
    private KernelCalls.DRMDocAssistant drmAssistant = null;
    /**
     * Set to true once a type-2 document opens through KernelCalls; getBookInfo turns it into
     * source id 99, and otherwise uses 0.
     */
    private boolean fromNetwork = false;
    
    /**
     * These metadata item names are compared case-insensitively against each custom item name.
     */
    private final static String AUTHOR_ITEM_NAME_CHS = "作者";
    private final static String AUTHOR_ITEM_NAME_ENU = "Author";
    private final static String TITLE_ITEM_NAME_CHS = "书名";
    private final static String TITLE_ITEM_NAME_ENU = "Title";
    public static final String CAPITAL_CEBX_FILE_EXTENTION = "CEBX";
    
    
    /**
     * 打开书籍
     * 
     * @param filePath 书籍路径
     * @param voucherFilePath   授权信息
     * @return boolean
     *        open true successful false failed
     */
    @Override
    public boolean open(String filePath, String voucherFilePath, String workingDir, String resDir, String drmWorkingDir) {
    	// Stores the directories in the base class and keeps the voucher before delegating, so
    	// that a later openDoc can use the voucher.
    	super.init(resDir, workingDir, drmWorkingDir);
    	this.voucherFilePath = voucherFilePath;
    	return this.open(filePath, workingDir, resDir, drmWorkingDir);
    }
    
    /**
     * Passes null directories, so this overload succeeds only if CEBXSyncCaller already reports
     * the kit as initialised (see the check in the four-argument open).
     */
    public boolean open(String filePath, String voucherFilePath) {
    	this.voucherFilePath = voucherFilePath;
    	return this.open(filePath, null, null, null);
    }
    
    public boolean open(String filePath, String workingDir, String resDir, String drmWorkingDir)
	{	
    	// A second open without close is rejected; reOpen closes first and then opens again.
    	if (this.isOpen) {
    		return false;
    	}
    	
    	this.mFilePath = filePath;

    	this.fileWrapper = new CEBXFileWrapper();
    	
    	// The directories may be null only when the kit is already initialised for this wrapper.
    	if(!CEBXSyncCaller.isInitialized(this.fileWrapper) && (workingDir == null || resDir == null)) {
    		ReaderLog.e("CEBXDocInfoParser", "resource dir and work dir required!");
    		return false;
    	}
    	
    	if(!CEBXSyncCaller.init(this.fileWrapper, resDir, workingDir, drmWorkingDir)) {
    		ReaderLog.e("CEBXDocInfoParser", "open failed for CEBXFileWrapper.Init failed");
    		return false;
    	}
    	
    	ReaderLog.t("CEBXDocInfoParser", "CEBXFileWrapper.Open", "call");
    	
    	// The default GB and ANSI fonts are registered before the file is opened.
    	this.fileWrapper.RegisterFontFaceName(Kit.getInstance().getDefaultGBFont().getFontName(), Kit.getInstance().getDefaultGBFont().getFontFullPath());
    	this.fileWrapper.RegisterFontFaceName(Kit.getInstance().getDefaultAnsiFont().getFontName(), Kit.getInstance().getDefaultAnsiFont().getFontFullPath());
    	
    	// When a file-operation callback is set, the file is opened through the callback instead
    	// of by path; mFilePath is still stored, because the title fallback and the cover path are
    	// derived from it.
    	if(this.fileOPCallback != null) {
    		if(!this.fileWrapper.OpenOP(fileOPCallback, 0)) {
        		ReaderLog.t("CEBXDocInfoParser", "CEBXFileWrapper.OpenOP", "false returned");
        		return false;
        	}
    	} else {
    		if(!this.fileWrapper.Open(filePath, 0)) {
        		ReaderLog.t("CEBXDocInfoParser", "CEBXFileWrapper.Open", "false returned");
        		return false;
        	}
    	}
    	
    	ReaderLog.t("CEBXDocInfoParser", "CEBXFileWrapper.Open", "true returned");
    	
    	this.isOpen = true;

		return true;
	}
    
    public boolean reOpen(String filePath, String workingDir, String resDir, String drmWorkingDir)
	{
    	if (this.isOpen) {
    		this.close();
    	}
    	
    	return this.open(filePath, workingDir, resDir, drmWorkingDir);
	}

    @Override
	public void close() {
    	// Calling close when nothing is open does nothing; the caches are cleared so that the next
    	// open extracts the info again.
    	if (!this.isOpen) return;
    	this.isOpen = false;
    	
    	this.custominfoList = null;
    	this.docInfo = null;
    	
    	if (this.fileWrapper == null) return;
    	
    	// 关闭文档
		if (this.isDocOpened && this.docWrapper != null) {
			// A type-2 document came from KernelCalls.openDoc, so KernelCalls closes it instead of
			// fileWrapper.CloseDoc.
			if (this.drmAssistant != null && this.drmAssistant.isDRMProtected()) {
				// 加密文档通过KernelCalls关闭docWrapper
				KernelCalls.closeDoc(this.drmAssistant);
				this.fileWrapper.Close();
				this.isDocOpened = false;
				this.docWrapper = null;
				
			} else {
				ReaderLog.t("CEBXDocInfoParser", "CEBXFileWrapper.CloseDoc", "call");
				this.fileWrapper.CloseDoc(this.docWrapper);
				ReaderLog.t("CEBXDocInfoParser", "CEBXFileWrapper.CloseDoc", "return");
				
				ReaderLog.t("CEBXDocInfoParser", "CEBXFileWrapper.Close", "call");
				this.fileWrapper.Close();
				ReaderLog.t("CEBXDocInfoParser", "CEBXFileWrapper.Close", "return");
				this.isDocOpened = false;
				this.docWrapper = null;
			}
		} else {
			// If the document layer was never opened, only the file layer is closed.
			this.fileWrapper.Close();
		}
		
		ReaderLog.t("CEBXDocInfoParser", "CEBXFileWrapper.Destroy", "call");
		ReaderLog.t("CEBXDocInfoParser", "CEBXFileWrapper.Destroy", "return");
	}

    /**
     * 获取书籍信息
     * 
     * @return FileInfo
     *        标准书籍信息封装
     */
    @Override
	public FileInfo getBookInfo() {
    	android.util.Log.e("DocInfoParser", "CEBX:" + mFilePath + ", getBookInfo");
    	ReaderLog.p("CEBXDocInfoParser", "getBookInfo");
    	
		// Extraction fails only when the file is not open, so this method returns null in that
		// case.
		if(!isInfoExtracted() && !extractInfo()) {
			return null;
		}
		
		FileInfo bookInfo = new FileInfo(mFilePath);
		bookInfo.setAuthor(getAuthorFromDocCustom(docInfo, this.custominfoList));
		bookInfo.setTitle(getTitleFromDocCustom(docInfo, this.custominfoList));
		
		String coverPath = getCoverFilePath(bookInfo, this.fileWrapper);
		if (coverPath != null) {
			bookInfo.setCoverPath(coverPath);
		}
		
		android.util.Log.e("DocInfoParser", "CEBX:" + mFilePath + ", isSecurity:" + isSecurityDoc());
		
		// 设置加密标志位
		bookInfo.setIsSecurity(isSecurityDoc());
		
		// getPageCount may open the document layer as a side effect; for type-2 files this can set
		// fromNetwork, which is read a few lines below, so this call must stay before the
		// source-id check.
		int pageCount = getPageCount();
		if (pageCount > 0) {
			// if fail to get page count we don't update the field, try the next time
			bookInfo.setTotolPageCount(pageCount);
		}
		
		bookInfo.setFileFormat(FileUtil.getFileExt(mFilePath));
		
		if (this.fromNetwork) {
			bookInfo.setFileSourceId(99);
		} else {
			bookInfo.setFileSourceId(0);
		}

		return bookInfo;
	}
    
    private boolean isSecurityDoc() {
    	// Security type 1 counts as a security document; type 2, tested in isDRMDoc, is the same
    	// value that openDoc routes to KernelCalls.
    	int securityType = this.fileWrapper.GetDocSecurityType(0);
		return (securityType == 1);
    }
    
    private boolean isDRMDoc() {
    	int securityType = this.fileWrapper.GetDocSecurityType(0);
		return (securityType == 2);
    }
    
    /**
     * 判断书籍信息是否已经提取
     * 
     * @return boolean
     *        已提取， 返回true , 否则返回false
     */
    public boolean isInfoExtracted()
    {
        return custominfoList != null && docInfo != null;
    }
    
    public boolean extractInfoIfNotExtracted() {
    	if(isInfoExtracted()) {
    		return true;
    	}
    	
    	return extractInfo();
    }
    
    /**
     * 提取文件信息
     * 
     * @return boolean
     *        提取成功，返回true , 失败返回false
     */
    public boolean extractInfo() {
    	// Each call queries the kernel again and replaces both caches; extractInfoIfNotExtracted
    	// skips the query when the caches are already filled.
    	if (!this.isOpen) {
    		return false;
    	}
    	
    	// 获取CEBX文档信息
    	ReaderLog.t("CEBXDocInfoParser", "GetDocInfo", "call");
    	this.docInfo = new CommonDocInfo();

    	ReaderLog.t("CEBXDocInfoParser", "CEBXFileWrapper.GetDocInfo", "call");
    	this.fileWrapper.GetDocInfo(0, this.docInfo);
    	ReaderLog.t("CEBXDocInfoParser", "CEBXFileWrapper.GetDocInfo", "return");

		this.custominfoList = new ArrayList<CxDocCustomInfo>();
		int customCount = this.fileWrapper.GetCustomInfoCount(0);
		
		for (int i = 0; i < customCount; i++) {
			CxDocCustomInfo custominfo = new CxDocCustomInfo();
			ReaderLog.t("CEBXDocInfoParser", "GetCustomInfo", "call");
			this.fileWrapper.GetCustomInfo(0, i, custominfo);
			ReaderLog.t("CEBXDocInfoParser", "GetCustomInfo", "return");
			this.custominfoList.add(custominfo);
		}
		
		return true;
    }
    
    public String getAuthor() {
    	
    	if(!isInfoExtracted() && !extractInfo()) {
			return null;
		}

    	return getAuthorFromDocCustom(this.docInfo, this.custominfoList);
    }
    
    @Override
    public String getTitle() {
    	
    	if(!isInfoExtracted() && !extractInfo()) {
			return null;
		}

    	return getTitleFromDocCustom(this.docInfo, this.custominfoList);
    }
    
    @Override
	public int getPageCount() {
    	// The document layer is opened lazily; -1 means it could not be opened, for example a
    	// type-2 file without a voucher.
    	if (!this.isDocOpened) {
			if (!openDoc()) {
				return -1;
			}
		}
    	
    	if (this.isDocOpened && this.docWrapper != null) {
    		return this.docWrapper.GetPageCount();
    	}
    	
    	return -1;
	}
    
    @Override
    public CatalogData getCatalog() {
    	CatalogData catalog = null;
    	
    	// The catalog exists only after openDoc has produced a wrapper, through getPageCount or
    	// getPageData; before that this method returns null.
    	if (this.docWrapper != null){
    		CEBXOutlineWrapper outline = this.docWrapper.GetOutline();
    		CatalogEngine catalogEngine = CatalogEngine.create(outline, null, null, null, null);
    		catalog = catalogEngine.getCatalog();
    	}

    	return catalog;
    }
    
    private String getAuthorFromDocCustom(CommonDocInfo docInfo,
    		List<CxDocCustomInfo> custominfoList)
    {
    	String author = "";
    	
    	// The last matching item wins: with items "Author"=A and then "作者"=B, the result is B.
    	// With no match, docInfo.author is used whenever it is non-null, even if it is empty;
    	// mDefaultAuthor is used only when docInfo.author is null.
    	for(int i=0; i < custominfoList.size(); i++) {
    		CxDocCustomInfo customInfo = custominfoList.get(i);
    		if(customInfo.itemName == null || customInfo.itemValue == null) {
    			continue;
    		}
    		
    		if(customInfo.itemName.equalsIgnoreCase(AUTHOR_ITEM_NAME_CHS) ||
    				customInfo.itemName.equalsIgnoreCase(AUTHOR_ITEM_NAME_ENU)) {
    			author = customInfo.itemValue;
    		}
    	}
    	
    	if(author.length() == 0 && docInfo.author != null) {
    		author = docInfo.author;
    	} else if(author.length() == 0 && mDefaultAuthor != null) {
    		author = mDefaultAuthor;
    	}
    	
    	return author;
    }
    
    private String getTitleFromDocCustom(CommonDocInfo docInfo,
    		List<CxDocCustomInfo> custominfoList)
    {
    	String title = "";
    	
    	for(int i=0; i < custominfoList.size(); i++) {
    		CxDocCustomInfo customInfo = custominfoList.get(i);
    		if(customInfo.itemName == null || customInfo.itemValue == null) {
    			continue;
    		}
    		
    		if(customInfo.itemName.equalsIgnoreCase(TITLE_ITEM_NAME_CHS) ||
    				customInfo.itemName.equalsIgnoreCase(TITLE_ITEM_NAME_ENU)) {
    			title = customInfo.itemValue;
    		}
    	}
    	
    	// Unlike the author, the title falls back to docInfo.title only when that title is
    	// non-empty; otherwise the file name taken from mFilePath is used.
    	if(title.length() == 0 && docInfo.title != null && docInfo.title.length() != 0) {
    		title = docInfo.title;
    	} else if(title.length() == 0) {
    		// 使用文件名作为书名
    		title = FileUtil.getFileNameByPath(mFilePath);
    	}
    	
    	return title;
    }
    
    private String getCoverFilePath(FileInfo info, CEBXFileWrapper fileWrapper) {
    	// Without a book-info folder, or when the folder cannot be created, no cover path is
    	// produced.
    	if(this.mBookInfoFolder == null) {
    		return null;
    	}
    	
    	if(!createFolderIfDesired()) {
    		return null;
    	}
    	
    	try {
			String coverPath = getCoverPath(this.mFilePath);
			
			File file = new File(coverPath);
			// An existing non-empty cover file is reused without asking the kernel; a missing or
			// empty file is filled from GetDocCoverData.
			if (!file.exists()) {
				file.createNewFile();
			} else {
				if (file.length() != 0) {
					return coverPath;
				}
			}
			
			CommonFileInfo fileinfo = new CommonFileInfo();
			
			ReaderLog.t("CEBXDocInfoParser", "GetDocCoverData", "call");
			fileWrapper.GetDocCoverData(0, fileinfo);
			ReaderLog.t("CEBXDocInfoParser", "GetDocCoverData", "return");

			// If the kernel returns no cover bytes, the path of the empty file is still returned.
			if(fileinfo.filedatalength > 0 && fileinfo.filedataBuf != null) {
				FileOutputStream fileStream=new FileOutputStream(file);
	        	DataOutputStream outputStream = new DataOutputStream(fileStream);
	        	outputStream.write(fileinfo.filedataBuf, 0, (int)fileinfo.filedatalength);

	        	if(outputStream != null){
	        		outputStream.close();
	            }
	            
	            if (fileStream != null){
	            	fileStream.close();
	            }
			}
            
            return coverPath;
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
		return null;
    }
    
    private boolean openDoc() {
		// Repeated calls return the cached result without reopening.
		if (isDocOpened){
			return this.docWrapper != null;
		}
		
		if (!isOpen || this.fileWrapper == null) {
			return false;
		}
		
		// Type-2 files open only through KernelCalls and only with a voucher; without a voucher
		// the method returns false and the document layer stays closed.
		if (this.fileWrapper.GetDocSecurityType(0) == 2) {
			if (this.voucherFilePath == null) {
				return false;
			}
			
			this.drmAssistant = KernelCalls.openDoc(this.fileWrapper.getXEKFileID(), this.mFilePath, this.voucherFilePath, getDRMWorkingDir(), getDeviceId());
			// The wrapper is accepted only if the assistant reports protection and holds a
			// CEBXDocWrapper; otherwise docWrapper stays null and the method returns false.
			if (this.drmAssistant != null && this.drmAssistant.isDRMProtected() && this.drmAssistant.docWrapper instanceof CEBXDocWrapper) {
			    this.docWrapper = (CEBXDocWrapper)this.drmAssistant.docWrapper;
			    this.fromNetwork = true;
			}
		} else {
			this.docWrapper = this.fileWrapper.OpenDoc(0);
		}
		
		if(this.docWrapper != null) {
			// If the kit does not accept the default font's name, the fixed fallback name is set
			// instead; the same applies to the ANSI charset.
			if(!this.docWrapper.SetDefaultFontFaceName(Kit.getInstance().getDefaultGBFont().getFontName(), CEBXDocWrapper.XEK_CHARSET_GB)) {
				this.docWrapper.SetDefaultFontFaceName("DefaultGBFontName", CEBXDocWrapper.XEK_CHARSET_GB);
			}
			
			if(!this.docWrapper.SetDefaultFontFaceName(Kit.getInstance().getDefaultAnsiFont().getFontName(), CEBXDocWrapper.XEK_CHARSET_ANSI)) {
				this.docWrapper.SetDefaultFontFaceName("DefaultAnsiFontName", CEBXDocWrapper.XEK_CHARSET_ANSI);
			}

			
			isDocOpened = true;
		}
		

		return isDocOpened;
	}

	@Override
	protected String getConcreteExtension() {
		return "cebx";
	}

	@Override
	public byte[] getCoverData() {
		// Reads the cover bytes directly from the file layer without touching disk; it needs only
		// a wrapper, not extracted info or an open document.
		if(this.fileWrapper == null) {
			return null;
		}
		
		CommonFileInfo fileinfo = new CommonFileInfo();
		this.fileWrapper.GetDocCoverData(0, fileinfo);
		
		return fileinfo.filedataBuf;
	}

	@Override
	public int getDocSecurityType() {
		// Type 1 maps to 3, type 2 maps to 2, and any other type maps to 1.
		if (isSecurityDoc()) {
			return 3;
		} else {
			if (isDRMDoc()) {
				return 2;
			} 
			
			return 1;
		}
	}

	@Override
	public Bitmap getPageData(int pageNum, int imageWidth, int imageHeigth,int density, CommonRect pageRect) {
		if (!openDoc()) {
    		return null;
    	}
    	
		CEBXPageRender pageRender = new CEBXPageRender(this.docWrapper);
		
		// Fills the caller's pageRect with the page box in document units, so the caller also
		// receives the box.
		pageRender.getPageBox(pageNum, 0, pageRect);
        float fDocUnit = pageRender.getMmsPerDocUnit();
        
        // Document units are converted to millimetres and then to dots at the given density,
        // giving the page size in pixels.
        float docUnitToDots = LengthConverter.milliMetersToDots(fDocUnit, density);
        
        float pageWidth = Math.abs(pageRect.right - pageRect.left) * docUnitToDots;
        float pageHeight = Math.abs(pageRect.bottom - pageRect.top) * docUnitToDots;
        
        // A separate copy of the box is passed to the renderer, so rcPage does not share state
        // with the caller's pageRect.
        CommonRect rcPage = new CommonRect();
        rcPage.left = pageRect.left;
        rcPage.right = pageRect.right;
        rcPage.top = pageRect.top;
        rcPage.bottom = pageRect.bottom;
        
        // The smaller scale fits the page inside the requested size, and the other side is shrunk
        // to match. Example: a 1000×1000 request for a page of 500×1000 dots gives xScale 2 and
        // yScale 1, so scale is 1 and the width becomes 1000×(1/2)=500, producing a 500×1000
        // bitmap.
        float xScale = imageWidth/pageWidth;
        float yScale = imageHeigth/pageHeight;
        float scale = Math.min(xScale, yScale);
        
        if(xScale > yScale) {
        	imageWidth = (int)(imageWidth*(yScale/xScale));
        } else if(xScale < yScale) {
        	imageHeigth = (int)(imageHeigth*(xScale/yScale));
        }
        
        Bitmap target = Bitmap.createBitmap(imageWidth, imageHeigth, Bitmap.Config.ARGB_8888);

        // The bitmap is filled with opaque white before rendering.
        target.eraseColor(0xFFFFFFFF);

        CommonBitmapInfoDev infodev = new CommonBitmapInfoDev();
        infodev.biWidth = imageWidth;
        infodev.biHeight = imageHeigth;
        infodev.biPixelFormat = 2;
        // Four bytes per pixel, matching the ARGB_8888 bitmap.
        infodev.biStride = (infodev.biWidth << 2);
        infodev.biDPI = density;

        long smoothTag = pageRender.getSmoothParamForRender(true);
        pageRender.setTextColor(Color.argb(255, 0, 0, 0));
        
        // A failed render returns null instead of the blank bitmap.
        if (!pageRender.renderPage(infodev, target, pageNum, density, rcPage, scale, scale, 0.0f, smoothTag)) {
        	target = null;
        }

        return target;
	}
}
