package com.galvovex.apabikit.def;

/**
 * 页面裁切类型（仅作接口参数，尚无取值）
 */
public enum APABIKIT_CROPS_TYPE {
}
