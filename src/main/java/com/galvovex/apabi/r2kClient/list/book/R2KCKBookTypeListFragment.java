/*
 * Shows a paged list of the books in the category held in R2KCKBookInfo and opens a book's detail
 * screen on tap. onCreateView resets the page to 1 and the first-load flag to 0, and InitView
 * binds the static views. Only after that, onActivityCreated builds the list and adapter and
 * starts the first fetch. getListData fetches one page on a worker thread and hands the parsed
 * books to booktypeListHandler as message BOOK_UPDATE_TYPELIST_DATA. onLoad waits three seconds,
 * advances the page and fetches again. Since getListData is static and uses the static views, it
 * needs InitView to have run first.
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
import android.widget.LinearLayout;

import com.galvovex.apabi.r2kClient.R;
import com.galvovex.apabi.r2kClient.R2KCKNewspaperBookActivity;
import com.galvovex.apabi.r2kClient.api.book.R2KCKApabiProtocal;
import com.galvovex.apabi.r2kClient.list.paper.R2KCKCommonUtil;
import com.galvovex.apabi.r2kClient.model.book.R2KCKApabiDownBookInfo;
import com.galvovex.apabi.r2kClient.utils.book.R2KCKApabiBookXMLParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class R2KCKBookTypeListFragment extends Fragment implements
		R2KCKBookListview.IsLoadingListener {

	private View view;
	public static R2KCKBookHandler booktypeListHandler = new R2KCKBookHandler();
	public static R2KCKBookListview booktypelistview;
	public static List<R2KCKApabiDownBookInfo> list;// 书籍信息集合
	public static Vector<Object> xRecordList = new Vector<Object>();// 存放XML解析数据Object
	public static R2KCKBookShowListAdapter adapter;
	public static LinearLayout mLinearLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The paging state is reset on every view creation, so a reopened list starts again from
		// page 1.
		R2KCKBookInfo.BooktypelistFirstload = 0;
		R2KCKBookInfo.Booktypepage = 1;
		view = inflater.inflate(R.layout.typenext_xlistview_books, container,
				false);
		InitView();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// InitData runs here rather than in onCreateView, after InitView has set booktypelistview,
		// which it uses.
		InitData();
	}

	private void InitData() {
		// A fresh list replaces the static one; the click handler reads book details from this
		// list by position.
		list = new ArrayList<R2KCKApabiDownBookInfo>();
		// The fetch is asynchronous, so the adapter is created and bound before any data arrives;
		// results come back only through the handler.
		getListData();
		adapter = new R2KCKBookShowListAdapter(getActivity(), list,
				booktypelistview);
		booktypelistview.setAdapter(adapter);
		booktypelistview.setOnLoadingListener(this);
		booktypelistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SharedPreferences mSharedPreferences = getActivity()
						.getSharedPreferences("bookDetail", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				editor.putString("book_detail_bookid", list.get(position)
						.getFileUID());
				editor.putString("book_detail_title", list.get(position)
						.getTitle());
				editor.putString("book_detail_publisher", list.get(position)
						.getPublisher());
				editor.putString("book_detail_coverUrl", list.get(position)
						.getCoverUrl());
				editor.putString("book_detail_creator", list.get(position)
						.getCreator());
				editor.putString("book_detail_publishDate", list.get(position)
						.getPublishDate());
				editor.putString("book_detail_abstractInfo", list.get(position)
						.getAbstractInfo());
				editor.commit();
				R2KCKNewspaperBookActivity mNewspaperBookActivity = (R2KCKNewspaperBookActivity) getActivity();
				R2KCKBookInfo.bookDetail_back = 5;
				mNewspaperBookActivity.SelectionFragment(6);
			}
		});
	}

	/**
	 * book_top_title is read from the activity's field, so getActivity() must already return the
	 * R2KCKNewspaperBookActivity when this runs.
	 */
	private void InitView() {
		booktypelistview = (R2KCKBookListview) view
				.findViewById(R.id.booktypelistview);
		R2KCKBookInfo.booktype_second_top_text_title =  ((R2KCKNewspaperBookActivity) getActivity())
				.book_top_title;
		mLinearLayout = (LinearLayout) view.findViewById(R.id.zhe_t);
	}

	public static void getListData() {
		// When the check returns 0, paging is reset to page 1 and the list view is closed, but the
		// fetch below still starts.
		if (0 == R2KCKCommonUtil.isNetworkAvailable(R2KCKBookInfo.activity)) {
			R2KCKBookInfo.Booktypepage = 1;
			R2KCKBookInfo.BooktypelistFirstload = 0;
			booktypelistview.colseView();
		}
		// The mLinearLayout view is shown only when the flag is 1; within this class the flag is
		// only ever set to 0.
		if (R2KCKBookInfo.BooktypelistFirstload == 1) {
			mLinearLayout.setVisibility(View.VISIBLE);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				R2KCKApabiBookXMLParser parse = new R2KCKApabiBookXMLParser();
				// The request is built from the selected category code and type, the current page
				// number and the page size.
				String xml = R2KCKApabiProtocal.getBooklistByCatalogUrl(
						R2KCKBookInfo.cateitem_code, R2KCKBookInfo.Booktypepage,
						R2KCKBookInfo.category_type,
						R2KCKBookInfo.Booktypepagesize);
				parse.parse(xml);
				List<R2KCKApabiDownBookInfo> mlist = new ArrayList<R2KCKApabiDownBookInfo>();
				Vector<Object> records = parse.mRecordList;
				// The static xRecordList is replaced with this page's records, so it holds only
				// the latest page rather than all pages loaded so far.
				xRecordList = records;
				if (records.size() > 0) {
					for (int i = 0; i < records.size(); i++) {
						R2KCKApabiDownBookInfo mApabiBookInfo = (R2KCKApabiDownBookInfo) records
								.get(i);
						mlist.add(mApabiBookInfo);
					}
				} else {
					// An empty result counts as the end of the list only after the first page. For
					// example, if page 3 returns no records, getMore becomes 3 and message 17 is
					// sent; if page 1 returns none, only the update message below is sent.
					if (R2KCKBookInfo.Booktypepage > 1) {
						R2KCKBookInfo.getMore = 3;
						booktypeListHandler.sendEmptyMessage(17);
					}
				}
				// The update message is sent for every page, even an empty one, with the page's
				// books as its obj.
				Message message = new Message();
				message.what = R2KCKBookInfo.BOOK_UPDATE_TYPELIST_DATA;
				message.obj = mlist;
				booktypeListHandler.sendMessage(message);
			}
		}).start();
	}

	@Override
	public void onLoad() {
		// After a 3000 ms delay the page goes up by one, for example from 2 to 3. complateLoad is
		// called as soon as the fetch thread has started, before that page's data arrives.
		booktypeListHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				R2KCKBookInfo.BooktypelistFirstload = 0;
				R2KCKBookInfo.Booktypepage = R2KCKBookInfo.Booktypepage + 1;
				getListData();
				booktypelistview.complateLoad();
			}
		}, 3000);
	}
}
