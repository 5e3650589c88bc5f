package com.galvovex.epubkit;

/**
 * Paragraph style used instead of the document's own; customOption says which fields count
 * (1 line gap, 2 paragraph gap, 4 indent, 8 align).
 */
public class EbParagraphStyle {
	public int customOption = 0;
	public float lineGap;
	public float paragraphGap;
	public float indent;
	public int align;
}
