/*
 * Groups every annotation kind held by the DataAccessor singleton (crossout lines, underlines,
 * highlights and notes) into one map from page number to the items on that page. getGroupedData
 * builds the map on its first call and then returns the cached map, unless refreshData asks for a
 * rebuild from the accessor. Each converter widens a typed list to BaseData, and fillToMap appends
 * the items page by page, so within a page crossouts come first, then underlines, highlights and
 * notes. The returned map is the field itself, so callers see later rebuilds.
 */
package com.galvovex.apabikit.util;

import com.galvovex.apabikit.def.BaseData;
import com.galvovex.apabikit.def.DeleteLine;
import com.galvovex.apabikit.def.Highlight;
import com.galvovex.apabikit.def.Note;
import com.galvovex.apabikit.def.UnderLine;
import com.galvovex.apabikit.domain.doc.cebx.DataAccessor;

import java.util.ArrayList;
import java.util.HashMap;

public class ReadingDataUtil {
	/**
	 * Keyed by BaseData.getPageNo(); a page with no annotations has no key at all.
	 */
	private HashMap<Integer, ArrayList<BaseData>> mMap = new HashMap<Integer, ArrayList<BaseData>>();
	private boolean mClassified = false;

	public HashMap<Integer, ArrayList<BaseData>> getGroupedData(boolean refreshData) {
		// Once grouped, the accessor is not read again until a caller passes refreshData true.
		if (mClassified && !refreshData) {
			return mMap;
		}
		fillAnnotationsAndNotesToMap();
		return mMap;
	}

	private void fillAnnotationsAndNotesToMap() {
		// 重新分组前清空旧数据，避免刷新时重复添加
		mMap.clear();

		DataAccessor dataAccessor = DataAccessor.getInstance();
		ArrayList<BaseData> tmp1 = convertCrossouts(dataAccessor.getAllDeletelines());
		fillToMap(tmp1);

		tmp1 = convertUnderlines(dataAccessor.getAllUnderlines());
		fillToMap(tmp1);
		
		tmp1 = convertHighlights(dataAccessor.getAllHighlights());
		fillToMap(tmp1);

		tmp1 = convertNotes(dataAccessor.getAllNotes());
		fillToMap(tmp1);

		mClassified = true;
	}

	private ArrayList<BaseData> convertCrossouts(ArrayList<DeleteLine> crossouts) {
		// Null and empty input both give null, which fillToMap treats as nothing to add.
		if (crossouts == null || crossouts.isEmpty()) {
			return null;
		}

		ArrayList<BaseData> ret = new ArrayList<BaseData>();
		for (DeleteLine twc : crossouts) {
			ret.add(twc);
		}
		return ret;
	}

	private ArrayList<BaseData> convertUnderlines(ArrayList<UnderLine> underlines) {
		if (underlines == null || underlines.isEmpty()) {
			return null;
		}

		ArrayList<BaseData> ret = new ArrayList<BaseData>();
		for (UnderLine twc : underlines) {
			ret.add(twc);
		}
		return ret;
	}
	
	private ArrayList<BaseData> convertHighlights(ArrayList<Highlight> highlights) {
		if (highlights == null || highlights.isEmpty()) {
			return null;
		}

		ArrayList<BaseData> ret = new ArrayList<BaseData>();
		for (Highlight twc : highlights) {
			ret.add(twc);
		}
		return ret;
	}

	private ArrayList<BaseData> convertNotes(ArrayList<Note> notes) {
		if (notes == null || notes.isEmpty()) {
			return null;
		}

		ArrayList<BaseData> ret = new ArrayList<BaseData>();
		for (Note twc : notes) {
			ret.add(twc);
		}
		return ret;
	}

	private void fillToMap(ArrayList<BaseData> pageIndexables) {
		if (pageIndexables == null) {
			return;
		}

		ArrayList<BaseData> dataList = null;
		for (BaseData e : pageIndexables) {
			// Null entries are skipped, so a page key is created only for a real item.
			if (e == null) {
				continue;
			}

			Integer pageNo = e.getPageNo();
			// The first item on a page creates that page's list; later items on the same page are
			// added to it.
			dataList = mMap.get(pageNo);
			if (dataList == null) {
				dataList = new ArrayList<BaseData>();
				dataList.add(e);
				mMap.put(pageNo, dataList);
			} else {
				dataList.add(e);
			}
		}
	}
}
