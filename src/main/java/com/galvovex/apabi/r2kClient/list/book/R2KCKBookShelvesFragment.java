/*
 * Shows the user's book shelf as a grid and sends a tap on a book either to a download request or
 * to the reader. When the network check returns 0, the list is read back from the serialized file
 * that onDestroy writes. Otherwise getListData fetches page 1 on a background thread and fills the
 * returned list later on the main thread. Each tap looks up the book's download record in the
 * database: no record starts a download, completed "0" means it is in progress, and "1" opens the
 * reader if the .cebx file exists. A long press toggles the shared delete mode, which blocks taps
 * until it is switched off. Most fields are static, so the adapter, the handler and other screens
 * share one grid, list and handler.
 */
package com.galvovex.apabi.r2kClient.list.book;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galvovex.apabi.r2kClient.R;
import com.galvovex.apabi.r2kClient.api.book.R2KCKApabiProtocal;
import com.galvovex.apabi.r2kClient.list.paper.R2KCKCommonUtil;
import com.galvovex.apabi.r2kClient.model.book.R2KCKApabiDownBookInfo;
import com.galvovex.apabi.r2kClient.reading.book.R2KCKReadingBookActivity;
import com.galvovex.apabi.r2kClient.utils.book.R2KCKApabiBookXMLParser;
import com.galvovex.apabi.r2kClient.utils.book.R2KCKToast;
import com.galvovex.apabi.r2kutils.FileUtil;
import com.galvovex.apabi.r2kutils.db.DBManager;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 书架界面
 */
public class R2KCKBookShelvesFragment extends Fragment {

	public static LinearLayout mLinearLayout;
	public static R2KCKBookShelvesAdapter bookShelvesAdapter;
	public static Vector<Object> xRecordList = new Vector<Object>();
	protected Context context;
	/**
	 * Shared by the grid adapter, the click listener and onDestroy; a tapped position indexes
	 * straight into it, so it must stay in the same order as the adapter's items.
	 */
	public static List<R2KCKApabiDownBookInfo> list;
	private View view;
	public static GridView mDragGridView;
	static String download = "";
	/**
	 * Receives what 19 with the encoded book ID as soon as a download is requested, and what 1
	 * after the download record has been added on a worker thread.
	 */
	public static R2KCKBookHandler bookShlvesHandler = new R2KCKBookHandler();
	/**
	 * Set as a side effect of fileIsExists to the full .cebx path, then passed to the reader as
	 * filePath.
	 */
	String bookaddress = "";

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		this.view = inflater.inflate(R.layout.bookshlves_fragment, container,
				false);
		// The context comes from the shared activity in R2KCKBookInfo rather than from the
		// fragment; it is used to read and write the serialized list file.
		context = R2KCKBookInfo.activity;
		// Must run here, because onActivityCreated uses mDragGridView and getListData uses
		// mLinearLayout.
		InitView();
		return this.view;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// InitData runs before the listeners are attached, so list is set by the time a tap
		// indexes into it.
		InitData();
		itemclick();
		itemlongclick();
	}

	private void InitView() {
		mDragGridView = (GridView) this.view.findViewById(R.id.bookshlvesGridView);
		mLinearLayout = (LinearLayout) this.view.findViewById(R.id.zhe);
	}

	private void InitData() {
		if (R2KCKCommonUtil.isNetworkAvailable(getActivity()) == 0) {
			// If no saved file exists, list keeps whatever static value it already had, and the
			// adapter is built with that value.
			if (R2KCKCommonUtil.fileIsExists(context, "serBookShlveslist")) {
				list = (ArrayList<R2KCKApabiDownBookInfo>) R2KCKCommonUtil
						.DeSerFile(context, "serBookShlveslist");
			}
		} else {
			// Returns an empty list at once. The adapter holds this same list object, so rows
			// appear when the worker's results are added and notifyDataSetChanged runs.
			list = getListData(50, R2KCKBookInfo.mytolen);
		}
		bookShelvesAdapter = new R2KCKBookShelvesAdapter(getActivity(), list);
		mDragGridView.setAdapter(bookShelvesAdapter);
	}

	private void itemclick() {
		mDragGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(final AdapterView<?> parent,
							final View view, final int position, final long id) {
						R2KCKApabiDownBookInfo books = ShowImagestate(position);
						// While delete mode is on, every tap only shows the finish-first toast.
						if (!R2KCKBookInfo.isShowDelete) {
							if (books == null) {
								if (R2KCKCommonUtil
										.isNetworkAvailable(getActivity()) == 0) {
									R2KCKToast.makeText(getActivity(),
											R2KCKBookInfo.DISCONNECT, Toast.LENGTH_SHORT).show();
								} else {
									// The book ID is stored URL-encoded, the same form that is
									// used as the database key and in the file path.
									R2KCKBookInfo.downloadfrom = 2;
									R2KCKBookInfo.bookID = URLEncoder
											.encode(list.get(position)
													.getFileUID());
									R2KCKBookInfo.bookTitle = list.get(position)
											.getTitle();
									R2KCKBookInfo.beforeDown = 1;
									// Copied into finals so the worker thread adds the record for
									// this tap even if the shared fields change before it runs.
									final String addBookID = R2KCKBookInfo.bookID;
									final String addBookTitle = R2KCKBookInfo.bookTitle;

									new Thread(new Runnable() {
										@Override
										public void run() {
											DBManager db = DBManager
													.getInstance();
											if (db != null && db.getTable() != null) {
												db.getTable()
														.add(R2KCKBaseDownloadBook
																.getBookInfo(
																		addBookID,
																		addBookTitle));

												bookShlvesHandler
														.sendEmptyMessage(1);
											}
										}
									}).start();
									// Sent right away, so it can reach the handler before the what
									// 1 message from the worker thread.
									Message message = new Message();
									message.obj = R2KCKBookInfo.bookID;
									message.what = 19;
									bookShlvesHandler.sendMessage(message);
								}
							} else if (books != null
									&& books.getCompleted().equals("0")) {
								R2KCKToast.makeText(R2KCKBookInfo.activity,
										"图书正在下载中", Toast.LENGTH_SHORT).show();
							} else if (books != null
									&& books.getCompleted().equals("1")) {
								// fileIsExists also sets bookaddress, so it must run before
								// filePath is put into the intent.
								if (fileIsExists(URLEncoder.encode(list.get(
										position).getFileUID()))) {
									Intent intent = new Intent(
											R2KCKBookInfo.activity,
											R2KCKReadingBookActivity.class);
									intent.putExtra("appRoot",
											FileUtil.getAppRootPath());
									intent.putExtra("filePath", bookaddress);
									intent.putExtra("fileMetaID", URLEncoder
											.encode(list.get(position)
													.getFileUID()));
									intent.putExtra("fileName",
											list.get(position).getTitle());
									R2KCKBookInfo.activity.startActivity(intent);
								} else {
									R2KCKToast.makeText(
											R2KCKBookInfo.activity, "图书文件损坏", Toast.LENGTH_SHORT)
											.show();
								}

							} else {
								R2KCKToast.makeText(R2KCKBookInfo.activity,
										R2KCKBookInfo.SYSTEM_ERROR, Toast.LENGTH_SHORT).show();
							}
						} else {
							R2KCKToast.makeText(R2KCKBookInfo.activity,
									"请点击完成按钮后再进行操作", Toast.LENGTH_SHORT).show();
						}

					}
				});
	}

	private void itemlongclick() {
		mDragGridView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(final AdapterView<?> parent,
							final View view, final int position, final long id) {
						// Toggles delete mode; returning true consumes the long press, so no item
						// click follows it.
						if (R2KCKBookInfo.isShowDelete) {
							R2KCKBookInfo.isShowDelete = false;
						} else {
							R2KCKBookInfo.isShowDelete = true;
						}
						R2KCKBookShelvesAdapter.setIsShowDelete(R2KCKBookInfo.isShowDelete);
						return true;
					}
				});
	}

	/**
	 * 
	 * @param pagesize
	 *            每页请求的图书数量
	 * @param token
	 *            一个用户的唯一标识
	 * @return 后台线程异步填充的数据列表
	 */
	public static List<R2KCKApabiDownBookInfo> getListData(final int pagesize,
			final String token) {
		// mLinearLayout must already have been set by InitView before this static method is
		// called.
		mLinearLayout.setVisibility(View.VISIBLE);
		R2KCKBookInfo.BookshlvesFirstload++;
		final List<R2KCKApabiDownBookInfo> result = new ArrayList<R2KCKApabiDownBookInfo>();
		final List<R2KCKApabiDownBookInfo> mlist = new ArrayList<R2KCKApabiDownBookInfo>();
		// The network fetch and parsing run off the main thread; only the list update and the
		// adapter refresh are posted back to the main looper.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String xmlurl = R2KCKApabiProtocal.getBookHistoryUrl(
						1, pagesize, token);
				int i = 0;
				R2KCKApabiBookXMLParser parse = new R2KCKApabiBookXMLParser();
				parse.parse(xmlurl);
				// A local list of parsed records; the static field of the same name is left
				// unchanged.
				Vector<Object> xRecordList = parse.mRecordList;
				if (xRecordList.size() > 0) {
					for (i = 0; i < xRecordList.size(); i++) {
						R2KCKApabiDownBookInfo mApabiBookInfo = (R2KCKApabiDownBookInfo) xRecordList
								.get(i);
						mlist.add(mApabiBookInfo);
					}
				}
				// 去除重复的图书
				if (mlist.size() > 0) {
					// Keeps the first book for each fileUID. For the UIDs A, B, A, C, B, the pass
					// with n 0 removes the A at index 2, giving A, B, C, B; the pass with n 1 then
					// removes the last B, giving A, B, C. Scanning m downward means a removal
					// never shifts an index that is still to be checked.
					for (int n = 0; n < mlist.size(); n++) {
						for (int m = mlist.size() - 1; m > n; m--) {
							if (mlist.get(m).getFileUID()
									.equals(mlist.get(n).getFileUID())) {
								mlist.remove(m);
							}
						}
					}
				}
				// bookNum counts the books left after duplicates are removed.
				R2KCKBookInfo.bookNum = mlist.size();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// result is filled only here, on the main thread, which is the thread the
						// adapter reads it on.
						result.addAll(mlist);
						if (mDragGridView.getAdapter() != null) {
							((R2KCKBookShelvesAdapter) mDragGridView.getAdapter()).notifyDataSetChanged();
						}
					}
				});
			}
		}).start();
		return result;
	}

	// 查询该图书的下载记录
	private R2KCKApabiDownBookInfo ShowImagestate(final int position) {
		// Returns null both when the database or its table is missing and when no record exists,
		// and the click listener treats both cases as not downloaded.
		R2KCKApabiDownBookInfo book = null;
		DBManager db = DBManager.getInstance();
		if (db != null && db.getTable() != null) {
			book = (R2KCKApabiDownBookInfo) db.getTable().getbooks(
					R2KCKApabiDownBookInfo.class, "orgidAdduserid", String.valueOf(R2KCKBookInfo.orgid)
							+ R2KCKBookInfo.userid, "=", "fileUID",  URLEncoder.encode(list.get(position).getFileUID()),
							"=");
		}
		return book;
	}

	// 检查该图书是否存在
	public boolean fileIsExists(final String uid) {

		try {
			// The path is the cache root, then orgid and userid joined, then books/uid/uid.cebx,
			// where uid is the URL-encoded fileUID.
			String storeDir = FileUtil.getCacheBooksInternalPath()
					+ R2KCKBookInfo.orgid + R2KCKBookInfo.userid + "/"
					+ "books";
			storeDir = storeDir + "/" + uid;
			File f = new File(storeDir + "/" + uid + ".cebx");
			bookaddress = f.toString();
			if (f.exists()) {
				return true;
			}

		} catch (Exception e) {
			return false;
		}
		return false;
	}

	@Override
	public void onDestroy() {
		// Saves the current list under the same name InitData reads when offline, so the next
		// offline start shows this shelf.
		R2KCKCommonUtil.SerFile(context, "serBookShlveslist", list);
		super.onDestroy();
	}
}
