package com.galvovex.apabikit.domain.settings;

/**
 * CEBX笔记设置
 */
public class CEBXNote {
}
