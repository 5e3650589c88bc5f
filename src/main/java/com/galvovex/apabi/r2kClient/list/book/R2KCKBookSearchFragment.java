/*
 * Runs a paged book search inside a fragment that borrows its search box, search button and clear
 * button from the hosting R2KCKNewspaperBookActivity. A search from the keyboard or the button
 * resets to page 1, clears the shared list and starts getListData on a worker thread, which parses
 * one page of results and hands it to bookSearchHandler. Scrolling to the end calls onLoad, which
 * fetches the next page after a delay. searchGeneration ties each request to the search that
 * started it, so results from an older search are dropped. Tapping a result stores its details in
 * preferences and asks the activity to open another fragment.
 */
package com.galvovex.apabi.r2kClient.list.book;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovex.apabi.r2kClient.R;
import com.galvovex.apabi.r2kClient.R2KCKNewspaperBookActivity;
import com.galvovex.apabi.r2kClient.api.book.R2KCKApabiProtocal;
import com.galvovex.apabi.r2kClient.model.book.R2KCKApabiDownBookInfo;
import com.galvovex.apabi.r2kClient.utils.book.R2KCKApabiBookXMLParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class R2KCKBookSearchFragment extends Fragment implements R2KCKBookListview.IsLoadingListener {
	public static LinearLayout mLinearLayout;
	public static LinearLayout nodataLinearLayout;
	private View view;
	private ImageView quit_searchtopbarimage_bt;
	private EditText s_EditText;
	private ImageButton booksearch_top_imgbtn_right;
	/**
	 * Results in getListData are read into a local of the same name, not into this field.
	 */
	private Vector<Object> xRecordList = new Vector<Object>();
	public static List<R2KCKApabiDownBookInfo> list;
	/**
	 * Each request asks for this many records; with page 2 and size 10 the call is
	 * getSearchBookUrl(2, keywords, 10).
	 */
	private int Booksearchpagesize = 10;
	private int Booksearchpage = 1;
	/**
	 * Raised by each new search; it is volatile because worker threads compare it against the
	 * value they captured.
	 */
	private volatile int searchGeneration = 0;
	public static R2KCKBookShowListAdapter adapter;
	public static R2KCKBookListview booksearchlistview;
	public static R2KCKBookHandler bookSearchHandler = new R2KCKBookHandler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The page is reset here as well as in both search handlers, so a recreated view starts
		// again at page 1.
		Booksearchpage = 1;// 每次点击搜索时都将搜索结果下标置为1

		view = inflater.inflate(R.layout.books_search, container, false);
		InitView();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView has run InitView, because the adapter needs booksearchlistview;
		// the listeners set up next need list to exist.
		InitData();
		enterKEY();// 搜索框软件盘下enter键事件
		rightsearch();// 通过右上角按钮进行搜索
		searchwordschange();
	}

	private void InitView() {// 初始化页面
		// These views come from the activity, so the cast fails if the fragment is hosted by any
		// other activity type.
		quit_searchtopbarimage_bt = ((R2KCKNewspaperBookActivity) getActivity()).book_searchtopbarimage_bt;
		mLinearLayout = (LinearLayout) view.findViewById(R.id.zhe_s);
		booksearchlistview = (R2KCKBookListview) view.findViewById(R.id.booksearchlistview);
		booksearchlistview.colseView();
		nodataLinearLayout = (LinearLayout) view.findViewById(R.id.nodata);
		s_EditText = ((R2KCKNewspaperBookActivity) getActivity()).book_search_edittext;
		booksearch_top_imgbtn_right = ((R2KCKNewspaperBookActivity)getActivity()).book_top_imgbtn_right;
	}

	private void InitData() {
		list = new ArrayList<R2KCKApabiDownBookInfo>();
		adapter = new R2KCKBookShowListAdapter(getActivity(),list,booksearchlistview);
		booksearchlistview.setAdapter(adapter);
		// Registering this fragment makes the list view call onLoad when it wants more rows.
		booksearchlistview.setOnLoadingListener(this);
	}

	/**
	 * 搜索框软件盘下enter键事件
	 */
	private void enterKEY() {
		s_EditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Any other editor action falls through to return false.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {// 软键盘的放大镜就是这个动作
							Booksearchpage = 1;
							String search_word = s_EditText.getText()
									.toString();// 将输入框中的文字传递给搜索方法那边
							R2KCKBookInfo.search_words = search_word;
							mLinearLayout.setVisibility(View.VISIBLE);
							// Raising the generation and removing queued update messages before
							// clearing the list keeps rows from an earlier search out of the new
							// results.
							searchGeneration++;
							bookSearchHandler.removeMessages(R2KCKBookInfo.BOOK_UPDATE_SEARCH_DATA);
							list.clear();// 将存放数据的list清空
							getListData(R2KCKBookInfo.search_words);// 搜索方法
							CloseKeyboard(s_EditText);
							// The listener is set again on every search and reads list by position
							// when tapped, so it always sees the current results.
							booksearchlistview
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(
												AdapterView<?> parent, View view,
												int position, long id) {
											SharedPreferences mSharedPreferences = getActivity().getSharedPreferences("bookDetail",
													Context.MODE_PRIVATE);
											SharedPreferences.Editor editor = mSharedPreferences.edit();
											editor.putString("book_detail_bookid", list.get(position).getFileUID());
											editor.putString("book_detail_title", list.get(position).getTitle());
											editor.putString("book_detail_publisher", list.get(position).getPublisher());
											editor.putString("book_detail_coverUrl", list.get(position).getCoverUrl());
											editor.putString("book_detail_creator", list.get(position).getCreator());
											editor.putString("book_detail_publishDate", list.get(position).getPublishDate());
											editor.putString("book_detail_abstractInfo", list.get(position).getAbstractInfo());
											// commit writes synchronously, so the seven detail
											// values are stored before the activity switches
											// fragments.
											editor.commit();
											R2KCKNewspaperBookActivity mNewspaperBookActivity=(R2KCKNewspaperBookActivity) getActivity();
											R2KCKBookInfo.bookDetail_back=3;
											mNewspaperBookActivity.SelectionFragment(6);											

										}

									});

						}
						// Returning false leaves the action unconsumed, so the editor's default
						// handling still runs.
						return false;
					}
				});
	}
	/**
	 * 通过右上角按钮进行搜索操作
	 */
	private void rightsearch(){
		booksearch_top_imgbtn_right.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Same sequence as the keyboard search: reset page, bump generation, drop queued
				// updates, clear, fetch, hide keyboard.
				Booksearchpage = 1;
				String search_word = s_EditText.getText().toString();// 将输入框中的文字传递给搜索方法那边
				R2KCKBookInfo.search_words = search_word;
				mLinearLayout.setVisibility(View.VISIBLE);
				searchGeneration++;
				bookSearchHandler.removeMessages(R2KCKBookInfo.BOOK_UPDATE_SEARCH_DATA);
				list.clear();// 将存放数据的list清空
				getListData(R2KCKBookInfo.search_words);// 搜索方法
				CloseKeyboard(s_EditText);
				booksearchlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(
							AdapterView<?> parent, View view,
							int position, long id) {
						SharedPreferences mSharedPreferences = getActivity().getSharedPreferences("bookDetail",
								Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = mSharedPreferences.edit();
						editor.putString("book_detail_bookid", list.get(position).getFileUID());
						editor.putString("book_detail_title", list.get(position).getTitle());
						editor.putString("book_detail_publisher", list.get(position).getPublisher());
						editor.putString("book_detail_coverUrl", list.get(position).getCoverUrl());
						editor.putString("book_detail_creator", list.get(position).getCreator());
						editor.putString("book_detail_publishDate", list.get(position).getPublishDate());
						editor.putString("book_detail_abstractInfo", list.get(position).getAbstractInfo());
						editor.commit();
						R2KCKNewspaperBookActivity mNewspaperBookActivity=(R2KCKNewspaperBookActivity) getActivity();
						R2KCKBookInfo.bookDetail_back=3;
						mNewspaperBookActivity.SelectionFragment(6);											
					}
			});
				
			}
			
			
		});
	}
	
	/**
	 * 搜索框中文字发生改变
	 */
	private void searchwordschange() {
		s_EditText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {

				// Shows the clear button whenever there is text; clearing the text runs this
				// watcher again with an empty string, which hides the button.
				String search_word = s_EditText.getText().toString();
				if (search_word.length() > 0) {
					quit_searchtopbarimage_bt.setVisibility(View.VISIBLE);
					quit_searchtopbarimage_bt
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									s_EditText.setText("");

								}
							});
				} else {
					quit_searchtopbarimage_bt.setVisibility(View.GONE);

				}
			}
		});

	}

	public void getListData(final String keywords) {
		// Captured on the calling thread, so a search started while this request is in flight
		// makes it stale.
		final int generation = searchGeneration;
		new Thread(new Runnable() {

			@Override
			public void run() {
				String xmlurl = R2KCKApabiProtocal.getSearchBookUrl(Booksearchpage, keywords,Booksearchpagesize);

				R2KCKApabiBookXMLParser parse = new R2KCKApabiBookXMLParser();
				parse.parse(xmlurl);
				// First stale check: a result parsed after a newer search started is discarded
				// before any message is sent.
				if (generation != searchGeneration) {
					return;
				}
				ArrayList<R2KCKApabiDownBookInfo> mlist = new ArrayList<R2KCKApabiDownBookInfo>();

				Vector<Object> xRecordList = parse.mRecordList;
				if (xRecordList.size() > 0) {
					for (int i = 0; i < xRecordList.size(); i++) {

						R2KCKApabiDownBookInfo mApabiBookInfo = (R2KCKApabiDownBookInfo) xRecordList
								.get(i);
						mlist.add(mApabiBookInfo);
					}

				} else {
					// An empty page sends message 16 if it was page 1, otherwise sets getMore to 4
					// and sends 17; an empty list message is still sent afterwards.
					if (Booksearchpage == 1) {
						bookSearchHandler.sendEmptyMessage(16);
					} else {
						R2KCKBookInfo.getMore = 4;
						bookSearchHandler.sendEmptyMessage(17);
					}
				}
				final Message message = new Message();
				message.what = R2KCKBookInfo.BOOK_UPDATE_SEARCH_DATA;
				message.obj=mlist;
				// The final check and send run on the handler's thread, where the search handlers
				// raise searchGeneration and remove queued messages, so a stale result cannot slip
				// in between.
				bookSearchHandler.post(new Runnable() {
					@Override
					public void run() {
						if (generation == searchGeneration) {
							bookSearchHandler.sendMessage(message);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * 关闭软键盘
	 * 
	 * @param et
	 *            输入框
	 */
	private void CloseKeyboard(EditText et) {
		// 得到InputMethodManager的实例
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// 隐藏软键盘
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}

	@Override
	public void onLoad() {
		final int generation = searchGeneration;
		// The fetch waits 3000 ms; if a new search starts in that time the captured generation no
		// longer matches and no page is requested.
		bookSearchHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (generation == searchGeneration) {
					Booksearchpage++;
					getListData(R2KCKBookInfo.search_words);
				}
				// Called whether or not a page was fetched, so the list view always leaves its
				// loading state.
				booksearchlistview.complateLoad();
			}
		}, 3000);
		
	}

}
