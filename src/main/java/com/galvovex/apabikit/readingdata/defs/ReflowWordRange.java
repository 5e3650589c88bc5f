/*
 * A plain data holder with no logic. Only hitRange is allocated up front, so elems, head and tail
 * stay null until a caller assigns them.
 */
package com.galvovex.apabikit.readingdata.defs;

import com.galvovex.apabikit.readingdatacmndef.Range;
import com.galvovex.cebxkit.CxFlowElemInfo;

import java.util.ArrayList;

/**
 * 流式页面上点中的词：所在行的元素、行号，以及词在行内的元素范围和首尾元素
 */
public class ReflowWordRange {
	public ArrayList<CxFlowElemInfo> elems;
	public int rowIndex;
	public Range hitRange = new Range();
	public CxFlowElemInfo head;
	public CxFlowElemInfo tail;
}
