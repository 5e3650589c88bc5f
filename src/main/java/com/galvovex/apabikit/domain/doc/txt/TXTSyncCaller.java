package com.galvovex.apabikit.domain.doc.txt;

import com.galvovex.txtkit.TXTAPIWrapper;

/**
 * Serialized access to the TXT kit's process-wide state (Init, font registration, Destroy).
 */
public class TXTSyncCaller {
	private static final Object lock = new Object();

	public static boolean init(TXTAPIWrapper apiWrapper, String fontDir, String userDir) {
		synchronized (lock) {
			return apiWrapper.init(fontDir, userDir);
		}
	}

	/**
	 * The TXT kit reports a registered font with a non-zero result.
	 */
	public static boolean registerFont(TXTAPIWrapper apiWrapper, String fontFaceName, String fontFilePath) {
		synchronized (lock) {
			return apiWrapper.RegisterFontFaceName(fontFaceName, fontFilePath) != 0;
		}
	}

	public static boolean unInit(TXTAPIWrapper apiWrapper) {
		synchronized (lock) {
			return apiWrapper.destroy();
		}
	}
}
