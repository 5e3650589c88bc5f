/*
 * Puts plain text on the system clipboard and reads it back through the older
 * android.text.ClipboardManager, hence the deprecation suppression.
 */
package com.galvovex.apabi.r2kClient.reading.book;

import android.content.Context;
import android.text.ClipboardManager;

@SuppressWarnings("deprecation")
public class R2KCKClipboardUtil {
	public static void setText(Context context, String text) {
		// A null context or text, or a missing clipboard service, makes the call do nothing,
		// without error.
		if (context != null && text != null) {
			ClipboardManager cm = (ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			if (cm != null) {
				cm.setText(text);
			}
		}

	}
	
	/**
	 * @return 剪贴板中的文本，没有时为 null
	 */
	public static String getText(Context context) {
		String rs = null;
		if (context != null) {
			ClipboardManager cm = (ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			if (cm != null) {
				 boolean isData = cm.hasText();
				 if(isData){
					 rs = cm.getText().toString();
				 }
			}
		}
		return rs;
	}
}
