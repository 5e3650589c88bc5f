package com.galvovex.epubkit;

/**
 * Filled by EPUBChapterWrapper.getFlowPosInfo.
 */
public class EbParseFlowPosInfo {
}
