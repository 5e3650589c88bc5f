/*
 * Feeds bookmark records to a list view, one row per record showing its title, time and a position
 * label. The list passed in is kept by reference, so changes made to it elsewhere appear after
 * notifyDataSetChanged; a null list is replaced by an empty one. Row views are recycled through a
 * ViewHolder stored in each row's tag.
 */
package com.galvovex.apabi.r2kClient.reading.book.bookmark;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvovex.apabi.r2kClient.R;
import com.galvovex.apabikit.domain.BookmarkRecord;
import com.galvovex.apabikit.domain.FileTypeRecognizer;

import java.util.LinkedList;
import java.util.List;

public class R2KCKBookmarkAdapter extends BaseAdapter {

	private Context context;
	private List<BookmarkRecord> mItems;
	private LayoutInflater mInflater;
	/**
	 * File type code given by the caller; it decides whether positions read as pages, chapters or
	 * nothing.
	 */
	private int fileType = -1;

	public R2KCKBookmarkAdapter(Context context, List<BookmarkRecord> items, int fileType) {
		this.context = context;
		mItems = items;
		if (mItems == null) {
			mItems = new LinkedList<BookmarkRecord>();
		}
		mInflater = LayoutInflater.from(context);
		this.fileType = fileType;
	}

	public int getCount() {
		return mItems.size();
	}

	public Object getItem(int position) {

		// Out-of-range positions give null instead of throwing.
		return (mItems == null || position < 0 || position >= mItems.size()) ? null
				: mItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// A new row is inflated only when no recycled view arrives; the holder caches the three
		// text views so rebinding later skips findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.bookmark_item, null);
			holder = new ViewHolder();
			holder.mTitle = (TextView) convertView.findViewById(R.id.bookmark_title);
			holder.mTime = (TextView) convertView
					.findViewById(R.id.bookmark_description_time);
			holder.mPageNum = (TextView) convertView
					.findViewById(R.id.bookmark_description_pagenum);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		BookmarkRecord record = mItems.get(position);
		if (record != null) {
			holder.mTitle.setText(record.getTitle());
			holder.mTime.setText(record.getRecordTime4Show());
			String pos = getPosForShow(record);
			holder.mPageNum.setText(pos);
		}

		return convertView;
	}

	private String getPosForShow(BookmarkRecord record) {
		String ret = "";
		int index = 0;
		// CEBX and PDF share the page wording, EPUB uses the chapter wording, and any other type
		// gives an empty label; for example, index 12 in a PDF gives the page prefix string, "12",
		// then the page symbol string.
		switch (fileType) {
		case FileTypeRecognizer.TYPE_CEBX:
		case FileTypeRecognizer.TYPE_PDF:
			index = record.getIndex();
			ret = new StringBuilder(this.context.getString(R.string.front_page_number_text))
								.append(Integer.toString(index))
								.append(this.context.getString(R.string.symbol_page))
								.toString();
			break;
		case FileTypeRecognizer.TYPE_EPUB:
			index = record.getIndex();
			ret = new StringBuilder(this.context.getString(R.string.front_chapter_number_text))
								.append(Integer.toString(index))
								.append(this.context.getString(R.string.symbol_chapter))
								.toString();
			break;
		default:
			break;
		}
		return ret;
	}

	/**
	 * Remove a bookmark item
	 * @param index
	 */
	public void remoe(int index) {
		// An out-of-range index throws from List.remove; the adapter refreshes right after
		// removing.
		mItems.remove(index);
		notifyDataSetChanged();
	}

	private class ViewHolder {
		TextView mTitle;
		TextView mTime;
		TextView mPageNum;
	}

}
