/*
 * Returns the system paging touch slop from a ViewConfiguration, scaled for the screen density.
 */
package com.galvovex.apabi.r2kClient.reading.paper.view.fixed;

import android.view.ViewConfiguration;

class R2KCKViewConfigurationCompatFroyo {
    public static int getScaledPagingTouchSlop(ViewConfiguration config) {
        return config.getScaledPagingTouchSlop();
    }
}
