/*
 * Wraps a native DRM processor: it creates the processor, sets its temp path and device ID, and
 * then handles license and content requests and opens and closes protected CEBX, PDF and EPUB
 * documents. Public convenience methods fill in array lengths or throwaway count holders before
 * calling private native methods. Opening and closing go ahead only while mInitialized is
 * positive. Handles for the open CEBX document are kept in fields and wrapped in a CEBXDocWrapper.
 */
package com.galvovex.drmkit;

import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.epubkit.EPUBDocWrapper;
import com.galvovex.pdfkit.PDFDocWrapper;

import java.io.Serializable;

public class DRMProcessorWrapper implements Serializable
{
	/**
	 * Starts at 0. Open and close methods need it to be above 0, while isInitialized accepts any
	 * nonzero value.
	 */
	public int mInitialized;
	public long mDRMProcessor;
	private long mXEKDoc;
	private long mXEKFile;
	private long mXEKStructureDoc;
	private static final long serialVersionUID = 5956958264127244943L;

	public DRMProcessorWrapper(String tempPath, String deviceId)
	{
		mInitialized = 0;
		mDRMProcessor = 0L;
		mXEKDoc = 0L;
		mXEKFile = 0L;
		mXEKStructureDoc = 0L;
		// Create must run first so that mDRMProcessor is set before Init and SetDeviceId; the
		// codes those two return are ignored.
		mDRMProcessor = this.Create();
		this.Init(tempPath);
		this.SetDeviceId(deviceId);
	}

	public native void Destroy();

	public void setXEKFile(long xekd)
	{
		this.mXEKFile = xekd;
	}

	public int SetCFXStream(byte[] cfxStream)
	{
		// cfxStream must be non-null; its full length is passed.
		return this.SetCFXStream(cfxStream, cfxStream.length);
	}

	public int GetLicenseUrl(final DmList urlList)
	{
		// The native count goes into a local holder that is then dropped, so callers see only the
		// return code and the items added to urlList.
		DmInt urlCount = new DmInt();
		return this.GetLicenseUrl(urlList, urlCount);
	}

	public int GetContentUrl(final DmList urlList)
	{
		DmInt urlCount = new DmInt();
		return this.GetContentUrl(urlList, urlCount);
	}

	public int SaveLicense(final byte[] buff, final DmString errMsg)
	{
		// buff must be non-null; its whole length is sent.
		return this.SaveLicense(buff, buff.length, errMsg);
	}

	public int GetRenewLicenseUrl(final DmList urlList)
	{
		DmInt urlCount = new DmInt();
		return this.GetRenewLicenseUrl(urlList, urlCount);
	}

	public int GetReturnLicenseUrl(final DmList urlList)
	{
		DmInt urlCount = new DmInt();
		return this.GetReturnLicenseUrl(urlList, urlCount);
	}

	public int ValidateReturn(final byte[] buff, final DmString errMsg)
	{
		return this.ValidateReturn(buff, buff.length, errMsg);
	}

	public boolean isInitialized()
	{
		return this.mInitialized != 0;
	}

    // a native result of 0 means success; the native side fills mXEKDoc and mXEKStructureDoc
    public CEBXDocWrapper OpenDoc(final String cebxPath, final int drmStyle, final String fileName)
    {
        // Short-circuit: DRMOpenXEKDoc is not called when the processor is not initialized.
        if (this.mInitialized <= 0 || this.DRMOpenXEKDoc(drmStyle, fileName) != 0L) {
            return null;
        }
        // Wraps the handles currently held in the fields.
        return new CEBXDocWrapper(this.mXEKDoc, this.mXEKStructureDoc);
        
    }

    public PDFDocWrapper OpenPDFDoc(final String filePath, final String fileName)
    {
        if (this.mInitialized <= 0) {
            return null;
        }
        final long doc = nativeDRMOpenPDFDoc(filePath, fileName);
        // A zero handle means the native open failed.
        if (doc == 0L) {
            return null;
        }
        return new PDFDocWrapper(doc);
    }
    
    public EPUBDocWrapper OpenEPUBDoc(final String filePath, final String fileName)
    {
        if (this.mInitialized <= 0) {
            return null;
        }
        final long doc = nativeDRMOpenEPUBDoc(filePath, fileName);
        if (doc == 0L) {
            return null;
        }
        return new EPUBDocWrapper(doc);
    }
    
	public void CloseDoc(final CEBXDocWrapper cebxDoc)
	{
		if (cebxDoc == null)
		{
			return;
		}
		if (this.mInitialized <= 0)
		{
			return;
		}
		final int ret = this.DRMCloseXEKDoc(cebxDoc);
		// The CEBX handle fields are cleared for any result except 1; for example, a result of 0
		// zeroes both fields, and a result of 1 leaves them as they were.
		if (ret != 1)
		{
			this.mXEKDoc = 0L;
			this.mXEKStructureDoc = 0L;
		}
    }
    
    public void ClosePDFDoc(final PDFDocWrapper docWrapper)
    {
        if (docWrapper == null) {
            return;
        }
        if (this.mInitialized <= 0) {
            return;
        }
        final int ret = nativeDRMClosePDFDoc(docWrapper);
        if (ret == 1) {
            return;
        }
        
    }
    
    public void CloseEPUBDoc(final EPUBDocWrapper docWrapper)
    {
        if (docWrapper == null) {
            return;
        }
        if (this.mInitialized <= 0) {
            return;
        }
        final int ret = nativeDRMCloseEPUBDoc(docWrapper);
        if (ret == 1) {
            return;
        } else {
            return;
        }
    }
    
	public native int Init(final String basePath);

	private native int SetDeviceId(final String deviceId);

	private native int SetCFXStream(final byte[] cfxbuff, final int cfxLength);

	public native int GetRequest(final DmBytesArray array);

	private native int GetLicenseUrl(final DmList urlList, final DmInt urlCount);

	public native int SetCFXFileName(final String fileName);

	public native int SetLicenseFileName(final String fileName);

	private native int SaveLicense(final byte[] buff, final int length, final DmString errMsg);

	public native int GetCFXData(final String fileName, final DmString jsonStr);

	private native int GetContentUrl(final DmList urlList, final DmInt urlCount);

	public native int GetExpiredTime(final DmString DateStr, final DmString errMsg);

	public native int AddExtentionData(final String key, final String data);

	public native int GetRenewRequest(final DmBytesArray BytesArray);

	private native int GetRenewLicenseUrl(final DmList urlList, final DmInt urlCount);

	public native int GetReturnRequest(final DmBytesArray BytesArray);

	private native int GetReturnLicenseUrl(final DmList urlList, final DmInt urlCount);

	private native int ValidateReturn(final byte[] buff, final int length, final DmString errMsg);

	private native long Create();

	private native long DRMOpenXEKDoc(final int drmStyle, final String fileName);

	private native int DRMCloseXEKDoc(final CEBXDocWrapper cebxDoc);
	
	private native long nativeDRMOpenPDFDoc(final String filePath, final String fileName);
    
    private native int nativeDRMClosePDFDoc(final PDFDocWrapper pdfWrapper);
    
    private native long nativeDRMOpenEPUBDoc(final String filePath, final String fileName);
    
    private native int nativeDRMCloseEPUBDoc(final EPUBDocWrapper epubWrapper);
}
