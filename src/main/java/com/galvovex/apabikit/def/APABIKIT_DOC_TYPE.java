/*
 * The four document formats: CEBX, PDF, plain text and EPUB.
 */
package com.galvovex.apabikit.def;

/**
 * 文档类型
 */
public enum APABIKIT_DOC_TYPE {
	APABIKIT_DOC_TYPE_CEBX,
	APABIKIT_DOC_TYPE_PDF,
	APABIKIT_DOC_TYPE_TXT,
	APABIKIT_DOC_TYPE_EPUB
}
