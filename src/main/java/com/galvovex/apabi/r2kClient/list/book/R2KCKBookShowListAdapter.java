/*
 * Binds books to list rows, showing title, author, cover and one of three icons chosen from the
 * book's download record. No record shows the download icon, completed "0" shows an animated page,
 * and "1" shows the read icon. The download icon stores the book in shared R2KCKBookInfo fields
 * and sends what 19 to bookShowHandler at once. A worker thread then adds the database record and
 * sends what 1. The read icon opens the reader when the book's .cebx file is found under the
 * user's cache folder, and row views are reused through a ViewHolder kept in the view's tag.
 */
package com.galvovex.apabi.r2kClient.list.book;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.apabi.r2kClient.R;
import com.galvovex.apabi.r2kClient.list.paper.R2KCKCommonUtil;
import com.galvovex.apabi.r2kClient.model.book.R2KCKApabiDownBookInfo;
import com.galvovex.apabi.r2kClient.reading.book.R2KCKReadingBookActivity;
import com.galvovex.apabi.r2kClient.utils.book.R2KCKToast;
import com.galvovex.apabi.r2kutils.FileUtil;
import com.galvovex.apabi.r2kutils.db.DBManager;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;

public class R2KCKBookShowListAdapter extends BaseAdapter {
	/**
	 * Static and taken from R2KCKBookInfo.activity, not from the constructor argument, which is
	 * used only to get the inflater; every adapter instance shares it.
	 */
	static Activity activity;
	List<R2KCKApabiDownBookInfo> list;
	LayoutInflater inflater;
	ListView mlistview;
	public static int mPageViewWidth = 0;
	public static int mPageViewHeight = 0;
	static String fileUID = "";
	static String title = "";
	static String download = "";
	public static int datasize = 10;
	public static R2KCKBookHandler bookShowHandler = new R2KCKBookHandler();
	String bookaddress = "";

	public R2KCKBookShowListAdapter(Activity fragmentActivity,
			List<R2KCKApabiDownBookInfo> list, ListView mlistview) {
		this.list = list;
		this.mlistview = mlistview;
		activity = R2KCKBookInfo.activity;
		this.inflater = (LayoutInflater) fragmentActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = null;
		// Captured by the click listeners so each one acts on the row it was bound for.
		final int num = position;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.book_list_items, null);
			viewholder = new ViewHolder();
			viewholder.book_name = (TextView) convertView
					.findViewById(R.id.title);
			viewholder.author_name = (TextView) convertView
					.findViewById(R.id.content);
			viewholder.book_image = (ImageView) convertView
					.findViewById(R.id.mImageleft);
			viewholder.down_image = (ImageView) convertView
					.findViewById(R.id.mImageright_down);
			viewholder.in_down_image = (WebView) convertView
					.findViewById(R.id.mImageright_in_down);
			viewholder.image_read = (ImageView) convertView
					.findViewById(R.id.mImageright_read);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		viewholder.book_name.setText(list.get(position).getTitle());
		viewholder.author_name.setText(list.get(position).getCreator());
		// A new BitmapUtils is made on every getView call to load the cover from its URL into the
		// row.
		BitmapUtils bitmapUtils = new BitmapUtils(activity);
		bitmapUtils.display(viewholder.book_image, list.get(position)
				.getCoverUrl());

		// 根据下载记录切换下载、下载中、阅读图标
		DBManager db = DBManager.getInstance();
		// If the database is unavailable, the icons keep whatever state the reused view last had.
		if (db != null && db.getTable() != null) {
			R2KCKApabiDownBookInfo mBook = (R2KCKApabiDownBookInfo) db
					.getTable().getbooks(R2KCKApabiDownBookInfo.class,
							"orgidAdduserid",
							String.valueOf(R2KCKBookInfo.orgid) + R2KCKBookInfo.userid, "=",
							"fileUID",
							URLEncoder.encode(list.get(position).getFileUID()), "=");
			if (mBook == null) {  
				viewholder.down_image.setVisibility(View.VISIBLE);
				viewholder.down_image.setBackgroundResource(R.drawable.downbook);
				viewholder.down_image.setEnabled(true);
				viewholder.in_down_image.setVisibility(View.GONE);
				viewholder.image_read.setVisibility(View.GONE);
			} else if (mBook != null && mBook.getCompleted().equals("0")) {
				viewholder.down_image.setVisibility(View.GONE);
				// The in-progress state is shown by loading a local HTML asset into the WebView.
				viewholder.in_down_image.loadUrl("file:///android_asset/bookshow_down.htm");
				viewholder.in_down_image.setVisibility(View.VISIBLE);
				viewholder.image_read.setVisibility(View.GONE);
			} else if (mBook != null && mBook.getCompleted().equals("1")) {
				viewholder.down_image.setVisibility(View.GONE);
				viewholder.in_down_image.setVisibility(View.GONE);
				viewholder.image_read.setVisibility(View.VISIBLE);
			}
		}

		viewholder.down_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				if (R2KCKCommonUtil.isNetworkAvailable(R2KCKBookInfo.activity) == 0) {
					R2KCKToast.makeText(activity, R2KCKBookInfo.DISCONNECT,
							Toast.LENGTH_SHORT).show();
				} else {
					// The raw UID is kept in fileUID, and bookID gets the URL-encoded form that is
					// used for the database key and file path.
					fileUID = list.get(num).getFileUID();
					title = list.get(num).getTitle();
					R2KCKBookInfo.bookID = URLEncoder.encode(fileUID);
					R2KCKBookInfo.bookTitle = title;
					// Final copies, so the worker thread adds the record for this click even if
					// the shared fields change first.
					final String rowBookID = R2KCKBookInfo.bookID;
					final String rowBookTitle = title;
					R2KCKBookInfo.downloadfrom = 2;
					R2KCKBookInfo.beforeDown = 1;
					new Thread(new Runnable() {
						@Override
						public void run() {
							DBManager db = DBManager.getInstance();
							if (db != null && db.getTable() != null) {
								db.getTable().add(
										R2KCKBaseDownloadBook.getBookInfo(
												rowBookID, rowBookTitle));
								bookShowHandler.sendEmptyMessage(1);
							}
						}
					}).start();
					// Sent before the worker's what 1 message, and possibly before the record is
					// in the database.
					Message message = new Message();
					message.obj = R2KCKBookInfo.bookID;
					message.what = 19;
					bookShowHandler.sendMessage(message);
				}

			}
		});

		viewholder.image_read.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// fileIsExists sets bookaddress, which is read into filePath below, so the check
				// must come first.
				if (fileIsExists(URLEncoder.encode(list.get(num).getFileUID()))) {
					Intent intent = new Intent(activity,
							R2KCKReadingBookActivity.class);
					intent.putExtra("appRoot", FileUtil.getAppRootPath());
					intent.putExtra("filePath", bookaddress);
					intent.putExtra("fileMetaID",
							URLEncoder.encode(list.get(num).getFileUID()));
					intent.putExtra("fileName", list.get(num).getTitle());
					System.gc();
					activity.startActivity(intent);
				} else {
					R2KCKToast.makeText(activity, R2KCKBookInfo.BOOK_NOT_EXIT, Toast.LENGTH_SHORT).show();
				}

			}
		});

		return convertView;
	}

	class ViewHolder {
		TextView book_name;
		TextView author_name;
		ImageView book_image;
		ImageView down_image;
		WebView in_down_image;
		ImageView image_read;
	}

	// 传入fileurlEncode编码
	public boolean fileIsExists(final String uid) {
		try {
			String storeDir = FileUtil.getCacheBooksInternalPath()
					+ R2KCKBookInfo.orgid + R2KCKBookInfo.userid + "/"
					+ "books";
			storeDir = storeDir + "/" + uid;
			// For an encoded uid u, the file is the cache root followed by orgid and userid
			// joined, then /books/u/u.cebx.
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
}
