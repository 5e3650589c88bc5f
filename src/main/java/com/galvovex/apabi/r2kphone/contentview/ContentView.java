/*
 * Defines the shared contract for the pages a host Activity can show: a type code, open, the root
 * ViewGroup, and lifecycle hooks, along with a common Activity reference.
 */
package com.galvovex.apabi.r2kphone.contentview;

import android.app.Activity;
import android.view.ViewGroup;

public abstract class ContentView {

	/**
	 * ContentViewBuilder maps these codes to the concrete views.
	 */
	public final static int BOOK_CONTENT = 0;
	public final static int RESOURCE_CONTENT = 1;
	public final static int INTEGRAL_CONTENT = 2;

	protected ViewGroup layoutContent = null;
	protected Activity context = null;

	public abstract int getContentType();

	// called when enter this view
	public abstract boolean open(String param);

	public abstract ViewGroup getLayoutContent();

	public abstract void refresh(String params);

	public abstract void onDestory();

	public abstract void sendInfo();

	public ContentView(Activity context) {
		this.context = context;
	}

	public ContentView() {
	}

	public void updateContext(Activity context) {
		this.context = context;
	}

}
