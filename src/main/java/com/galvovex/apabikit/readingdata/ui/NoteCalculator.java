/*
 * Implementations write the position into dest and return whether one could be computed.
 */
package com.galvovex.apabikit.readingdata.ui;

import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.def.Note;

/**
 * 计算批注在当前页面上的显示位置
 */
public interface NoteCalculator {
	boolean getNotePosition(Note note, FloatPoint dest);
}
