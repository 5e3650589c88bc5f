/*
 * Callers reach a DRM processor's operations through static methods that take the processor as
 * their first argument. A processor comes from create, and Destroy is called on it when it is no
 * longer used. CEBX, PDF and EPUB documents opened through it have matching close calls. The
 * licence steps return the processor's int results unchanged, and URLs, request bytes and error
 * messages pass through the Dm holder objects the caller supplies.
 */
package com.galvovex.apabikit.juscenter;

import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.drmkit.DRMProcessorWrapper;
import com.galvovex.drmkit.DmBytesArray;
import com.galvovex.drmkit.DmList;
import com.galvovex.drmkit.DmString;
import com.galvovex.epubkit.EPUBDocWrapper;
import com.galvovex.pdfkit.PDFDocWrapper;

/**
 * Static calls on a DRM processor: creation, opening and closing protected documents, and the
 * licence request, save and return steps. Each call goes to the processor's own method.
 */
public class DRMProcessorAssistant {

	/**
	 * Builds a new processor from the working directory and device id on every call; no instance
	 * is cached or shared.
	 */
	public static DRMProcessorWrapper create(String workingDir, String deviceId) {
		return new DRMProcessorWrapper(workingDir, deviceId);
	}

	public static void Destroy(DRMProcessorWrapper drmWrapper) {
		drmWrapper.Destroy();
	}

	/**
	 * Only the CEBX open takes a drmStyle argument, which is passed on unchanged.
	 */
	public static CEBXDocWrapper OpenDoc(DRMProcessorWrapper drmWrapper, String cebxPath, int drmStyle, String fileName) {
		return drmWrapper.OpenDoc(cebxPath, drmStyle, fileName);
	}

	public static PDFDocWrapper OpenPDFDoc(DRMProcessorWrapper drmWrapper, String filePath, String fileName) {
		return drmWrapper.OpenPDFDoc(filePath, fileName);
	}

	public static EPUBDocWrapper OpenEPUBDoc(DRMProcessorWrapper drmWrapper, String filePath, String fileName) {
		return drmWrapper.OpenEPUBDoc(filePath, fileName);
	}

	public static void CloseDoc(DRMProcessorWrapper drmWrapper, CEBXDocWrapper doc) {
		drmWrapper.CloseDoc(doc);
	}

	public static void ClosePDFDoc(DRMProcessorWrapper drmWrapper, PDFDocWrapper doc) {
		drmWrapper.ClosePDFDoc(doc);
	}

	public static void CloseEPUBDoc(DRMProcessorWrapper drmWrapper, EPUBDocWrapper doc) {
		drmWrapper.CloseEPUBDoc(doc);
	}

	public static int SetCFXStream(DRMProcessorWrapper drmWrapper, byte[] cfxStream) {
		return drmWrapper.SetCFXStream(cfxStream);
	}

	public static int AddExtentionData(DRMProcessorWrapper drmWrapper, String key, String data) {
		return drmWrapper.AddExtentionData(key, data);
	}

	public static int GetRequest(DRMProcessorWrapper drmWrapper, DmBytesArray request) {
		return drmWrapper.GetRequest(request);
	}

	public static int GetLicenseUrl(DRMProcessorWrapper drmWrapper, DmList urlList) {
		return drmWrapper.GetLicenseUrl(urlList);
	}

	public static int GetContentUrl(DRMProcessorWrapper drmWrapper, DmList urlList) {
		return drmWrapper.GetContentUrl(urlList);
	}

	public static int SetLicenseFileName(DRMProcessorWrapper drmWrapper, String fileName) {
		return drmWrapper.SetLicenseFileName(fileName);
	}

	/**
	 * SaveLicense and ValidateReturn both take raw bytes plus a DmString for the error message,
	 * and hand both to the processor as they are.
	 */
	public static int SaveLicense(DRMProcessorWrapper drmWrapper, byte[] buff, DmString errMsg) {
		return drmWrapper.SaveLicense(buff, errMsg);
	}

	public static int GetReturnLicenseUrl(DRMProcessorWrapper drmWrapper, DmList urlList) {
		return drmWrapper.GetReturnLicenseUrl(urlList);
	}

	public static int GetReturnRequest(DRMProcessorWrapper drmWrapper, DmBytesArray request) {
		return drmWrapper.GetReturnRequest(request);
	}

	public static int ValidateReturn(DRMProcessorWrapper drmWrapper, byte[] buff, DmString errMsg) {
		return drmWrapper.ValidateReturn(buff, errMsg);
	}
}
