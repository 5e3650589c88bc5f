package com.galvovex.apabikit.view.common;

/**
 * Colours shared by the selection, search hits and annotation drawing.
 */
public class GraphicDefaults {
	/** Selected text and search hits: translucent blue. */
	public static final int DEFAULT_SELECTED_TEXT_COLOR = 0x664A90E2;
	/** The handles at both ends of a selection. */
	public static final int DEFAULT_SELECT_ANCHOR_COLOR = 0xFF2A6FC9;
	/** An annotation picked for editing: translucent orange. */
	public static final int DEFAULT_ACTIVATED_COLOR = 0x66FF9900;
}
