/*
 * Wraps the document kernel's file, document and DRM calls in static helpers so callers open,
 * render and close CEBX, PDF and EPUB books in one place. Every open, init, structure and render
 * helper first calls MemoryAnalyzer.markCurrentQty and then forwards to the wrapper. The DRM
 * openers build a DRM processor from the working directory and device id, open the book through
 * it, and return both objects paired in a DRMDocAssistant. The matching close method must get that
 * same assistant back, because it closes the book through the processor and then destroys the
 * processor.
 */
package com.galvovex.apabikit.domain.doc.cebx;

import android.graphics.Bitmap;

import com.galvovex.apabikit.juscenter.DRMProcessorAssistant;
import com.galvovex.apabikit.util.MemoryAnalyzer;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.cebxkit.CEBXFileWrapper;
import com.galvovex.cebxkit.CEBXStructureDocWrapper;
import com.galvovex.commondef.CommonBitmapInfoDev;
import com.galvovex.commondef.CommonRect;
import com.galvovex.drmkit.DRMProcessorWrapper;
import com.galvovex.epubkit.EPUBDocWrapper;
import com.galvovex.pdfkit.PDFDocWrapper;

public class KernelCalls {

	private static final String tag = "KernelCalls";


	/**
	 * Returns the kernel's own success flag; the DRM working directory is passed straight through
	 * to the file wrapper.
	 */
	public static boolean init(CEBXFileWrapper cebxFileObj, String resDir, String workingDir, String drmWorkingDir)
	{
        MemoryAnalyzer.markCurrentQty();
		return cebxFileObj.Init(resDir, workingDir, drmWorkingDir);
	}

	public static int getDocSecurityType(CEBXFileWrapper cebxFileObj)
	{
		return cebxFileObj.GetDocSecurityType(0);
	}


	public static boolean open(CEBXFileWrapper cebxFileObj, String filePath)
	{
        MemoryAnalyzer.markCurrentQty();
		return cebxFileObj.Open(filePath, 0);
	}

	//for drm
	public static class DRMDocAssistant{
		/**
		 * Typed as Object so one holder can carry a CEBX, PDF or EPUB wrapper; each close method
		 * checks the runtime type before casting, so it matches only the opener that filled it.
		 */
		public Object docWrapper = null;
		public DRMProcessorWrapper drmWrapper = null;
		/**
		 * Reports only whether a DRM processor is held, not whether the document itself opened.
		 */
		public boolean isDRMProtected(){
			return (drmWrapper == null)?false:true;
		}
		public DRMDocAssistant(Object docWrapper, DRMProcessorWrapper drmWrapper) {
			this.docWrapper = docWrapper;
			this.drmWrapper = drmWrapper;
		}	
	}
	
	/**
	 * Returns null only when the device id or DRM working directory is null or empty; in every
	 * other case an assistant is returned, even when opening failed, so callers must check
	 * docWrapper.
	 */
	public static DRMDocAssistant openDoc(long xekfile, String cebxPath, String voucherPath, String drmWorkingDir, String deviceId) {
		MemoryAnalyzer.markCurrentQty();
		ReaderLog.t(tag, "openDoc DRMProcessorWrapper construction", "call");
		DRMDocAssistant drmAssistant = null;
		if(deviceId==null || deviceId.length()==0 || drmWorkingDir == null || drmWorkingDir.length() == 0){
			ReaderLog.e(tag, "openDoc Device ID  or drmWorkingDir is null, program error.");
			return drmAssistant;
		}
		
		DRMProcessorWrapper drmWrapper = DRMProcessorAssistant.create(drmWorkingDir, deviceId);
		ReaderLog.t(tag, "openDoc DRMProcessorWrapper construction", "back");
		ReaderLog.t(tag, "openDoc", "call");
		// The XEK handle is set on the processor before OpenDoc so the open can use it; the PDF
		// and EPUB openers skip this step.
		drmWrapper.setXEKFile(xekfile);
		CEBXDocWrapper cebxDocWrapper = DRMProcessorAssistant.OpenDoc(drmWrapper, cebxPath, 0, voucherPath);
		ReaderLog.t(tag, "openDoc", "back");

		if(cebxDocWrapper == null){
			ReaderLog.t(tag, "openDoc arguments used to construct DRMProcessorWrapper ", "working dir is " 
				+ drmWorkingDir + " ,diviceID is " + deviceId);
			ReaderLog.e(tag, "openDoc returned doc is null");
		}

		// A failed open still yields an assistant holding the processor and a null docWrapper.
		drmAssistant = new DRMDocAssistant(cebxDocWrapper, drmWrapper);
		return drmAssistant;
	}
	
	/**
	 * Follows the same steps as the CEBX DRM opener, but returns a PDFDocWrapper in docWrapper and
	 * sets no XEK file.
	 */
	public static DRMDocAssistant openPDFDoc(String pdfPath, String voucherPath, String drmWorkingDir, String deviceId) {
		MemoryAnalyzer.markCurrentQty();
		ReaderLog.t(tag, "openPDFDoc DRMProcessorWrapper construction", "call");
		DRMDocAssistant drmAssistant = null;
		if(deviceId==null || deviceId.length()==0 || drmWorkingDir == null || drmWorkingDir.length() == 0){
			ReaderLog.e(tag, "openPDFDoc Device ID  or drmWorkingDir is null, program error.");
			return drmAssistant;
		}
		
		DRMProcessorWrapper drmWrapper = DRMProcessorAssistant.create(drmWorkingDir, deviceId);
		ReaderLog.t(tag, "openPDFDoc DRMProcessorWrapper construction", "back");
		ReaderLog.t(tag, "openPDFDoc", "call");
		PDFDocWrapper pdfDocWrapper = DRMProcessorAssistant.OpenPDFDoc(drmWrapper, pdfPath, voucherPath);
		ReaderLog.t(tag, "openPDFDoc", "back");

		if(pdfDocWrapper == null){
			ReaderLog.t(tag, "openPDFDoc arguments used to construct DRMProcessorWrapper ", "working dir is " 
				+ drmWorkingDir + " ,diviceID is " + deviceId);
			ReaderLog.e(tag, "openPDFDoc returned doc is null");
		}

		drmAssistant = new DRMDocAssistant(pdfDocWrapper, drmWrapper);
		return drmAssistant;
	}
	
	/**
	 * Follows the same steps as the other DRM openers, but returns an EPUBDocWrapper in
	 * docWrapper.
	 */
	public static DRMDocAssistant openEPUBDoc(String epubPath, String voucherPath, String drmWorkingDir, String deviceId) {
		MemoryAnalyzer.markCurrentQty();
		ReaderLog.t(tag, "openEPUBDoc DRMProcessorWrapper construction", "call");
		DRMDocAssistant drmAssistant = null;
		if(deviceId==null || deviceId.length()==0 || drmWorkingDir == null || drmWorkingDir.length() == 0){
			ReaderLog.e(tag, "openEPUBDoc Device ID  or drmWorkingDir is null, program error.");
			return drmAssistant;
		}		
		
		ReaderLog.t(tag, "workingDir = ", drmWorkingDir);
		
		DRMProcessorWrapper drmWrapper = DRMProcessorAssistant.create(drmWorkingDir, deviceId);
		ReaderLog.t(tag, "openEPUBDoc DRMProcessorWrapper construction", "back");
		ReaderLog.t(tag, "openEPUBDoc", "call");
		EPUBDocWrapper epubDocWrapper = DRMProcessorAssistant.OpenEPUBDoc(drmWrapper, epubPath, voucherPath);
		ReaderLog.t(tag, "openEPUBDoc", "back");

		if(epubDocWrapper == null){
			ReaderLog.t(tag, "openEPUBDoc arguments used to construct DRMProcessorWrapper ", "working dir is " 
				+ drmWorkingDir + " ,diviceID is " + deviceId);
			ReaderLog.e(tag, "openEPUBDoc creturned doc is null");
		}

		drmAssistant = new DRMDocAssistant(epubDocWrapper, drmWrapper);
		return drmAssistant;
	}
	
	/**
	 * Opens the document without DRM directly from a file wrapper that open has already loaded;
	 * the result can be null and is returned unchecked.
	 */
	public static CEBXDocWrapper openDoc(CEBXFileWrapper cebxFileObj)
	{
        MemoryAnalyzer.markCurrentQty();
		CEBXDocWrapper cebxDocObj = cebxFileObj.OpenDoc(0);
		return cebxDocObj;
	}

	/**
	 * Same as the plain overload but hands a password to the kernel for protected documents.
	 */
	public static CEBXDocWrapper openDoc(CEBXFileWrapper cebxFileObj, String pwd)
	{
        MemoryAnalyzer.markCurrentQty();
		CEBXDocWrapper cebxDocObj = cebxFileObj.OpenDoc(0, pwd);
		return cebxDocObj;
	}
	

	/**
	 * Does nothing when no processor is held; when docWrapper is not a CEBXDocWrapper, null
	 * included, it logs and returns before destroying the processor.
	 */
	public static void closeDoc(DRMDocAssistant drmAssistant)
	{
		if(drmAssistant == null || drmAssistant.drmWrapper == null){
			return;
		}
		if(!(drmAssistant.docWrapper instanceof CEBXDocWrapper))
		{
			ReaderLog.e(tag, "closeDoc wrapper is not instanceof CEBXDocWrapper return");
			return;
		}	
		CEBXDocWrapper cebxDocObj = (CEBXDocWrapper)drmAssistant.docWrapper;
		// The document is closed through the processor before the processor is destroyed, since
		// the close call still needs it.
		DRMProcessorAssistant.CloseDoc(drmAssistant.drmWrapper, cebxDocObj);
		ReaderLog.t(tag, "closeDoc destroyDRMWrapper", "call");
		DRMProcessorAssistant.Destroy(drmAssistant.drmWrapper);
		ReaderLog.t(tag, "closeDoc destroyDRMWrapper", "back");
	}
	
	public static void closePDFDoc(DRMDocAssistant drmAssistant)
	{
		if(drmAssistant == null || drmAssistant.drmWrapper == null){
			return;
		}
		if(!(drmAssistant.docWrapper instanceof PDFDocWrapper))
		{
			ReaderLog.e(tag, "closePDFDoc wrapper is not instanceof PDFDocWrapper return");
			// For a null document, as left by a failed openPDFDoc, the processor is still
			// destroyed; for a wrapper of another type it is left as is.
			if(drmAssistant.docWrapper == null) DRMProcessorAssistant.Destroy(drmAssistant.drmWrapper);
			return;
		}	
		PDFDocWrapper pdfDocObj = (PDFDocWrapper)drmAssistant.docWrapper;
		DRMProcessorAssistant.ClosePDFDoc(drmAssistant.drmWrapper, pdfDocObj);
		ReaderLog.t(tag, "closePDFDoc destroyDRMWrapper", "call");
		DRMProcessorAssistant.Destroy(drmAssistant.drmWrapper);
		ReaderLog.t(tag, "closePDFDoc destroyDRMWrapper", "back");
	}
	
	public static void closeEPUBDoc(DRMDocAssistant drmAssistant)
	{
		if(drmAssistant == null || drmAssistant.drmWrapper == null){
			return;
		}
		// As in closeDoc, a docWrapper of another type or null returns here, before Destroy runs.
		if(!(drmAssistant.docWrapper instanceof EPUBDocWrapper))
		{
			ReaderLog.e(tag, "closeEPUBDoc is not instanceof EPUBDocWrapper return");
			return;
		}	
		EPUBDocWrapper epubDocObj = (EPUBDocWrapper)drmAssistant.docWrapper;
		DRMProcessorAssistant.CloseEPUBDoc(drmAssistant.drmWrapper, epubDocObj);
		ReaderLog.t(tag, "closeEPUBDoc destroyDRMWrapper", "call");
		DRMProcessorAssistant.Destroy(drmAssistant.drmWrapper);
		ReaderLog.t(tag, "closeEPUBDoc destroyDRMWrapper", "back");
	}

	/**
	 * Returns whatever the document wrapper gives back, with no null check.
	 */
	public static CEBXStructureDocWrapper getStructureDoc(CEBXDocWrapper cebxDocObj)
	{
        MemoryAnalyzer.markCurrentQty();
		return cebxDocObj.GetStructureDoc();
	}
	
	/**
	 * Renders into a caller-supplied int pixel array described by infodev; the boolean result
	 * comes straight from the kernel.
	 */
	public static boolean renderPage(CEBXDocWrapper cebxDocObj,
            CommonBitmapInfoDev infodev,
            int[] bitmap,
            int pagenum, int dpi, CommonRect rcPage, float xscale, float yscale, float rotate, long smoothTag)
    {
        MemoryAnalyzer.markCurrentQty();
        return cebxDocObj.RenderPage(infodev, bitmap, pagenum, dpi, rcPage, xscale, yscale, rotate, smoothTag);
    }
	
	/**
	 * Renders straight onto an Android Bitmap with the same page, dpi, rectangle, scale, rotation
	 * and smoothing arguments.
	 */
	public static boolean renderPage(CEBXDocWrapper cebxDocObj, CommonBitmapInfoDev infodev, Bitmap bitmap, int pagenum, int dpi, CommonRect rcPage, float xscale, float yscale, float rotate, long smoothTag)
    {
        MemoryAnalyzer.markCurrentQty();
        return cebxDocObj.RenderPageOnBitmap(bitmap, pagenum, dpi, rcPage, xscale, yscale, rotate, smoothTag);
    }

};
