/*
 * Holds shared default colors for highlight, crossout and underline annotations in one lazily
 * created instance; callers read or overwrite the public fields directly.
 */
package com.galvovex.apabikit.readingdata.defs;

import android.graphics.Color;

public class CustomReadingDataConfig {
    static CustomReadingDataConfig mInstance = null;

    // default colors of the annotations
    public int colorOfHighlight;
    public int colorOfCrossout;
    public int colorOfUnderline;

    private CustomReadingDataConfig() {
        colorOfCrossout = Color.RED;
        colorOfUnderline = Color.RED;
        colorOfHighlight = 0xffffef71;
    }

    public static CustomReadingDataConfig getInstance() {
        // Creates the instance on the first call and returns that same object afterwards, so a
        // field change made by one caller is seen by all.
        return (mInstance != null ? mInstance : (mInstance = new CustomReadingDataConfig()));
    }
}
