/*
 * Fixed or reflow reading state; ApabiKitSettings starts in reflow.
 */
package com.galvovex.apabikit.def;

/**
 * 阅读状态：版式或流式
 */
public enum APABIKIT_READ_STATE {
	APABIKIT_READ_STATE_FIXED,
	APABIKIT_READ_STATE_REFLOW
}
