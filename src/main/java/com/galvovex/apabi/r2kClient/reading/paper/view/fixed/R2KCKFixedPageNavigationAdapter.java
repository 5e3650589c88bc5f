/*
 * Feeds a list with one row per page of an issue. Each row shows a thumbnail loaded through the
 * shared BitmapUtils of R2KCKCommonAdapter, the page name, and a highlight if the page is
 * selected.
 */
package com.galvovex.apabi.r2kClient.reading.paper.view.fixed;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.apabi.r2kClient.R;
import com.galvovex.apabi.r2kClient.list.paper.R2KCKCommonAdapter;
import com.galvovex.apabi.r2kClient.model.paper.R2KCKPage;

import java.util.List;

/**
 * The pages of an issue in the navigation panel: thumbnail and page name, the page being read
 * (isSelected) highlighted.
 */
public class R2KCKFixedPageNavigationAdapter extends BaseAdapter {
	private Activity context;
	private List<R2KCKPage> pages;

	public R2KCKFixedPageNavigationAdapter(Activity context, List<R2KCKPage> pages) {
		this.context = context;
		this.pages = pages;
	}

	public void updateData(List<R2KCKPage> pages) {
		// The list is replaced, not copied; notifyDataSetChanged makes the list view redraw its
		// rows.
		this.pages = pages;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getItem and getView, which do not check for null, are
		// not called then.
		return pages == null ? 0 : pages.size();
	}

	@Override
	public Object getItem(int position) {
		return pages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = context.getLayoutInflater().inflate(R.layout.fixed_navi_item, parent, false);
		}
		R2KCKPage page = pages.get(position);
		R2KCKCommonAdapter.getBitmapUtils(context.getApplicationContext()).display(
				(ImageView) convertView.findViewById(R.id.image_banmian), page.icon);
		((TextView) convertView.findViewById(R.id.select_label)).setText(page.pageName);
		// Set in both cases because a recycled row still carries the highlight of the page it
		// showed before.
		convertView.setBackgroundColor(page.isSelected ? Color.rgb(0xC8, 0xEE, 0xF2) : Color.TRANSPARENT);
		return convertView;
	}
}
