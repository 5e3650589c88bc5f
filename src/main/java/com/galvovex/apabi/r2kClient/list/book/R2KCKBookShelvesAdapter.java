/*
 * Shows the books of a local bookshelf in a grid and handles returning and deleting them. Each
 * cell takes its state from the database row found by organization plus user and the URL-encoded
 * file id: no row, downloading ("0") or complete ("1"). Tapping a cell's delete button starts a
 * worker thread that returns the book to the server, removes its folder and database row, then on
 * bookShlvesHandler drops the item from list and sends message 1. The file helpers build every
 * path as the books cache path, then orgid and userid, then "books", then the book id.
 */
package com.galvovex.apabi.r2kClient.list.book;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.apabi.r2kClient.R;
import com.galvovex.apabi.r2kClient.api.book.R2KCKBookBorrowProcessor;
import com.galvovex.apabi.r2kClient.model.book.R2KCKApabiDownBookInfo;
import com.galvovex.apabi.r2kClient.utils.book.R2KCKToast;
import com.galvovex.apabi.r2kutils.FileUtil;
import com.galvovex.apabi.r2kutils.db.DBManager;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;

public class R2KCKBookShelvesAdapter extends BaseAdapter {
	private Context mContext;
	public List<R2KCKApabiDownBookInfo> list;
	/**
	 * Each constructor call stores itself here, so this holds the most recently created adapter.
	 */
	public static R2KCKBookShelvesAdapter adapter;

	public static R2KCKBookHandler bookShlvesHandler = new R2KCKBookHandler();

	public R2KCKBookShelvesAdapter(Context context,
			List<R2KCKApabiDownBookInfo> mlist) {
		adapter = this;
		mContext = context;
		list = mlist;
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

	// 将编号为position的数据显示到第position个View中去
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 如果convertView参数不为null，那么新的View变量就会重用convertView，不用另外创建新的View

		final ViewHolder viewholder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.bookshlves_grid_item,
					null);
			viewholder = new ViewHolder();
			viewholder.bookimage = (ImageView) convertView
					.findViewById(R.id.bookshlvews_item_image);
			viewholder.bookimage_z = (ImageView) convertView
					.findViewById(R.id.bookshlvews_item_image_zhe);
			viewholder.delete_image = (ImageView) convertView
					.findViewById(R.id.bookshlvews_item_delete);
			viewholder.bookname = (TextView) convertView
					.findViewById(R.id.bookshlvews_item_text);
			viewholder.bookindown = (WebView) convertView
					.findViewById(R.id.bookshlvews_item_image_in11);
			viewholder.book_in = (FrameLayout) convertView.findViewById(R.id.bookshlvews_item_image_in);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		viewholder.bookindown.setBackgroundColor(Color.parseColor("#8B9695"));
		// A new BitmapUtils is made for every cell bound, including reused views.
		BitmapUtils bitmapUtils = new BitmapUtils(mContext);

		bitmapUtils.display(viewholder.bookimage, list.get(position)
				.getCoverUrl());

		DBManager db = DBManager.getInstance();
		// When the database or its table is unavailable, none of the visibility updates below run
		// and the reused view keeps its previous state.
		if (db != null && db.getTable() != null) {
			R2KCKApabiDownBookInfo book = (R2KCKApabiDownBookInfo) db.getTable().getbooks(
					R2KCKApabiDownBookInfo.class, "orgidAdduserid",
					String.valueOf(R2KCKBookInfo.orgid) + R2KCKBookInfo.userid, "=", "fileUID",
					URLEncoder.encode(list.get(position).getFileUID()), "=");
			// The delete button appears only for completed books, and only while
			// R2KCKBookInfo.isShowDelete is set.
			if (book != null && book.getCompleted().equals("1")) {
				viewholder.delete_image
						.setVisibility(R2KCKBookInfo.isShowDelete ? View.VISIBLE : View.GONE);
			} else {
				viewholder.delete_image.setVisibility(View.GONE);
			}
			if (book == null) {
				viewholder.bookimage_z.setVisibility(View.VISIBLE);
				viewholder.bookindown.setVisibility(View.GONE);
				viewholder.book_in.setVisibility(View.GONE);
			} else if (book != null && book.getCompleted().equals("0")) {
				viewholder.bookimage_z.setVisibility(View.GONE);
				viewholder.book_in.setVisibility(View.VISIBLE);
				viewholder.bookindown.setVisibility(View.VISIBLE);
				viewholder.bookindown
						.loadUrl("file:///android_asset/bookshlves_down.htm");
				
			} else if (book != null && book.getCompleted().equals("1")) {
				viewholder.bookimage_z.setVisibility(View.GONE);
				viewholder.bookindown.setVisibility(View.GONE);
				viewholder.book_in.setVisibility(View.GONE);
			}else{
				// Reached only when a row exists but its completed value is neither "0" nor "1".
				R2KCKToast.makeText(R2KCKBookInfo.activity, R2KCKBookInfo.SYSTEM_ERROR,Toast.LENGTH_SHORT)
				.show();
			}
		}

		viewholder.delete_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The item is taken when the button is tapped, not when the view was bound, so the
				// current list contents decide which book is deleted.
				final R2KCKApabiDownBookInfo item = list.get(position);
				String bookid = item.getFileUID();

				Log.i("token", "证书地址:" + getcvxAddress(bookid));
				Log.i("token", "设备id：" + getDeviceId());
				new Thread(new Runnable() {

					@Override
					public void run() {
						String bookid = item.getFileUID();
						// Encoded once here; the same encoded id is used for the certificate path,
						// the folder and the database lookup.
						bookid = URLEncoder.encode(bookid);
						// Steps run in order: return to the server, delete files, delete the
						// database row, then on the main thread remove the tapped book from the
						// list (a second tap finds it gone), then message 1 to refresh.
						R2KCKBookBorrowProcessor.returnBook(getcvxAddress(bookid), getDeviceId());
						// 删除本地图书文件夹
						if(fileIsExists(bookid))
						deleteBook(bookid);
						// 删除本地数据库中图书
						deletesqlite(bookid);

						bookShlvesHandler.post(new Runnable() {

							@Override
							public void run() {
								if (list.remove(item))
									R2KCKBookInfo.bookNum--;
							}
						});
						// Both the post above and this message go to the same handler with no
						// delay, so the list removal is processed before message 1.
						bookShlvesHandler.sendEmptyMessage(1);
					}
				}).start();

			}
		});

		viewholder.bookname.setText(list.get(position).getTitle());
		return convertView;
	}

	class ViewHolder {
		ImageView bookimage;
		ImageView bookimage_z;
		WebView bookindown;
		TextView bookname;
		ImageView delete_image;
		FrameLayout book_in;
	}

	/**
	 * The title's visibility follows R2KCKBookInfo.isShowDelete; message 1 goes to
	 * R2KCKBookShelvesFragment's handler.
	 */
	public static void setIsShowDelete(boolean is) {

		if (R2KCKBookInfo.isShowDelete) {
			R2KCKBookInfo.complete_title.setVisibility(View.VISIBLE);

		} else {
			R2KCKBookInfo.complete_title.setVisibility(View.GONE);
		}
		R2KCKBookShelvesFragment.bookShlvesHandler.sendEmptyMessage(1);
	}

	String bookaddress = "";

	// 获取证书文件地址
	public String getcvxAddress(String id) {
		// For orgid 7, userid u1 and id abc this gives <books cache path>7u1/books/abc/abc.cvx;
		// the result is also kept in bookaddress.
		String packagename = FileUtil.getCacheBooksInternalPath()
				+ R2KCKBookInfo.orgid + R2KCKBookInfo.userid + "/" + "books";
		packagename = packagename + "/" + id;
		File f = new File(packagename + "/" + id + ".cvx");
		bookaddress = f.toString();
		return bookaddress;
	}

	/**
	 * True only when the .cvx file exists; any exception while building or checking the path gives
	 * false.
	 */
	public boolean fileIsExists(String id) {
		try {
			String packagename = FileUtil.getCacheBooksInternalPath()
			+ R2KCKBookInfo.orgid + R2KCKBookInfo.userid + "/" + "books";
			packagename = packagename + "/" + id;
			File f = new File(packagename + "/" + id + ".cvx");
			bookaddress = f.toString();
			if (f.exists()) {
				return true;
			}

		} catch (Exception e) {
			return false;
		}
		return false;
	}

	/**
	 * Deletes only plain files directly inside the book folder; File.delete fails on a directory
	 * that is not empty, so the folder stays if it has subdirectories.
	 */
	private void deleteBook(String bookid) {
		String packDir = FileUtil.getCacheBooksInternalPath()// 本地书架路径
				+ R2KCKBookInfo.orgid + R2KCKBookInfo.userid + "/" + "books";
		packDir = packDir + "/" + bookid;
		File path = new File(packDir);
		// 如果给定的目录存在，则删除其中所有文件及目录本身
		if (path != null && path.exists() && path.isDirectory()) {
			for (File file : path.listFiles()) {
				if (file.isFile()) {
					file.delete();
				}
			}
			// 删除空目录
			path.delete();
		}
	}

	private void deletesqlite(String bookid) {
		DBManager db = DBManager.getInstance();
		// Looper.prepare throws if called twice on one thread; each delete runs on its own new
		// thread, so it is called once there.
		Looper.prepare();
		if (db != null && db.getTable() != null) {
			R2KCKApabiDownBookInfo book = (R2KCKApabiDownBookInfo) db.getTable().getbooks(
					R2KCKApabiDownBookInfo.class, "orgidAdduserid",
					String.valueOf(R2KCKBookInfo.orgid) + R2KCKBookInfo.userid, "=",
					"fileUID", bookid, "=");
			// The row is matched by organization plus user and the encoded file id, the same key
			// getView uses.
			if (book != null) {
				db.getTable().del(book);
			} else {
				Log.i("delete", "删除本地数据库出错");
			}
		}
	}

	/**
	 * 获取设备ID
	 */
	public String getDeviceId() {
		TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Each lookup runs only if the previous one gave null or an empty string: device id, then
		// subscriber id, then ANDROID_ID.
		String deviceID = tm.getDeviceId();
		if (deviceID == null || deviceID.length() == 0) {
			deviceID = tm.getSubscriberId();
		}
		if (deviceID == null || deviceID.length() == 0) {
			deviceID = Settings.Secure.getString(mContext.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		return deviceID;
	}

}
