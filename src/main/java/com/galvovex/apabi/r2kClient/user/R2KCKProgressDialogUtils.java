/*
 * Builds a cancelable or modal loading dialog that shows an animated GIF. createDialog returns
 * null for a null context; otherwise it shows the dialog first and then replaces its content with
 * the view from getView.
 */
package com.galvovex.apabi.r2kClient.user;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ant.liao.GifView;
import com.galvovex.apabi.r2kClient.R;

public class R2KCKProgressDialogUtils {

	public static ProgressDialog createDialog(Context context,boolean cancelable) {
		ProgressDialog loadingDialog = null;
		if(null == context){
			return loadingDialog ;
		}
		loadingDialog = new ProgressDialog(context, R.style.loading_dialog);
		loadingDialog.setCancelable(cancelable);
		// The content is set after show() because ProgressDialog builds its own layout when it is
		// first shown, and that would replace content set earlier.
		loadingDialog.show();

		loadingDialog.setContentView(getView(context), new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		return loadingDialog;
	}
	
	public static View getView(Context c){
		LayoutInflater inflater = LayoutInflater.from(c);
		View v = inflater.inflate(R.layout.dialog, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		
		GifView loadingImage = (GifView)v.findViewById(R.id.loadingImageView);
		loadingImage.setGifImage(R.drawable.loding);
		
		// Returns the dialog_view container found inside the inflated layout, not the inflated
		// root itself.
		return layout;
	}
}
