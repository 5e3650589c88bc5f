/*
 * Shows the bookmarks of the book named in the host Activity's intent and lets the user open, add
 * or delete them. onCreateView reads the current position record, the path and the cache directory
 * from the intent extras, builds a manager for the file, loads its records and binds them to the
 * list through an adapter that shares the manager's list. Tapping a row returns that record to the
 * caller as the Activity result and finishes. The add button appends the current record, and the
 * context menu deletes one bookmark or all of them. Records are written back through the manager
 * in onDestroy.
 */
package com.galvovex.apabi.r2kClient.reading.book.bookmark;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.galvovex.apabi.r2kClient.R;
import com.galvovex.apabi.r2kClient.reading.book.R2KCKActivityCode;
import com.galvovex.apabikit.domain.BookmarkRecord;
import com.galvovex.apabikit.domain.FileTypeRecognizer;

public class R2KCKBookmarkFragment extends Fragment implements View.OnClickListener {

	public static final String BOOKMARKRECORD = "BookmarkRecord";
	public static final String CACHEDIR = "CacheDir";
	protected static final int DELETE_THIS_BOOKMARK = 0;
	protected static final int DELETE_ALL_BOOKMARKS = 1;
	private ListView label;
	private ImageButton backBtn;
	private ImageButton addBtn;
	private R2KCKBookmarkAdapter bookmarkAdapter;
	
	/** 书签管理记录 */
	private R2KCKBookmarkMgr mBookmarksMgr = null;
	
	/** 当前书签信息 */
	private BookmarkRecord mBookmarkRec = null;
	
	private String filePath;
	private String cacheDirectory;
	

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_bookmark, container, false);
		// Without a serialized record under BOOKMARKRECORD, the bare layout is returned with no
		// listeners, no manager and no adapter.
		if (!createLabelFromBundle(getActivity().getIntent().getExtras())) {
			return rootView;
		}
		backBtn = (ImageButton)rootView.findViewById(R.id.back);
		backBtn.setOnClickListener(this);
		addBtn = (ImageButton)rootView.findViewById(R.id.add);
		addBtn.setOnClickListener(this);
		label = (ListView)rootView.findViewById(R.id.label);
		registerForContextMenu(label);
		setItemClickListenerForBookmarksView();
		filePath = getActivity().getIntent().getExtras().getString("Path");
		cacheDirectory = getActivity().getIntent().getExtras().getString("CacheDir");
		// The static prefix is set before the manager is created, because the manager reads it
		// when it counts existing untitled bookmark numbers.
		R2KCKBookmarkMgr.setPrefixForNonamedBookmark(getString(R.string.nonamed_bookmark_prefix));
		mBookmarksMgr = R2KCKBookmarkMgrCreator.create(filePath,cacheDirectory);
		if(mBookmarksMgr != null) {
			mBookmarksMgr.loadBookmarksRecord();
			FileTypeRecognizer ftr = new FileTypeRecognizer();
			int type = ftr.getFileType(filePath);
			// The adapter receives the manager's own list, so manager edits appear after
			// notifyDataSetChanged; if no manager is created, the list stays without an adapter.
			bookmarkAdapter = new R2KCKBookmarkAdapter(getActivity(), mBookmarksMgr.getBookmarkList(), type);
			label.setAdapter(bookmarkAdapter);
		}
		return rootView;
	}
	
	/**
	 * Do prepare for bookmark open
	 * @param position  The bookmark index in bookmarks list.
	 */
	private void getReadyForBookmarkOpen(int position) {
		// The result carries the file path and the chosen record under BOOKMARKRECORD; an
		// out-of-range position leaves the Activity open with no result set.
		if (filePath != null) {
			Intent intent = new Intent();
			intent.putExtra("Path", filePath);
			BookmarkRecord record = mBookmarksMgr.getBookmark(position);
			if(record != null){
				intent.putExtra(BOOKMARKRECORD, record);
				getActivity().setResult(R2KCKActivityCode.RESULTCODE_BOOKMARKATVSELECTED, intent);
				getActivity().finish();
			}
			
		}
	}
	
	private void setItemClickListenerForBookmarksView(){
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {  
			
	        @Override  
	        public void onItemClick(AdapterView<?> parent, View view, int position,  
	            long id) {  
	            getReadyForBookmarkOpen(position);
	            view.setBackgroundColor(Color.parseColor("#F1F1F1"));
	        }	        
	    };
	    label.setOnItemClickListener(listener);
	}	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, DELETE_THIS_BOOKMARK, 0, R.string.menu_bookmark_deleteThis);
		menu.add(0, DELETE_ALL_BOOKMARKS, 0, R.string.menu_bookmark_deleteAll);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case DELETE_THIS_BOOKMARK:
			// position is the long-pressed row, and it equals the index in the manager's list
			// because the adapter is backed by that same list.
			AdapterView.AdapterContextMenuInfo menuInfoThis = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
			if (menuInfoThis == null) {
				return super.onContextItemSelected(item);
			}
			if ( mBookmarksMgr != null ) {
				if ( mBookmarksMgr.delBookMarkRecord(menuInfoThis.position)) {
					bookmarkAdapter.notifyDataSetChanged();
				}
			}

			break;
		case DELETE_ALL_BOOKMARKS:
			if ( mBookmarksMgr != null ) {
				mBookmarksMgr.clearBookMarkRecord();
				bookmarkAdapter.notifyDataSetChanged();
			}

			break;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		int viewID = v.getId();

		if(viewID == R.id.back) {
			getActivity().finish();
		} else if(viewID == R.id.add){
			//add bookmark
			addLabel();
		}
	}
	/**
	*  添加当前页面为书签
	*/
	public void addLabel(){
		// Requires onCreateView to have built the manager and the adapter. Each press appends the
		// current record again, and the list then scrolls to the new last row.
		mBookmarksMgr.addBookMarkRecord(mBookmarkRec);
		bookmarkAdapter.notifyDataSetChanged();
		label.setSelection(bookmarkAdapter.getCount()-1);
	}
	/**
	 * 从Bundle中创建标签对象
	 * @param bundle
	 * @return
	 */
	private Boolean createLabelFromBundle(Bundle bundle){
		mBookmarkRec = (BookmarkRecord)bundle.getSerializable(BOOKMARKRECORD);
		return mBookmarkRec != null ? true : false;
	}
	
	@Override
	public void onDestroy() {
		//退出的时候进行保存工作
		if (mBookmarksMgr != null) {
			// Saving happens only here, so additions and deletions made on this screen persist
			// only through this call.
			mBookmarksMgr.saveBookMarkRecord();
		}

		super.onDestroy();
	}
}
