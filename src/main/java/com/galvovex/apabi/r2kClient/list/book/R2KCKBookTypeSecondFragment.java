/*
 * Shows the second-level categories in a GridView and opens the book list for the chosen one. Each
 * view creation binds a new empty list to the adapter, and the first-level fragment sends message
 * 13 to booktypeSecondHandler after a first-level category is tapped. When the network check
 * returns 0, a tap only shows the DISCONNECT toast. Otherwise the tap saves the category name in
 * the "booktype" preferences, passes the item to the activity's setBook, sends message 14 to the
 * book-list fragment's handler and switches to fragment 5. getBookTypeSecondFragment creates a
 * single instance on first use.
 */
package com.galvovex.apabi.r2kClient.list.book;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.apabi.r2kClient.R;
import com.galvovex.apabi.r2kClient.R2KCKNewspaperBookActivity;
import com.galvovex.apabi.r2kClient.list.paper.R2KCKCommonUtil;
import com.galvovex.apabi.r2kClient.model.book.R2KCKApabiCategoryItem;
import com.galvovex.apabi.r2kClient.utils.book.R2KCKToast;

import java.util.ArrayList;
import java.util.List;

public class R2KCKBookTypeSecondFragment extends Fragment implements AdapterView.OnItemClickListener {
	public static R2KCKBookHandler booktypeSecondHandler = new R2KCKBookHandler();
	public static GridView mGridView;
	private View view;
	public static R2KCKBookTypeSecondAdapter adapter;
	public static List<Object> list;
	public static TextView booktype_second_top_text_title;
	private static R2KCKBookTypeSecondFragment mBookTypeSecondFragment;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.gridview_books_type, container, false);
		booktype_second_top_text_title = ((R2KCKNewspaperBookActivity) getActivity())
				.book_top_title;
		// Each creation replaces the static list with a new empty one, so entries from an earlier
		// view do not carry over.
		list = new ArrayList<Object>();
		mGridView = (GridView) view.findViewById(R.id.book_type_gridview);
		adapter = new R2KCKBookTypeSecondAdapter(getActivity(), list);
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(this);
		return view;
	}
	
	/**
	 * The same instance is returned on every call after the first.
	 */
	public static R2KCKBookTypeSecondFragment getBookTypeSecondFragment(){
		if(mBookTypeSecondFragment == null){
			mBookTypeSecondFragment = new R2KCKBookTypeSecondFragment();
		}
		return mBookTypeSecondFragment;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (0 == R2KCKCommonUtil.isNetworkAvailable(getActivity())) {
			R2KCKToast.makeText(getActivity(), R2KCKBookInfo.DISCONNECT,
					Toast.LENGTH_SHORT).show();
		}
		else{

		SharedPreferences mSharedPreferences = getActivity()
				.getSharedPreferences("booktype",
						Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		// Entries are stored as Object and cast here, so each entry must be an
		// R2KCKApabiCategoryItem, or the tap throws ClassCastException.
		editor.putString("book_type_name",
				((R2KCKApabiCategoryItem) list.get(position))
				.getName());
		editor.commit();
		R2KCKApabiCategoryItem category = (R2KCKApabiCategoryItem) list.get(position);
		((R2KCKBaseActivity)getActivity()).setBook(category);
		// Message 14 is queued for the book-list handler before fragment 5 is shown.
		R2KCKBookTypeListFragment.booktypeListHandler.sendEmptyMessage(14);
		((R2KCKNewspaperBookActivity) getActivity())
		.SelectionFragment(5);
		}
	}
}
