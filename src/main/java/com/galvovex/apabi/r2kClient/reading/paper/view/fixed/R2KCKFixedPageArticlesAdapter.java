/*
 * Feeds a list with one row per article of the given page, each row showing the article name. Rows
 * are inflated once and then reused.
 */
package com.galvovex.apabi.r2kClient.reading.paper.view.fixed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvovex.apabi.r2kClient.R;
import com.galvovex.apabi.r2kClient.model.paper.R2KCKPaperPage;

/**
 * The headlines of the articles on one page.
 */
public class R2KCKFixedPageArticlesAdapter extends BaseAdapter {
	private Activity context;
	private R2KCKPaperPage paperPage;

	public R2KCKFixedPageArticlesAdapter(Activity context, R2KCKPaperPage paperPage) {
		this.context = context;
		this.paperPage = paperPage;
	}

	@Override
	public int getCount() {
		// paperPage and its articles list must be non-null, since getCount and getView read them
		// without checks.
		return paperPage.articles.size();
	}

	@Override
	public Object getItem(int position) {
		return paperPage.articles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is kept as it is, and only its label text is replaced.
		if (convertView == null) {
			convertView = context.getLayoutInflater().inflate(R.layout.fixed_articles_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.select_label)).setText(paperPage.articles.get(position).getArticleName());
		return convertView;
	}
}
