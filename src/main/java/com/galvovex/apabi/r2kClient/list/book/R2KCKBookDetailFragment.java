/*
 * Shows a book's details with a download or read control whose state follows the book's record in
 * the local database. onCreateView inflates the layout and binds the views, and must run before
 * updataUI or UpdateUI_down_bt, which use those views. updataUI fills the texts and cover, then
 * UpdateUI_down_bt picks the control state from the record. With no record it shows the download
 * button, with completed "0" a progress page, and with "1" the read button. Views, the book id and
 * the title are held in static fields so the static UpdateUI_down_bt and the shared handler can
 * reach them between instances.
 */
package com.galvovex.apabi.r2kClient.list.book;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.apabi.r2kClient.R;
import com.galvovex.apabi.r2kClient.R2KCKNewspaperBookActivity;
import com.galvovex.apabi.r2kClient.list.paper.R2KCKCommonUtil;
import com.galvovex.apabi.r2kClient.model.book.R2KCKApabiDownBookInfo;
import com.galvovex.apabi.r2kClient.reading.book.R2KCKReadingBookActivity;
import com.galvovex.apabi.r2kClient.utils.book.R2KCKToast;
import com.galvovex.apabi.r2kutils.FileUtil;
import com.galvovex.apabi.r2kutils.db.DBManager;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.net.URLEncoder;

public class R2KCKBookDetailFragment extends Fragment implements View.OnClickListener{
	private TextView book_detail_text_title;//标题
	private View view;
	/**
	 * Set by fileIsExists and then passed as the file path when opening the reader.
	 */
	private String bookaddress ="";
	/**
	 * Taken from R2KCKBookInfo.activity rather than from getActivity().
	 */
	static Activity activity;
	
	private static TextView book_detail_show_right_bookname;
	
	private ImageView book_detail_show_image;
	private static ImageView book_detail_show_down_im;
	private static ImageView book_detail_show_down_im_r;
	private static WebView book_detail_show_in_down_web;

	private TextView book_detail_show_intro;
	private TextView book_detail_show_right_publictime;
	private TextView book_detail_show_right_publicname;
	private TextView book_detail_show_right_authorname;
	
	/**
	 * The raw, unencoded id last passed to updataUI.
	 */
	private static String BookID ="";
	private static String Booktitle ="";
	
	public static  LinearLayout zLinearLayout;
	
	static String download = "";
	/**
	 * Shared handler that also receives messages from R2KCKBaseDownloadBook when a download
	 * finishes.
	 */
	public static R2KCKBookHandler   bookDetailHandler = new R2KCKBookHandler();
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        view = inflater.inflate(R.layout.bookstype_detail_fragment,container, false);
	        //获取activity对象
	        activity = R2KCKBookInfo.activity;
			InitView();
			book_detail_show_down_im.setOnClickListener(this);
			book_detail_show_down_im_r.setOnClickListener(this);
	        return view;
	    }

	 /** 初始化控件 */
	    private void InitView() {
	    	// The cast requires the host activity to be R2KCKNewspaperBookActivity.
	    	book_detail_text_title = ((R2KCKNewspaperBookActivity) getActivity()).book_top_title;//标题控件来自所在的Activity
	    	book_detail_show_right_bookname= (TextView) view.findViewById(R.id.type_book_detail_show_right_bookname);
	    	
	    	book_detail_show_image = (ImageView)view.findViewById(R.id.type_book_detail_show_image);
	    	book_detail_show_intro = (TextView)view.findViewById(R.id.type_book_detail_show_intro);
	    	book_detail_show_right_publictime = (TextView)view.findViewById(R.id.type_book_detail_show_right_publictime);
	    	book_detail_show_right_publicname = (TextView)view.findViewById(R.id.type_book_detail_show_right_publicname);
	    	book_detail_show_right_authorname = (TextView)view.findViewById(R.id.type_book_detail_show_right_authorname);
	    	book_detail_show_down_im = (ImageView)view.findViewById(R.id.type_book_detail_show_down_bt);
	    	book_detail_show_down_im_r = (ImageView)view.findViewById(R.id.type_book_detail_show_down_bt_r);
	    	book_detail_show_in_down_web = (WebView)view.findViewById(R.id.type_book_detail_show_in_down_bt);
	    	zLinearLayout = (LinearLayout) view.findViewById(R.id.zhe_d);
	    }
	
	 /** 获取并填充数据 */   
	public void updataUI(String id,String unusedTitle,String title,String coverUrl,String abstractInfo ,String publishDate,String publisher,String creator) {
		// The unusedTitle argument is ignored; the header shows fixed text and title fills the
		// book-name field.
		zLinearLayout.setVisibility(view.GONE);
			book_detail_text_title.setText("图书详情");
			BookID = id;
			Booktitle = title;
			
			// Copies id and title into R2KCKBookInfo, where the download click reads them.
			R2KCKBookInfo.bookID = BookID;
			R2KCKBookInfo.bookTitle = Booktitle;
			
			book_detail_show_right_bookname.setText(title);
			BitmapUtils bitmapUtils = new BitmapUtils(activity);
			bitmapUtils.display(book_detail_show_image,coverUrl);  
			book_detail_show_intro.setText(abstractInfo);
			book_detail_show_right_publictime.setText(publishDate);
			book_detail_show_right_publicname.setText(publisher);
			book_detail_show_right_authorname.setText(creator);
			// Sets the button state from the stored record for this id.
			UpdateUI_down_bt(id);
		}

	public void onClick(View item) {
		int getId = item.getId();
		
		if(getId == R.id.type_book_detail_show_down_bt_r){
			// Checks with the encoded id; the call also sets bookaddress, which becomes the
			// reader's filePath.
			if(fileIsExists(URLEncoder.encode(BookID))){
				Intent intent = new Intent(getActivity(), R2KCKReadingBookActivity.class);
				intent.putExtra("appRoot", FileUtil.getAppRootPath());
				intent.putExtra("filePath", bookaddress);
				intent.putExtra("fileMetaID", URLEncoder.encode(BookID));
				intent.putExtra("fileName", Booktitle);
				startActivity(intent);
			}else{
				Toast.makeText(getActivity(), R2KCKBookInfo.BOOK_NOT_EXIT, Toast.LENGTH_SHORT).show();
			}
		}else if(getId == R.id.type_book_detail_show_down_bt){
			// A result of 0 is treated as no network, and nothing is started.
			if((R2KCKCommonUtil.isNetworkAvailable(getActivity())) == 0){// net_isError
				R2KCKToast.makeText(getActivity(), R2KCKBookInfo.DISCONNECT, Toast.LENGTH_SHORT).show();
			}else{
		    	// Marks a download in progress; finishDownload resets it to 0.
		    	R2KCKBookInfo.beforeDown = 1;
				// The id and title are copied into finals before the thread starts, because bookID
				// is replaced by its encoded form a few lines later.
				final String fileId = URLEncoder.encode(R2KCKBookInfo.bookID);
				final String fileTitle = R2KCKBookInfo.bookTitle;
				new Thread(new Runnable() {
					@Override
					public void run() {
						DBManager dbManager = DBManager.getInstance();
						if (dbManager != null && dbManager.getTable() != null) {
								// The record is inserted with the id encoded once and no completed
								// flag set; message 1 is posted after the insert.
								dbManager.getTable().add(R2KCKBaseDownloadBook.getBookInfo(fileId,fileTitle));
								bookDetailHandler.sendEmptyMessage(1);
							}
					}
				}).start();
				// Value 2 records that the download started from this page, whereas 1 means the
				// book was found on the shelf.
				R2KCKBookInfo.downloadfrom = 2;
				
				// Hides both buttons and shows the progress page, matching the state
				// UpdateUI_down_bt uses for completed "0".
				book_detail_show_down_im.setVisibility(view.GONE);
				book_detail_show_down_im_r.setVisibility(view.GONE);
				book_detail_show_in_down_web.loadUrl("file:///android_asset/bookdetail_down.htm");//载入页面
				book_detail_show_in_down_web.setVisibility(view.VISIBLE);

				Message message = new Message();
				// R2KCKBookInfo.bookID now holds the encoded id, and message 19 carries it to the
				// handler.
				R2KCKBookInfo.bookID = URLEncoder.encode(R2KCKBookInfo.bookID);
				message.obj =R2KCKBookInfo.bookID;
				message.what = 19;
				bookDetailHandler.sendMessage(message);
			}
		}else{
			// Any other clicked view only shows an error toast.
			Toast.makeText(getActivity(), R2KCKBookInfo.BACK_TO_DETAIL_ERROR, Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * 判断文件是否存在
	 */
	public boolean fileIsExists(String bookid){
	     boolean isExists = false;
			try 
			{
				// For orgid "a1", userid "u7" and id "b9", the path becomes cache root +
				// "a1u7/books/b9/b9.cebx".
				String bookPath = FileUtil.getCacheBooksInternalPath() +R2KCKBookInfo.orgid+""+R2KCKBookInfo.userid+"/"+"books";
				bookPath += "/"+bookid;
				File cffile = new File(bookPath+"/"+bookid+".cebx");
				bookaddress = cffile.toString();
	            if(cffile.exists()){
	            	isExists  = true;
	            }
			}   catch (Exception e)   { }
			return isExists;
	}
	
	//更新下载框
	public static void UpdateUI_down_bt(String id){
		
		DBManager dbManager = DBManager.getInstance();
		if (dbManager != null && dbManager.getTable() != null) {
		 // Uses the same key as finishDownload: orgid+userid and the encoded id.
		 R2KCKApabiDownBookInfo pbdBook = (R2KCKApabiDownBookInfo) dbManager.getTable().getbooks(
				R2KCKApabiDownBookInfo.class, "orgidAdduserid",R2KCKBookInfo.orgid+""+R2KCKBookInfo.userid,"=", "fileUID",URLEncoder.encode(id),"=");
		 // The three branches each show exactly one of the download button, read button or
		 // progress page.
		 if(pbdBook == null){
			 book_detail_show_down_im.setVisibility(View.VISIBLE);
			 book_detail_show_down_im_r.setVisibility(View.GONE);
			 book_detail_show_in_down_web.setVisibility(View.GONE);
			 book_detail_show_down_im.setEnabled(true);
		 }else if((pbdBook != null) && pbdBook.getCompleted().equals("0")){
			 book_detail_show_down_im.setVisibility(View.GONE);
			 book_detail_show_down_im_r.setVisibility(View.GONE);
			 book_detail_show_in_down_web.loadUrl("file:///android_asset/bookdetail_down.htm");//载入页面
			 book_detail_show_in_down_web.setVisibility(View.VISIBLE);
		 }else if((pbdBook != null) && pbdBook.getCompleted().equals("1")){
			 book_detail_show_down_im.setVisibility(View.GONE);
			 book_detail_show_down_im_r.setVisibility(View.VISIBLE);
			 book_detail_show_in_down_web.setVisibility(View.GONE);
		 }else{
			 // A record whose flag is neither "0" nor "1" only shows a toast with the id and
			 // leaves the views unchanged.
			 Toast.makeText(activity, "id:"+id, Toast.LENGTH_SHORT).show();
		 }
		}
	}
}
