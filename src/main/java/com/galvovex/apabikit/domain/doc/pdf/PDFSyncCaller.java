/*
 * Wraps a native PDF API object and tracks whether it is initialized and whether a file is open.
 * Most calls are serialized on one lock. init must succeed before open, registerFont or
 * setDefaultFont are used. open closes any file already open, and destroy closes the file and
 * discards the native object. getDoc returns a document wrapper for the open file and reuses the
 * cached wrapper while the native address stays the same.
 */
package com.galvovex.apabikit.domain.doc.pdf;

import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.pdfkit.PDFAPIWrapper;
import com.galvovex.pdfkit.PDFDocWrapper;

import java.io.File;

public class PDFSyncCaller {
    private PDFAPIWrapper mInnerObj;
    private boolean mIsInitialized = false;
    private boolean mIsOpen = false;
    private PDFDocWrapper mDoc = null;

    private long mDocAddr = 0;

    /**
     * The lock is static, so calls from every instance in the process are serialized against one
     * another, not only calls on the same object.
     */
    private static final Object lock = new Object();

    public boolean init(String _jniLibPath, String _workingDir,
                        String _drmWorkingDir) {
        synchronized (lock) {
            if (mInnerObj == null) {
                mInnerObj = new PDFAPIWrapper();
            }
            // Adds a trailing separator when it is missing, so /x/lib becomes /x/lib/ where the
            // separator is a slash.
            if (_jniLibPath != null && !_jniLibPath.endsWith(File.separator))
                _jniLibPath += File.separator;
            // Initialization counts as successful if this Init returns true or the native object
            // reports it is already initialized.
            mIsInitialized = mInnerObj.Init(_jniLibPath, _workingDir,
                    _drmWorkingDir) || mInnerObj.IsInitialized();

            return mIsInitialized;
        }
    }

    public boolean open(String pdfPath) {
        synchronized (lock) {
            if (!isInitialized()) {
                return false;
            }
            if (isOpen()) {
                close();
            }
            mIsOpen = mInnerObj.Open(pdfPath);
            ReaderLog.t("PDFInitializer", "Open", "return");
            return mIsOpen;
        }
    }


    public boolean open(String pdfPath, String password) {
        synchronized (lock) {
            if (!isInitialized()) {
                return false;
            }
            if (isOpen()) {
                close();
            }
            mIsOpen = mInnerObj.open(pdfPath, password);
            ReaderLog.t("PDFInitializer", "Open", "return");
            return mIsOpen;
        }
    }

    public boolean isOpen() {
        synchronized (lock) {
            return mIsOpen;
        }
    }

    public boolean isInitialized() {
        synchronized (lock) {
            return mIsInitialized;
        }
    }


    public boolean registerFont(String fontFaceName, String fontFilePath) {
        synchronized (lock) {
            boolean bResult = false;
            if (mInnerObj.IsInitialized()) {
                ReaderLog.t("PDFInitializer", "RegisterFontFaceName", "call");
                boolean bCallReturnValue = mInnerObj.RegisterFontFaceName(
                        fontFaceName, fontFilePath);
                ReaderLog.t("PDFInitializer", "RegisterFontFaceName", "return");
                // The native result is inverted, so a false return from RegisterFontFaceName is
                // reported as success.
                bResult = !bCallReturnValue ? true : false;
            }
            return bResult;
        }
    }


    public boolean setDefaultFont(String fontOrigName, int fontCharset) {
        synchronized (lock) {
            if (!mInnerObj.IsInitialized()) {
                return false;
            }
            // Acts on mDoc, which is set by setDoc or by an earlier getDoc call.
            return mDoc.SetDefaultFontFaceName(fontOrigName, fontCharset);
        }
    }


    public void close() {
        synchronized (lock) {
            if (!mIsOpen) {
                return;
            }
            mIsOpen = false;
            ReaderLog.t("PDFInitializer", "Close", "call");
            mInnerObj.Close();
            ReaderLog.t("PDFInitializer", "Close", "return");
        }
    }


    public void destroy() {
        synchronized (lock) {
            if (!isInitialized())
                return;
            if (isOpen()) {
                close();
            }
            ReaderLog.t("PDFInitializer", "Destroy", "call");
            boolean destroySuccessed = mInnerObj.Destroy();
            if (!destroySuccessed) {
                ReaderLog.t("PDFInitializer", "Destroy", "false returned");
            }
            ReaderLog.t("PDFInitializer", "Destroy", "return");
            // The native object is dropped, so a later init creates a fresh one.
            mInnerObj = null;

            mIsInitialized = false;
            mIsOpen = false;
        }
    }


    public PDFDocWrapper getDoc() {
        PDFDocWrapper tmpDoc = null;
        // Not synchronized on the lock. Returns null unless a file is open and the native document
        // address is positive.
        if (isInitialized() && isOpen()) {
            long tmpDocAddr = mInnerObj.GetDPKDoc();
            if (tmpDocAddr > 0) {
                if(mDocAddr ==tmpDocAddr&& mDoc !=null){
                    tmpDoc = mDoc;
                }else{
                    mDocAddr = tmpDocAddr;
                    mDoc = new PDFDocWrapper(tmpDocAddr);
                    tmpDoc = mDoc;
                }
            }
        }
        return tmpDoc;
    }

    public void setDoc(PDFDocWrapper doc){
        mDoc = doc;
    }

    public boolean isEncryptPDF() {
        return mInnerObj.isEncryptPDF();
    }
}
