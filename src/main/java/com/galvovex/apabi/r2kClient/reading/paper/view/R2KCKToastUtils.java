/*
 * Shows short messages one at a time: any toast still showing is hidden before a new one is built
 * for about two seconds.
 */
package com.galvovex.apabi.r2kClient.reading.paper.view;

import android.content.Context;

public class R2KCKToastUtils {

    private static R2KCKMyToast toast;

    public static void toastShow(final Context context, final String arg) {
        if (toast != null) {
            toast.hide();
        }
        toast = R2KCKMyToast.makeText(context, arg, 2 * 1000);
        toast.show();
    }

}
