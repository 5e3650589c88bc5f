package com.galvovex.pdfkit;

/**
 * Filled by PDFDocWrapper.GetPDFVersion.
 */
public class PDFVersion {
}
