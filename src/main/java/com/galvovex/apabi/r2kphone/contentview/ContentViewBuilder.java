/*
 * Creates a content view for a type code through a single builder instance that is made on first
 * use.
 */
package com.galvovex.apabi.r2kphone.contentview;

import android.app.Activity;

public class ContentViewBuilder {

	private static ContentViewBuilder instance = null;

	private ContentViewBuilder() {
	}

	public static ContentViewBuilder getInstance() {
		if (instance == null) {
			instance = new ContentViewBuilder();
		}
		return instance;
	}

	/**
	 * Returns null for any code other than the three constants. Each call makes a fresh view, and
	 * building a resource view records usage time.
	 */
	public ContentView buildContent(Activity context, int type) {

		ContentView cv = null;

		switch (type) {
		case ContentView.BOOK_CONTENT: {

			cv = new ContentBookView(context);

			break;
		}
		case ContentView.INTEGRAL_CONTENT: {

			cv = new ContentIntegralView(context);

			break;
		}
		case ContentView.RESOURCE_CONTENT: {

			cv = new ContentResourceView(context);

			break;
		}
		}

		return cv;
	}

	public void destory() {
		instance = null;
	}
}
