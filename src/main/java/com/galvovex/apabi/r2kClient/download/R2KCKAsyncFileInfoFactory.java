/*
 * Shares one R2KCKAsyncFileInfo per local file path and counts its users. create returns the
 * existing info or builds a new one, and each call raises the count. close lowers it and closes
 * the index file when it reaches zero. Both run synchronized on the single static factory, so
 * lookups and counts do not race.
 */
package com.galvovex.apabi.r2kClient.download;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

class R2KCKAsyncFileInfoFactory {
	/**
	 * get raises the count, so each create must be matched by exactly one close.
	 */
	class R2KCKRefCount<T> {
		private int refCount = 0;
		private T referent = null;

		public R2KCKRefCount(T referent) {
			this.referent = referent;
		}

		public int addRef() {
			return ++refCount;
		}

		public int release() {
			return --refCount;
		}

		public T get() {
			addRef();
			return referent;
		}
	}

	static R2KCKAsyncFileInfoFactory factory = new R2KCKAsyncFileInfoFactory();
	private static Map<String, R2KCKRefCount<R2KCKAsyncFileInfo>> instances = new HashMap<String, R2KCKRefCount<R2KCKAsyncFileInfo>>();

	public static R2KCKAsyncFileInfo createAsyncFileInfo(String localFile, String url)
			throws IOException {
		return factory.create(localFile, url);
	}

	public static void closeAsyncFileInfo(R2KCKAsyncFileInfo asyncFileInfo) throws IOException {
		factory.close(asyncFileInfo);
	}

	synchronized R2KCKAsyncFileInfo create(String localFile, String url)
			throws IOException {
		R2KCKRefCount<R2KCKAsyncFileInfo> rfObj;
		if (instances.containsKey(localFile)) {
			rfObj = instances.get(localFile);
		} else {
			rfObj = new R2KCKRefCount<R2KCKAsyncFileInfo>(new R2KCKAsyncFileInfo(localFile, url));
			instances.put(localFile, rfObj);
		}

		return rfObj.get();
	}

	synchronized void close(R2KCKAsyncFileInfo asyncFileInfo) throws IOException {
		String localFile = asyncFileInfo.getLocalFile();
		R2KCKRefCount<R2KCKAsyncFileInfo> rfObj = instances.get(localFile);
		// The entry is removed before closing, so a later create for the same path reads the index
		// file anew.
		if (rfObj.release() == 0) {
			instances.remove(localFile);
			asyncFileInfo.close();
		}
	}
}
