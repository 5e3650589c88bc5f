package com.galvovex.apabikit.def;

/**
 * 批注信息（接口参数）
 */
public class ApabiKitAnnotationInfo {
}
