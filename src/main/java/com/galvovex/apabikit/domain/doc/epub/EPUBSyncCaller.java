package com.galvovex.apabikit.domain.doc.epub;

import com.galvovex.epubkit.EPUBAPIWrapper;

/**
 * Serialized shutdown of the EPUB kit's process-wide state.
 */
public class EPUBSyncCaller {
	private static final Object lock = new Object();

	public static boolean unInit(EPUBAPIWrapper apiWrapper) {
		synchronized (lock) {
			if (!apiWrapper.IsInitialized()) {
				return false;
			}
			return apiWrapper.Destroy();
		}
	}
}
