package com.galvovex.apabikit.def;

/**
 * 页面信息（接口参数）
 */
public class ApabiKitPageInfo {
}
