package com.galvovex.apabikit.domain.settings;

/**
 * CEBX版式设置
 */
public class CEBXFixed {
}
