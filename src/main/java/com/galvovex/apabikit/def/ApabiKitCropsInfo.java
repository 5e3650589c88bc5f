package com.galvovex.apabikit.def;

/**
 * 页面裁切信息（接口参数）
 */
public class ApabiKitCropsInfo {
}
