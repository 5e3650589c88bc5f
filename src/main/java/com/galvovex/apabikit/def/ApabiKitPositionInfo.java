package com.galvovex.apabikit.def;

/**
 * 阅读位置信息（接口参数）
 */
public class ApabiKitPositionInfo {
}
