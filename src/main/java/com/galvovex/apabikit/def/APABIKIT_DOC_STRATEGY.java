/*
 * Selects fixed-layout or reflow handling; in declaration order DOC_FIXED comes first, with
 * ordinal 0.
 */
package com.galvovex.apabikit.def;

/**
 * 文档阅读模式：版式或流式
 */
public enum APABIKIT_DOC_STRATEGY {
	DOC_FIXED,
	DOC_REFLOW
}
