/*
 * Holds static paper lists, id maps and a count for the whole process, which the fragments and the
 * adapter read and replace directly.
 */
package com.galvovex.apabi.r2kClient.list.paper;

import com.galvovex.apabi.r2kClient.model.paper.R2KCKPaper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class R2KCKPapersInfo {
	public static List<R2KCKPaper> subscribePapers = new ArrayList<R2KCKPaper>();
	public static List<R2KCKPaper> subscribePapers_from_book = new ArrayList<R2KCKPaper>();
	public static List<R2KCKPaper> hasCebxSubscribePapers = new ArrayList<R2KCKPaper>();
	public static List<R2KCKPaper> customPostionPapers = new ArrayList<R2KCKPaper>();
	public static List<R2KCKPaper> recommendPapers = new ArrayList<R2KCKPaper>();
	public static List<R2KCKPaper> recommendPapersFromCache = new ArrayList<R2KCKPaper>();
	public static Map<String, String> paperId = new HashMap<String, String>();
	/**
	 * Keys are ids of papers whose grid cell shows the new badge. Opening a paper removes its id.
	 */
	public static Map<String, String> newIconId = new HashMap<String, String>();
	/**
	 * Decremented after each successful unsubscribe.
	 */
	public static int paperNum;
}
