/*
 * Static unit conversions that go through the inch: millimetres and dots use the given dpi, and
 * points use 72 per inch.
 */
package com.galvovex.apabikit.util;

/**
 * 文件名：LengthConverter.java
 * 功能描述：毫米、点（像素）和磅之间的换算，1英寸为25.4毫米、72磅.
 */
public class LengthConverter {
    private static final float MILLIMETERS_PER_INCH = 25.4f;
    private static final float POINTS_PER_INCH = 72.0f;

    /**
     * For example, 25.4 mm at 300 dpi gives 300 dots. A dpi of zero makes dotsToMilliMeters divide
     * by zero, which gives Infinity or NaN.
     */
    public static float milliMetersToDots(float milliMeters, int dpi) {
        return milliMeters * dpi / MILLIMETERS_PER_INCH;
    }

    public static float dotsToMilliMeters(float dots, int dpi) {
        return dots * MILLIMETERS_PER_INCH / dpi;
    }

    /**
     * PDF的用户单位以1/72英寸（磅）计，返回每个用户单位的毫米数.
     */
    public static float pointsToMillimeters(float points) {
        // For example, 72 points give 25.4 mm.
        return points * MILLIMETERS_PER_INCH / POINTS_PER_INCH;
    }
}
