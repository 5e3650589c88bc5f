package com.galvovex.apabikit.domain.doc.cebx;

import com.galvovex.cebxkit.CEBXFileWrapper;

/**
 * Serialized access to the CEBX kit's process-wide state (Init, font registration, Destroy).
 * The lock is static, so calls through different wrappers also wait on each other.
 */
public class CEBXSyncCaller {
	private static final Object lock = new Object();

	public static boolean isInitialized(CEBXFileWrapper fileWrapper) {
		synchronized (lock) {
			return fileWrapper.IsInitialized();
		}
	}

	/**
	 * The kit state is shared, so an initialized kit is not initialized again and the directories
	 * are then ignored.
	 */
	public static boolean init(CEBXFileWrapper fileWrapper, String resDir, String workingDir, String drmWorkingDir) {
		synchronized (lock) {
			if (fileWrapper.IsInitialized()) {
				return true;
			}
			return KernelCalls.init(fileWrapper, resDir, workingDir, drmWorkingDir);
		}
	}

	/**
	 * Success means RegisterFontFaceName returned false, as in PDFSyncCaller.
	 */
	public static boolean registerFont(CEBXFileWrapper fileWrapper, String fontFaceName, String fontFilePath) {
		synchronized (lock) {
			if (!fileWrapper.IsInitialized()) {
				return false;
			}
			return !fileWrapper.RegisterFontFaceName(fontFaceName, fontFilePath);
		}
	}

	public static boolean unInit(CEBXFileWrapper fileWrapper) {
		synchronized (lock) {
			if (!fileWrapper.IsInitialized()) {
				return false;
			}
			return fileWrapper.Destroy();
		}
	}
}
