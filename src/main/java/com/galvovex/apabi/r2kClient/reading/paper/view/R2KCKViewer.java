/*
 * Base for content viewers: subclasses supply their layout, open the content reporting success,
 * and release it in onDestory, using the optional Activity.
 */
package com.galvovex.apabi.r2kClient.reading.paper.view;

import android.app.Activity;
import android.view.ViewGroup;

public abstract class R2KCKViewer {
	// 显示内容的Layout
	protected ViewGroup layoutContent = null;
	protected Activity context = null;

	public R2KCKViewer() {
	}

	public R2KCKViewer(Activity context) {
		this.context = context;
	}

	public abstract ViewGroup getLayoutContent();

	public abstract boolean open();

	public abstract void onDestory();

}
