package com.galvovex.apabi.r2kClient.list.paper;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter of a R2KCKDynamicGridView: it holds its own copy of the items, so a drag can move them
 * about, and remembers which cell the grid hides while it is being dragged.
 */
public abstract class R2KCKBaseDynamicGridAdapter extends BaseAdapter implements R2KCKDynamicGridAdapterInterface {
	protected Context mContext;
	private List<Object> mItems = new ArrayList<Object>();
	private int mColumnCount;
	private Map<Integer, Boolean> mViewVisibilityMap = new HashMap<Integer, Boolean>();

	protected R2KCKBaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
		mContext = context;
		mColumnCount = columnCount;
		if (items != null) {
			mItems.addAll(items);
		}
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public List<Object> getItems() {
		return mItems;
	}

	public void add(int position, Object item) {
		mItems.add(position, item);
		notifyDataSetChanged();
	}

	public void remove(Object item) {
		mItems.remove(item);
		notifyDataSetChanged();
	}

	/**
	 * Hides the cell the grid is dragging (its place stays empty) and shows every other one.
	 */
	public void setViewVisibilityOnPosition(int position, View view) {
		Boolean visible = mViewVisibilityMap.get(position);
		view.setVisibility(visible == null || visible ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public boolean canReorder(int position) {
		return true;
	}

	@Override
	public int getColumnCount() {
		return mColumnCount;
	}

	@Override
	public void reorderItems(int originPosition, int newPosition) {
		if (newPosition < getCount()) {
			mItems.add(newPosition, mItems.remove(originPosition));
			notifyDataSetChanged();
		}
	}

	@Override
	public Map<Integer, Boolean> getViewVisibilityMap() {
		return mViewVisibilityMap;
	}
}
