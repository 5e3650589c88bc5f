/*
 * Java side of a native PDF library. Native methods set up resources, open and close a document,
 * and register fonts, while open and isEncryptPDF wrap private natives. The document handle lives
 * in mDPKDoc.
 */
package com.galvovex.pdfkit;

import java.io.UnsupportedEncodingException;

public class PDFAPIWrapper {
	/**
	 * Static, so every instance shares it; IsInitialized counts only values above zero as
	 * initialized.
	 */
	private static long mInitialized = 0;

	private long mDPKDoc = 0;

	public long GetDPKDoc() {
		return mDPKDoc;
	}

	public boolean IsInitialized() {
		return mInitialized > 0;
	}

	public native boolean Init(String szResourceDir, String szUserDir, String szFontDir);

	public native boolean Destroy();

	public native boolean Open(String szFilePath);

	private native boolean nativeOpen(String szFilePath, byte[] pbPassword);

	public native void Close();

	public native boolean RegisterFontFaceName(String szFamilyName, String szFontPathName);

	/**
	 * Encodes the password as UTF-8 bytes before the native call. If the encoding throws, the
	 * stack trace is printed and false is returned without opening anything.
	 */
	public boolean open(String szFilePath, String pbPassword) {
		boolean bRet = false;
		try {
			byte[] passwordBytes = pbPassword.getBytes("UTF-8");
			if (passwordBytes != null) {
				bRet = nativeOpen(szFilePath, passwordBytes);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return bRet;
	}

	public boolean isEncryptPDF() {
		return nativeIsEncryptPDF();
	}

	private native boolean nativeIsEncryptPDF();
}
