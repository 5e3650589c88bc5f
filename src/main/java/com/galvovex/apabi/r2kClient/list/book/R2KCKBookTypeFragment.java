/*
 * Shows the first-level book categories in a ListView and leads on to the second-level category
 * screen. On creation, if the network check returns 0, the list is read from the serialized file
 * "serBooksTypelist". Otherwise a background thread fetches and parses the catalog XML, and the
 * parsed items are appended on the handler's thread to the list already bound to the adapter.
 * Tapping a row saves the category name, hands the item to the activity, sends message 13 to the
 * second-level fragment's handler and switches to fragment 4. onDestroy writes a non-empty list
 * back to the cache file, and the list, ListView and adapter are static, so they outlive each
 * instance.
 */
package com.galvovex.apabi.r2kClient.list.book;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galvovex.apabi.r2kClient.R;
import com.galvovex.apabi.r2kClient.R2KCKNewspaperBookActivity;
import com.galvovex.apabi.r2kClient.api.book.R2KCKApabiProtocal;
import com.galvovex.apabi.r2kClient.list.paper.R2KCKCommonUtil;
import com.galvovex.apabi.r2kClient.model.book.R2KCKApabiCategoryItem;
import com.galvovex.apabi.r2kClient.utils.book.R2KCKApabiCategoryXMLParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class R2KCKBookTypeFragment extends Fragment{
	public static R2KCKBookHandler booktypeFirstHandler = new R2KCKBookHandler();
	public static ListView mListView;
	private View view;
	protected Context context;
	public static List<R2KCKApabiCategoryItem> list;
	public Vector<Object> xRecordList = new Vector<Object>();// 存放XML解析数据Object
	private static R2KCKBookTypeFirstAdapter adapter;
	private static R2KCKBookTypeFragment mBookTypeFragment;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.listview_books_type, container, false);
		mListView = (ListView) view.findViewById(R.id.booktype_ListView);
		// context must be set before InitData, because the cache-file read in InitData and the
		// write in onDestroy both use it.
		context = R2KCKBookInfo.activity;
		InitData();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SharedPreferences mSharedPreferences = getActivity()
						.getSharedPreferences("bookfirsttype", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				// The position indexes the same static list the adapter was built from, so the
				// saved name and the item passed to setBook match the tapped row.
				editor.putString("book_type_name",
						list.get(position).getName());
				editor.commit();
				((R2KCKBaseActivity)getActivity()).setBook(list.get(position));
				// Message 13 goes to the second-level fragment's handler before the switch to
				// fragment 4.
				R2KCKBookTypeSecondFragment.booktypeSecondHandler.sendEmptyMessage(13);
				((R2KCKNewspaperBookActivity) getActivity()).SelectionFragment(4);
			}
		});
		return view;
	}

	private void InitData() {
		if (0 == R2KCKCommonUtil.isNetworkAvailable(getActivity())) {
			// Because list is static, when the cache file is missing it keeps whatever an earlier
			// instance left in it; only a null value is replaced by an empty list below.
			if(R2KCKCommonUtil.fileIsExists(context, "serBooksTypelist")){
				Object s = R2KCKCommonUtil.DeSerFile(context, "serBooksTypelist");
				list = (ArrayList<R2KCKApabiCategoryItem>)s;
			}
		} else {
			// This returns an empty list at once, and the items are added later, so the adapter
			// starts empty in this branch.
			list = getbooktypeListData();
		}
		if (list == null) {
			list = new ArrayList<R2KCKApabiCategoryItem>();
		}
		adapter = new R2KCKBookTypeFirstAdapter(getActivity(), list);
		mListView.setAdapter(adapter);
	}
	
	/**
	 * The instance is created lazily on the first call and returned on every later call.
	 */
	public static R2KCKBookTypeFragment getBookTypeFragment(){
		if(mBookTypeFragment == null){
			mBookTypeFragment = new R2KCKBookTypeFragment();
		}
		return mBookTypeFragment;
	}

	public List<R2KCKApabiCategoryItem> getbooktypeListData() {
		// mlist is final so that the posted Runnable can fill the same object that was returned
		// and bound to the adapter.
		final List<R2KCKApabiCategoryItem> mlist = new ArrayList<R2KCKApabiCategoryItem>();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String xmlurl = R2KCKApabiProtocal
						.getCataloglistUrl(1);
				R2KCKApabiCategoryXMLParser parse = new R2KCKApabiCategoryXMLParser();
				parse.parse(xmlurl);
				xRecordList = parse.mRecordList;
				final List<R2KCKApabiCategoryItem> loaded = new ArrayList<R2KCKApabiCategoryItem>();
				if (xRecordList.size() > 0) {
					for (int i = 0; i < xRecordList.size(); i++) {
						R2KCKApabiCategoryItem category = (R2KCKApabiCategoryItem) xRecordList
								.get(i);
						loaded.add(category);
					}
				} 
				// The items are copied into loaded on the worker thread and only moved into mlist
				// inside the posted Runnable, so the bound list changes on the handler's thread.
				booktypeFirstHandler.post(new Runnable() {
					@Override
					public void run() {
						mlist.addAll(loaded);
						// dispatchMessage handles message 12 synchronously, right after addAll,
						// instead of queueing it behind other messages.
						booktypeFirstHandler.dispatchMessage(Message.obtain(booktypeFirstHandler, 12));
					}
				});
			}
		}).start();

		return mlist;
	}
	@Override
	public void onDestroy() {
		// An empty or null list is not saved, so a failed or empty load leaves the earlier cache
		// file untouched.
		if (list != null && !list.isEmpty()) {
			R2KCKCommonUtil.SerFile(context, "serBooksTypelist",list);
		}
		super.onDestroy();
	}
}
