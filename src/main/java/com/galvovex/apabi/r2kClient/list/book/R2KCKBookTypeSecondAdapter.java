/*
 * Binds each cell to an R2KCKApabiCategoryItem from the base adapter's list; any other item type
 * makes the cast fail. Cells are reused without a holder, so their views are looked up on every
 * bind.
 */
package com.galvovex.apabi.r2kClient.list.book;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvovex.apabi.r2kClient.R;
import com.galvovex.apabi.r2kClient.list.paper.R2KCKCommonAdapter;
import com.galvovex.apabi.r2kClient.model.book.R2KCKApabiCategoryItem;

import java.util.List;

/**
 * 二级分类网格：每格显示分类名，两列一行，行的底色交替
 */
public class R2KCKBookTypeSecondAdapter extends R2KCKCommonAdapter<Object, Object> {
	Activity activity;

	public R2KCKBookTypeSecondAdapter(Activity activity, List<Object> list) {
		super(activity, list);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.booktype_gridview_items, parent, false);
		}
		((TextView) convertView.findViewById(R.id.booktype_griditem_word))
				.setText(((R2KCKApabiCategoryItem) list.get(position)).getName());
		// 右列不画右边线
		convertView.findViewById(R.id.booktype_griditem_right_line)
				.setVisibility(position % 2 == 0 ? View.VISIBLE : View.INVISIBLE);
		// position / 2 is the row number in a two-column grid, and row % 2 alternates the colour:
		// positions 0 and 1 get colour one, 2 and 3 colour two, 4 and 5 colour one.
		convertView.setBackgroundResource(position / 2 % 2 == 0 ? R.color.book_type_second_background_one
				: R.color.book_type_second_background_two);
		return convertView;
	}
}
