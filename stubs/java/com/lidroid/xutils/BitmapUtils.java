/*
 * Stand-in for xUtils 2.6's BitmapUtils (xUtils is not served as a jar by any registry): shows an
 * image from an http(s) URL or a file path in an ImageView. The image is fetched and decoded on a
 * worker thread and set on the main thread, unless the view has been given another URL meanwhile.
 * Decoded images stay in a memory cache until clearCache. Only the members the project calls.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {
	private static final ExecutorService LOADER = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "BitmapUtils");
		t.setDaemon(true);
		return t;
	});
	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private final Handler main = new Handler(Looper.getMainLooper());
	private int loadingImage;
	private int loadFailedImage;
	private Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;

	public BitmapUtils(Context context) {
		// Nothing is kept from the context: images are cached in memory only.
	}

	public BitmapUtils configDefaultLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		loadFailedImage = resId;
		return this;
	}

	public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
		bitmapConfig = config;
		return this;
	}

	public void clearCache() {
		CACHE.evictAll();
	}

	public void display(final ImageView view, final String uri) {
		view.setTag(uri);
		if (uri == null || uri.length() == 0) {
			if (loadFailedImage != 0) {
				view.setImageResource(loadFailedImage);
			}
			return;
		}
		Bitmap cached = CACHE.get(uri);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		if (loadingImage != 0) {
			view.setImageResource(loadingImage);
		}
		final Bitmap.Config config = bitmapConfig;
		LOADER.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(uri, config);
				if (bitmap != null) {
					CACHE.put(uri, bitmap);
				}
				main.post(new Runnable() {
					@Override
					public void run() {
						if (!uri.equals(view.getTag())) {
							return;
						}
						if (bitmap != null) {
							view.setImageBitmap(bitmap);
						} else if (loadFailedImage != 0) {
							view.setImageResource(loadFailedImage);
						}
					}
				});
			}
		});
	}

	private static Bitmap load(String uri, Bitmap.Config config) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = config;
		InputStream in = null;
		HttpURLConnection conn = null;
		try {
			if (uri.startsWith("http://") || uri.startsWith("https://")) {
				conn = (HttpURLConnection) new URL(uri).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(20000);
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				in = conn.getInputStream();
			} else {
				in = new FileInputStream(uri.startsWith("file://") ? uri.substring(7) : uri);
			}
			return BitmapFactory.decodeStream(in, null, options);
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
