package com.galvovex.apabi.r2kClient.reading.paper.controller;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The page images of the paper reader in memory, keyed by their file path, within an eighth of
 * the memory the process may use.
 */
public class R2KCKImageCacheMgr {
	private static R2KCKImageCacheMgr instance;

	private final LruCache<String, Bitmap> cache;

	private R2KCKImageCacheMgr() {
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		cache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	public static synchronized R2KCKImageCacheMgr getInstance() {
		if (instance == null) {
			instance = new R2KCKImageCacheMgr();
		}
		return instance;
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			cache.put(key, bitmap);
		}
	}

	/** Read by the paper reader's pager (R2KCKViewPagerScroll) to show a rendered page. */
	public Bitmap getBitmapFromMemCache(String key) {
		return key == null ? null : cache.get(key);
	}

	public void clearCache() {
		cache.evictAll();
	}
}
