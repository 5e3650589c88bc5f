/*
 * Shows one subject name per grid cell from the list passed in, which is kept as the same object.
 * A reused cell is only given new text. The item id is the position, and getItem returns the name.
 */
package com.galvovex.apabi.r2kClient.list.paper;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvovex.apabi.r2kClient.R;

import java.util.List;

/**
 * The subjects of the sort tab, one name per grid cell.
 */
public class R2KCKPaperSortAdapter extends BaseAdapter {
	private Activity activity;
	private List<String> sorts;

	public R2KCKPaperSortAdapter(Activity activity, List<String> sorts) {
		this.activity = activity;
		this.sorts = sorts;
	}

	@Override
	public int getCount() {
		return sorts.size();
	}

	@Override
	public Object getItem(int position) {
		return sorts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.paper_sort_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.sort_item_text)).setText(sorts.get(position));
		return convertView;
	}
}
