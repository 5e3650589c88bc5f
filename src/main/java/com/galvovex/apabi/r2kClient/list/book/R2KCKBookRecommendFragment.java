/*
 * Shows the recommended-book list, fetching one page at a time on a new thread. Each fetch parses
 * the XML from the recommend URL and posts the books to bookRecommendHandler as code 10, where the
 * handler appends them to the static list. When offline, the list is restored from a serialized
 * file instead. onDestroy writes the list back to that file, and tapping a row saves the book's
 * fields to preferences before opening the detail screen.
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
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.galvovex.apabi.r2kClient.R;
import com.galvovex.apabi.r2kClient.R2KCKNewspaperBookActivity;
import com.galvovex.apabi.r2kClient.api.book.R2KCKApabiProtocal;
import com.galvovex.apabi.r2kClient.list.paper.R2KCKCommonUtil;
import com.galvovex.apabi.r2kClient.model.book.R2KCKApabiDownBookInfo;
import com.galvovex.apabi.r2kClient.utils.book.R2KCKApabiBookXMLParser;

import java.util.ArrayList;
import java.util.Vector;

public class R2KCKBookRecommendFragment extends Fragment implements R2KCKBookListview.IsLoadingListener,AdapterView.OnItemClickListener{

	private View view;
	public  Vector<Object> xRecordList = new Vector<Object>();
	public static R2KCKBookHandler bookRecommendHandler = new R2KCKBookHandler();
	public static R2KCKBookShowListAdapter adapter;
	public static ArrayList<R2KCKApabiDownBookInfo> list;//列表页面
	public static LinearLayout mLinearLayout;//遮挡层	
	public int Firstload=0;//0代表第一次	
	protected Context context;
	public static R2KCKBookListview booklistview; //自定义的ListView  
	public WebView barWebview;
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Offline, no first fetch is made and the counter starts at 2, so the first onLoad asks
		// for page 3. Online, page 1 is fetched and the first onLoad asks for page 2.
		if (R2KCKCommonUtil.isNetworkAvailable(this.getActivity()) == 0) {
			R2KCKBookInfo.BookRecommendPage = 2;
		}
		else{
			R2KCKBookInfo.BookRecommendPage = 1;
		}
		view = inflater.inflate(R.layout.xlistview_books, container, false);  	
		context =R2KCKBookInfo.activity;
		InitView();
		return view;
	}
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Initdata();	
		booklistview.setOnLoadingListener(this);
		booklistview.setOnItemClickListener(this);
	}

	
	private void InitView(){
		booklistview = (R2KCKBookListview)view.findViewById(R.id.booklistview);
		mLinearLayout=(LinearLayout)view.findViewById(R.id.zhe); 			
	}
	
	private void Initdata() {
		// The static list is replaced before the adapter is built. Handler code 10 appends into
		// this same list object, so a later reassignment would detach it from the adapter.
		list = new ArrayList<R2KCKApabiDownBookInfo>();
		if (R2KCKCommonUtil.isNetworkAvailable(this.getActivity()) == 0){
			 if(R2KCKCommonUtil.fileIsExists(context,R2KCKBookInfo.SERIALIZABLE_BOOK_RECOMMEND)){
			    	Object deSerFile = R2KCKCommonUtil.DeSerFile(context, R2KCKBookInfo.SERIALIZABLE_BOOK_RECOMMEND);
			    	list=(ArrayList<R2KCKApabiDownBookInfo>) deSerFile;
			 }
		}else{
			getListData(R2KCKBookInfo.BookRecommendPage,R2KCKBookInfo.BookRecommendpagesize);
		}
		adapter = new R2KCKBookShowListAdapter(getActivity(),list,booklistview);
		booklistview.setAdapter(adapter);
	}

	
	public void getListData(final int bookPage,final int pagesize) {
		// The overlay is shown only on the first fetch of this fragment instance; handler code 10
		// hides it after every page.
		if(Firstload==0){mLinearLayout.setVisibility(View.VISIBLE);
		Firstload++;}		
		new  Thread(new Runnable() {
			public void run() {			
				String xmlurl= R2KCKApabiProtocal.getCommenlistUrl(bookPage,pagesize,"AABB12346SS");
				ArrayList<R2KCKApabiDownBookInfo> mlist=new ArrayList<R2KCKApabiDownBookInfo>();
				R2KCKApabiBookXMLParser parse=new R2KCKApabiBookXMLParser();
				parse.parse(xmlurl);
				Vector<Object> xRecordList = parse.mRecordList;					
				// On an empty page, getMore is set to 2, and code 17 is sent only past page 1, so
				// an empty first page just shows an empty list. Code 10 is still posted with the
				// empty list.
				if (xRecordList.size() > 0) {			
					for (int i = 0; i < xRecordList.size(); i++) {
						R2KCKApabiDownBookInfo mApabiBookInfo = (R2KCKApabiDownBookInfo) xRecordList.get(i);
						mlist.add(mApabiBookInfo);
						}
					}
				else{
					 R2KCKBookInfo.getMore=2;
					 if(R2KCKBookInfo.BookRecommendPage>1){
						 bookRecommendHandler.sendEmptyMessage(17);
					 }
				}
				Message message = new Message();
				message.what = R2KCKBookInfo.BOOK_UPDATE_RECOMMEND_DATA;
				message.obj = mlist;
				bookRecommendHandler.sendMessage(message);		
			}
		}).start();	
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		// The tapped book's fields go into the "bookDetail" preferences, where the detail screen,
		// fragment 6, can read them; bookDetail_back set to 1 marks that it was opened from a
		// list.
		SharedPreferences mSharedPreferences=getActivity().getSharedPreferences("bookDetail", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString("book_detail_bookid", list.get(position).getFileUID());
		editor.putString("book_detail_title", list.get(position).getTitle());
		editor.putString("book_detail_publisher", list.get(position).getPublisher());
		editor.putString("book_detail_coverUrl", list.get(position).getCoverUrl());
		editor.putString("book_detail_creator", list.get(position).getCreator());
		editor.putString("book_detail_publishDate", list.get(position).getPublishDate());
		editor.putString("book_detail_abstractInfo", list.get(position).getAbstractInfo());
		editor.commit(); 
		R2KCKNewspaperBookActivity mNewspaperBookActivity = (R2KCKNewspaperBookActivity)getActivity();
		R2KCKBookInfo.bookDetail_back = 1;
		mNewspaperBookActivity.SelectionFragment(6);
	}

	@Override
	public void onLoad() {
		// After 500 ms the page number is incremented and the fetch started. complateLoad runs as
		// soon as the thread starts, not when its data arrives.
		bookRecommendHandler.postDelayed(new Runnable() {
			public void run() {
				R2KCKBookInfo.BookRecommendPage++;
				getListData(R2KCKBookInfo.BookRecommendPage,R2KCKBookInfo.BookRecommendpagesize);
				booklistview.complateLoad();
			}
		}, 500);
		
	}
	@Override
	public void onDestroy() {		
		// Saves the list under the same key that Initdata restores from when offline.
		R2KCKCommonUtil.SerFile(context,R2KCKBookInfo.SERIALIZABLE_BOOK_RECOMMEND, list);	
		super.onDestroy();
	}

}
