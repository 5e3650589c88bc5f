package com.galvovex.apabikit.def;

/**
 * 矩形区域（接口参数）
 */
public class ApabiKitRect {
}
