/*
 * Single-method interface that exposes a page number through getPageNo.
 */
package com.galvovex.apabikit.def;

/**
 * 能给出所在页码的阅读数据
 */
public interface PageIndexed {
	int getPageNo();
}
