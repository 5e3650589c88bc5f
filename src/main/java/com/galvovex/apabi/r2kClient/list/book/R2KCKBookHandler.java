/*
 * Routes numbered messages to update the book screens on the thread that owns each handler. Those
 * screens keep their lists, adapters and views in static fields, and R2KCKBookInfo holds the
 * shared token, page counters and texts. Message 19 starts an R2KCKBookLogin thread, which posts
 * back 18 to download a book or 8 to load the shelf. Message 8 posts 9, and 9 binds a new shelf
 * adapter. Background fetches post 10, 11 or 15 with a page of books, which is appended to the
 * recommend, search or category list. Messages 16 and 17 close a list's loading footer and show a
 * toast.
 */
package com.galvovex.apabi.r2kClient.list.book;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.apabi.r2kClient.list.paper.R2KCKCommonUtil;
import com.galvovex.apabi.r2kClient.model.book.R2KCKApabiCategoryItem;
import com.galvovex.apabi.r2kClient.model.book.R2KCKApabiDownBookInfo;
import com.galvovex.apabi.r2kClient.utils.book.R2KCKToast;
import com.galvovex.apabi.r2kutils.FileUtil;
import com.galvovex.apabi.r2kutils.db.DBManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class R2KCKBookHandler extends Handler{
	public static  List<R2KCKApabiDownBookInfo> bookshlveslist;
	R2KCKBookShelvesAdapter mDragAdapter;
	R2KCKBookShowListAdapter bookshowAdapter;
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// Code 1 refreshes all four list adapters, so each of their static adapter fields must
			// already be set, or this throws NullPointerException.
			R2KCKBookTypeListFragment.adapter.notifyDataSetChanged();
			R2KCKBookSearchFragment.adapter.notifyDataSetChanged();
			R2KCKBookRecommendFragment.adapter.notifyDataSetChanged();
			R2KCKBookShelvesAdapter.adapter.notifyDataSetChanged();
			break;
		case 19:
			Object bookid= msg.obj;	
			// The login runs off the UI thread and posts its result, 18 or 8, to the handler
			// passed second, with bookid as the message payload.
			R2KCKBookLogin loginTask = new R2KCKBookLogin(R2KCKBookShelvesFragment.bookShlvesHandler,R2KCKBookShelvesAdapter.bookShlvesHandler,bookid);
			new Thread(loginTask).start();			
			break;
		case 2:
			// Codes 2, 3 and 5 ask the shelves handler for both refreshes and then show
			// R2KCKBookInfo.download as a toast; code 3 shows whatever status text was set
			// earlier.
			R2KCKBookInfo.download="登录失败";
			R2KCKBookShelvesAdapter.bookShlvesHandler.sendEmptyMessage(1);//刷新书架中的下载或者阅读
			R2KCKBookShelvesAdapter.bookShlvesHandler.sendEmptyMessage(6);//刷新详情页借阅按钮状态
			R2KCKToast.makeText(R2KCKBookInfo.activity, R2KCKBookInfo.download, Toast.LENGTH_SHORT).show();
			Log.i("token", "借阅状态是："+R2KCKBookInfo.download);
			break;
		case 3:			
			R2KCKBookShelvesAdapter.bookShlvesHandler.sendEmptyMessage(1);//刷新书架中的下载或者阅读
			R2KCKBookShelvesAdapter.bookShlvesHandler.sendEmptyMessage(6);//刷新详情页借阅按钮状态
			R2KCKToast.makeText(R2KCKBookInfo.activity, R2KCKBookInfo.download, Toast.LENGTH_SHORT).show();
			Log.i("token", "借阅状态是："+R2KCKBookInfo.download);
			break;
		case 5:
			R2KCKBookShelvesAdapter.bookShlvesHandler.sendEmptyMessage(1);//刷新书架中的下载或者阅读
			R2KCKBookShelvesAdapter.bookShlvesHandler.sendEmptyMessage(6);//刷新详情页借阅按钮状态
			R2KCKBookInfo.download="下载失败";
			R2KCKToast.makeText(R2KCKBookInfo.activity, R2KCKBookInfo.download, Toast.LENGTH_SHORT).show();			
			break;
		case 6:
			R2KCKBookDetailFragment.UpdateUI_down_bt(R2KCKBookInfo.bookID);
			break;
		case 8:
			bookshlveslist=R2KCKBookShelvesFragment.list;
			// Fetches up to 50 shelf books with the login token; the assignment before it is
			// overwritten here.
			bookshlveslist=R2KCKBookShelvesFragment.getListData(50,R2KCKBookInfo.mytolen);
			if(bookshlveslist.size()>0){
			R2KCKBookShelvesFragment.list=bookshlveslist;
			R2KCKBookShelvesFragment.bookShlvesHandler.sendEmptyMessage(9);			
			}
			else{				
				// An empty shelf result still binds the list, but only after a 3000 ms delay. The
				// timer cancels itself after firing once, and the timer thread only posts 9, so
				// the views are still touched on the handler's thread.
				final Timer timer=new Timer();
				TimerTask timertask=new TimerTask(){
					@Override
					public void run() {						
						R2KCKBookShelvesFragment.list=bookshlveslist;
						R2KCKBookShelvesFragment.bookShlvesHandler.sendEmptyMessage(9);
						timer.cancel();
					}			
				};
				timer.schedule(timertask, 3000);
			}			
			break;
		case 9:
				R2KCKBookShelvesFragment.mLinearLayout.setVisibility(View.GONE);	
				// A new adapter is created on every code 9 instead of refreshing the old one, and
				// the loading overlay is hidden first.
				mDragAdapter = new R2KCKBookShelvesAdapter(R2KCKBookInfo.activity,R2KCKBookShelvesFragment.list);
				R2KCKBookShelvesFragment.mDragGridView.setAdapter(mDragAdapter);
			break;
		case 10:
			ArrayList<R2KCKApabiDownBookInfo> mlist=new ArrayList<R2KCKApabiDownBookInfo>();
			// The freshly built ArrayList is replaced by the payload. A null payload skips the
			// append, but the overlay is still hidden and the list redrawn.
			mlist=(ArrayList<R2KCKApabiDownBookInfo>)msg.obj;		
			if(mlist!=null){
				R2KCKBookRecommendFragment.list.addAll(mlist);									
			}
			R2KCKBookRecommendFragment.mLinearLayout.setVisibility(View.GONE);	
			R2KCKBookRecommendFragment.adapter.notifyDataSetChanged();	
			break;
		case 11:
			
			ArrayList<R2KCKApabiDownBookInfo> m_s_list=new ArrayList<R2KCKApabiDownBookInfo>();
			m_s_list=(ArrayList<R2KCKApabiDownBookInfo>)msg.obj;	
			if(m_s_list!=null){
				R2KCKBookSearchFragment.list.addAll(m_s_list);									
			}
			R2KCKBookSearchFragment.mLinearLayout.setVisibility(View.GONE);	
			R2KCKBookSearchFragment.adapter.notifyDataSetChanged();	
			break;
		case 12:
			R2KCKBookTypeFirstAdapter booktype_f_ad = new R2KCKBookTypeFirstAdapter(R2KCKBookInfo.activity,R2KCKBookTypeFragment.list);
			R2KCKBookTypeFragment.mListView.setAdapter(booktype_f_ad);
			booktype_f_ad.notifyDataSetChanged();
		    break;
		case 13:
			TextView booktype_second_top_text_title = R2KCKBookTypeSecondFragment.booktype_second_top_text_title;
			GridView mGridView= R2KCKBookTypeSecondFragment.mGridView; 			
			// The second-level categories come from the activity's current category item; the
			// title text comes from the "bookfirsttype" preferences, falling back to "分类".
			List<Object> booktypesecondlist=R2KCKBookInfo.activity.getBook().getSubRecordList();
			R2KCKBookTypeSecondFragment.list=booktypesecondlist;
			R2KCKBookTypeSecondAdapter s_adapter = new R2KCKBookTypeSecondAdapter(R2KCKBookInfo.activity,booktypesecondlist);
			mGridView.setAdapter(s_adapter);	
			SharedPreferences type_name = R2KCKBookInfo.activity.getSharedPreferences("bookfirsttype", Context.MODE_PRIVATE);
			String typename = type_name.getString("book_type_name", "分类");
			booktype_second_top_text_title.setText(typename);
			break;
		case 14:
			SharedPreferences type_s_name = R2KCKBookInfo.activity.getSharedPreferences("booktype", Context.MODE_PRIVATE);
			String type_second_name = type_s_name.getString("book_type_name", "分类");
			TextView booktype_list_top_text_title = R2KCKBookInfo.booktype_second_top_text_title;
			// Resets paging to page 1 and clears the old rows before the new category's code and
			// type are stored, so getListData starts the new category from its first page.
			R2KCKBookInfo.BooktypelistFirstload=1;
			R2KCKBookInfo.Booktypepage=1;
			R2KCKBookTypeListFragment.list.clear();
			booktype_list_top_text_title.setText(type_second_name);	
			R2KCKApabiCategoryItem m_l_ApabiCategoryItem = R2KCKBookInfo.activity.getBook();
			R2KCKBookInfo.cateitem_code=m_l_ApabiCategoryItem.getCode();
			R2KCKBookInfo.category_type=m_l_ApabiCategoryItem.getCategoryType();
			R2KCKBookTypeListFragment.getListData();
			break;
		case 15:
			ArrayList<R2KCKApabiDownBookInfo> m_t_list=new ArrayList<R2KCKApabiDownBookInfo>();
			m_t_list=(ArrayList<R2KCKApabiDownBookInfo>)msg.obj;	
			if(m_t_list!=null){
				R2KCKBookTypeListFragment.list.addAll(m_t_list);									
			}
			R2KCKBookTypeListFragment.mLinearLayout.setVisibility(View.GONE);	
			R2KCKBookTypeListFragment.adapter.notifyDataSetChanged();	
			break;
		case 16:
			R2KCKBookSearchFragment.booksearchlistview.colseView();
			// A result of 0 means no network, so the toast says the connection is down; otherwise
			// the search simply found no books.
			if (R2KCKCommonUtil.isNetworkAvailable(R2KCKBookInfo.activity) == 0) {
				R2KCKToast.makeText(R2KCKBookInfo.activity, R2KCKBookInfo.DISCONNECT, Toast.LENGTH_SHORT).show();
			}else{
				R2KCKToast.makeText(R2KCKBookInfo.activity, R2KCKBookInfo.DISSEARCH, Toast.LENGTH_SHORT).show();
			}
			break;
		case 17:
			// getMore records which screen last got an empty page: 2 is recommend, 3 is the
			// category list, 4 is search. Any other value closes no footer, but the toast still
			// shows.
			if(R2KCKBookInfo.getMore==2){
				R2KCKBookRecommendFragment.booklistview.colseView();
			}else if(R2KCKBookInfo.getMore==3){
				R2KCKBookTypeListFragment.booktypelistview.colseView();
			}else if(R2KCKBookInfo.getMore==4){
				R2KCKBookSearchFragment.booksearchlistview.colseView();
			}
			if (R2KCKCommonUtil.isNetworkAvailable(R2KCKBookInfo.activity) == 0) {
				R2KCKToast.makeText(R2KCKBookInfo.activity, R2KCKBookInfo.DISCONNECT, Toast.LENGTH_SHORT).show();
			}else{
				R2KCKToast.makeText(R2KCKBookInfo.activity, R2KCKBookInfo.NOMOREDATA, Toast.LENGTH_SHORT).show();
			}
			break;
		case 18:
			// The payload must be a String book id; R2KCKBookInfo.bookID is only logged, and the
			// title comes from R2KCKBookInfo.bookTitle.
			String book_id=(String)msg.obj;			
			R2KCKBaseDownloadBook download = new R2KCKBaseDownloadBook();
			Log.i("de_id", R2KCKBookInfo.bookID);
			download.downloadBook(R2KCKBookInfo.activity,book_id,R2KCKBookInfo.bookTitle);
			break;
		default:
			break;
		}
	}
	
	public String getcvxAddress(String uid) {
		// Builds <cache dir>/<uid>/<uid>.cvx; for uid "b7" that is .../b7/b7.cvx, the same path
		// fileIsExists checks.
		String storeDir = FileUtil.getCacheBooksInternalPath();
		storeDir = storeDir+"/"+uid;
		File f=new File(storeDir+"/"+uid+".cvx");
		String bookaddress=f.toString();	
		return bookaddress;
	}
	/**
	 * 判断文件是否存在
	 * @param uid
	 * @return
	 */
	public boolean fileIsExists(String uid){
		// Any exception while building the path or checking it counts as not present.
		try{
				String storeDir = FileUtil.getCacheBooksInternalPath();
				storeDir = storeDir+"/"+uid;
	            File f=new File(storeDir+"/"+uid+".cvx");
	            if(!f.exists()){
	                return false;	             
	            }

	        }catch (Exception e) {
	            return false;
	        }
		return true;
	    }
	/**
	 * 删除sqlite中的数据
	 * @param uid
	 */
	public static void deletesqlite(String uid,int what){//删除书籍在数据中的信息
		// Looks up the row by the orgid and userid concatenated together, plus fileUID. If the
		// manager, table or row is missing, nothing is deleted and no message reaches the detail
		// handler.
		DBManager db=DBManager.getInstance();	
		if(db!=null){
			if(db.getTable()!=null){
				R2KCKApabiDownBookInfo book =(R2KCKApabiDownBookInfo) db.getTable().getbooks(R2KCKApabiDownBookInfo.class, "orgidAdduserid", R2KCKBookInfo.orgid+""+R2KCKBookInfo.userid+"","=","fileUID",uid,"=");					
				if(book!=null){
					db.getTable().del(book);
				    R2KCKBookDetailFragment.bookDetailHandler.sendEmptyMessage(what);
				}						
			}			
		}
		
	}
	 public String getDeviceId() { 
		 TelephonyManager tm = (TelephonyManager)R2KCKBookInfo.activity.getSystemService(Context.TELEPHONY_SERVICE); 
		 // Falls back from the phone's device id to the subscriber id and then to ANDROID_ID, each
		 // used only when the one before is null or empty.
		 String deviceID = tm.getDeviceId();
		 if(deviceID==null||deviceID.length()==0){ deviceID = tm.getSubscriberId();}
		 if(deviceID==null||deviceID.length()==0){		
			 deviceID = Settings.Secure.getString(R2KCKBookInfo.activity.getContentResolver(), Settings.Secure.ANDROID_ID); 
		 }

	 return deviceID; 
	 }
    
	}
