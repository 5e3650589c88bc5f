/*
 * Builds and shows a cancel-optional loading dialog whose content is an inflated layout with an
 * animated GIF.
 */
package com.galvovex.apabi.r2kphone.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ant.liao.GifView;
import com.galvovex.apabi.r2kphone.wuxi.R;

public class ProgressDialogUtils {
	public static ProgressDialog createDialog(Context context, boolean cancelable) {
		ProgressDialog loadingDialog = null;
		// A null context returns null without showing anything, so callers must check the result.
		if(context!=null){
			loadingDialog = new ProgressDialog(context, R.style.loading_dialog);
			loadingDialog.setCancelable(cancelable);// 是否能够被返回键所取消
			loadingDialog.show();
			// The content view is set after show(). Showing a ProgressDialog runs its creation,
			// which installs its own layout, and that would replace a view set earlier.
			loadingDialog.setContentView(getView(context),
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT));
		}
		return loadingDialog;
	}

	public static View getView(Context context) {
		// The layout is inflated with no parent. The view with id dialog_view is what is returned,
		// not the inflated root.
		View v = LayoutInflater.from(context).inflate(R.layout.dialog, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		GifView imageView = (GifView) v.findViewById(R.id.loadingImageView);
		imageView.setGifImage(R.drawable.loding);
		return layout;
	}

}
