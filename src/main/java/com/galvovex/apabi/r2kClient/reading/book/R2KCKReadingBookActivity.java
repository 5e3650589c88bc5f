/*
 * Runs a full-screen book reader. onCreate reads the file path and IDs from the launching intent,
 * stores the display size in static fields and starts OpenDocTask. That task creates the scene on
 * a worker thread, opens the document, applies the saved reading history and calls
 * startCatalogTask. After a successful open, onPostExecute applies page settings, sets up the page
 * seek bar and keeps the catalog's top-level entries for naming the current chapter. The activity
 * serves as the scene's selection callback and toggles a menu, a progress panel and a
 * text-selector popup; catalog and bookmark browsing go to another activity, whose result moves
 * the scene to a position, and onDestroy writes the scene's history record back to the database
 * under the file meta ID.
 */
package com.galvovex.apabi.r2kClient.reading.book;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.apabi.r2kClient.R;
import com.galvovex.apabi.r2kClient.reading.book.bookmark.R2KCKCatalogAndBookmarkActivity;
import com.galvovex.apabi.r2kClient.utils.book.R2KCKToast;
import com.galvovex.apabi.r2kutils.db.DBManager;
import com.galvovex.apabikit.ApabiKitScene;
import com.galvovex.apabikit.ApabiKitSettings;
import com.galvovex.apabikit.def.APABIKIT_DOC_OPEN_RETURN;
import com.galvovex.apabikit.def.APABIKIT_DOC_TYPE;
import com.galvovex.apabikit.def.APABIKIT_PAGE_ANIMATION;
import com.galvovex.apabikit.def.APABIKIT_PAGE_TYPE_FOR_LANDCAPE;
import com.galvovex.apabikit.def.APABIKIT_SEARCH_RESULT;
import com.galvovex.apabikit.def.CatalogData;
import com.galvovex.apabikit.def.Note;
import com.galvovex.apabikit.def.PositionData;
import com.galvovex.apabikit.def.SearchCallback;
import com.galvovex.apabikit.def.SelectionCallback;
import com.galvovex.apabikit.domain.BookmarkRecord;
import com.galvovex.apabikit.domain.FileTypeRecognizer;

import java.io.IOException;
import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.xmlpull.v1.XmlSerializer;

public class R2KCKReadingBookActivity extends Activity implements SelectionCallback,SearchCallback,OnClickListener {
	
	/**
	 * Key names shared with the bookmark screen: PATH and CACHEDIR name bundle extras sent to it,
	 * and PATH is also read back from its result. doSave and doLoad describe writing a bookmark
	 * record to XML and filling one from a DOM element.
	 */
	public interface BookMarkUtil {
		public final String CACHEDIR = "CacheDir";
		public final String BOOKMARKTITLE = "BookmarkTitle";
		public final String PATH = "Path";
		public final String TIME = "CreateTime";
		
		public void doSave(XmlSerializer xs,BookmarkRecord rec)
				throws IllegalArgumentException, IllegalStateException, IOException;
		public void doLoad(Element ele,BookmarkRecord rec);
	}
	
	public String appRoot = "";
	private String filePath = "";
	private String fileMetaID = "";
	private String cvxFilePath = "";
	/**
	 * Result of the last open attempt; it starts null, so the first open in OpenDocTask takes the
	 * plain open branch, not openSecurity.
	 */
	private APABIKIT_DOC_OPEN_RETURN openRtn = null;
	
	private R2KCKReaderViewSelectorButtonMgr mReaderViewSelectorButtonMgr = null;
	
	/**
	 * Static, so every instance shares them; onCreate overwrites both with the current display's
	 * pixel size, and initMenu sizes the progress panel from them.
	 */
	public static int mPageViewWidth = 0;
	public static int mPageViewHeight = 0;
	
	private APABIKIT_DOC_TYPE docType = APABIKIT_DOC_TYPE.APABIKIT_DOC_TYPE_CEBX;
	
	private ImageButton backBtn = null;	
	private ImageButton switcherBtn;
	private ImageButton searchBtn;
	private ImageButton labelBtn;
	private ImageButton catalogBtn;
	
	private SeekBar gotopage;
	private View menuContainer;
	private View topmenu;
	public RelativeLayout mSelectorLayout;
	private ApabiKitScene scene;
	private R2KCKFace face;
	/**
	 * Both are refreshed by setSeekbar from the scene; curPage is handled as one-based, since the
	 * seek bar shows it as curPage-1.
	 */
	private int pageCount,curPage;
	private TextView titleTV;
	/**
	 * The catalog root and its top-level children, assigned in onPostExecute; both stay null until
	 * the book has opened.
	 */
	CatalogData catalogData;
	ArrayList<CatalogData> catalogItems;
	
	private LinearLayout progressLayout;
	private TextView progressTitle;
	private TextView progressLocation;
	private TextView progressPage;
	private RelativeLayout readingbookLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		fileMetaID = getIntent().getStringExtra("fileMetaID");		
		appRoot = getIntent().getStringExtra("appRoot");
		filePath = getIntent().getStringExtra("filePath");
		// Replaces the last four characters with "cvx", e.g. "book.cebx" becomes "book." + "cvx" =
		// "book.cvx". A missing filePath extra throws here, and a path shorter than four
		// characters makes substring throw.
		cvxFilePath = filePath.substring(0, filePath.length()-4) + "cvx";
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mPageViewWidth = dm.widthPixels;
		mPageViewHeight = dm.heightPixels;		
		
	    // Window features must be requested before setContentView, or Android throws.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow ().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_readingbook);
		
		menuContainer = findViewById(R.id.menu);
		topmenu=findViewById(R.id.topmenu);
		titleTV=(TextView)findViewById(R.id.title);
		// scene is only assigned inside this task, so any handler that uses it relies on the open
		// having finished.
		OpenDocTask  openTask= new OpenDocTask();
		openTask.execute();
		
		// Runs while the document is still opening; initMenu only wires views and click listeners
		// and does not touch scene until a button is pressed.
		initMenu();
	}

	public int getViewWidth() {
		return mPageViewWidth;
	}

	public int getViewHeight() {
		return mPageViewHeight;
	}
	
	/**
	 * Returns true only when the selector popup was visible and has just been hidden; onKeyDown
	 * uses this to consume the key.
	 */
	public boolean hideSelectorLayout() {
		if (mReaderViewSelectorButtonMgr != null) {
			View selectorView = mReaderViewSelectorButtonMgr.getCurrentLayout();
			if (selectorView != null && selectorView.getVisibility() == View.VISIBLE) {
				mReaderViewSelectorButtonMgr.hideAll();
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Hides the menu, progress panel and selector popup first, so a page turn never leaves them
	 * over the new page.
	 */
	public void flipScreen(int direction, boolean prevPageIfSideReached) {
		hideMenuAndTime();
		hideSelectorLayout();
		
		if (scene.flipScreen(direction, prevPageIfSideReached) == false) {
		}		
	}
	
	public void setReaderViewSelectorButtonMgr(
			R2KCKReaderViewSelectorButtonMgr readerViewSelectorButtonMgr) {
		mReaderViewSelectorButtonMgr = readerViewSelectorButtonMgr;
	}

	public  R2KCKReaderViewSelectorButtonMgr getReaderViewSelectorButtonMgr()
	{
		return mReaderViewSelectorButtonMgr;
	}
	
	private void initMenu() {
		switcherBtn=(ImageButton)findViewById(R.id.switcher);
		switcherBtn.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) {
				// Switches to reflowed text only when the book carries reflow information;
				// otherwise it shows a short toast. Either way the menu closes.
				if(scene.hasReflowInfo())
				{
					scene.switchFlow();
				}
				else
				{
					R2KCKToast.makeText(R2KCKReadingBookActivity.this, "该书没有流式信息", Toast.LENGTH_SHORT).show();
				}	
				hideMenuAndTime();
			}
		});
		backBtn=(ImageButton)findViewById(R.id.back);
		backBtn.setOnClickListener(this);
		searchBtn=(ImageButton)findViewById(R.id.search);
		searchBtn.setOnClickListener(this);
		labelBtn=(ImageButton)findViewById(R.id.label);
		labelBtn.setOnClickListener(this);
		catalogBtn=(ImageButton)findViewById(R.id.catalog);
		catalogBtn.setOnClickListener(this);
		gotopage = (SeekBar) findViewById(R.id.gotopage);
		
		mSelectorLayout = (RelativeLayout)findViewById(R.id.layout_view_text_selector_pop_menu);
		
		
		//============================阅读数据相关=========================//
		readingbookLayout=(RelativeLayout)findViewById(R.id.readingbook);
		progressLayout = (LinearLayout)findViewById(R.id.layout_progress);
		progressTitle = (TextView)findViewById(R.id.progress_title);
		progressLocation = (TextView)findViewById(R.id.progress_location);
		progressPage = (TextView)findViewById(R.id.progress_page);		
		// The panel is two thirds of the screen width and a quarter of its height, using integer
		// division: a 1080x1920 screen gives 1080/3*2 = 720 by 1920/4 = 480. It is removed and
		// re-added so the centering rule takes effect in this parent.
		LayoutParams params= new LayoutParams(mPageViewWidth / 3 * 2,mPageViewHeight  / 4);
		progressLayout.setLayoutParams(params);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		readingbookLayout.removeView(progressLayout);
		readingbookLayout.addView(progressLayout,params);
	}
	
	
	/**
	 * setSeekbar runs first because it reloads curPage and pageCount from the scene. Example: page
	 * 25 of 200 gives 0.125, which prints as 12.50% with two fraction digits.
	 */
	public void setLocation() {
		progressLayout.setVisibility(View.VISIBLE);

		setSeekbar();
		double location=(curPage*1.0)/pageCount;
		NumberFormat nt=NumberFormat.getPercentInstance();
		nt.setMinimumFractionDigits(2);
		progressLocation.setText("位于全书的 "+nt.format(location)+" 处");
		progressTitle.setText(getCurTitle(curPage,catalogItems));
		
        progressPage.setText("页码"+curPage+"/"+pageCount);
	}
	
	/**
	 * Walks the siblings in order. Entry i matches when curPage lies in [index of i, index of
	 * i+1), and the last entry matches any page at or past its index. With indices 1, 10 and 30,
	 * page 12 matches the second entry. This gives sensible ranges only when the siblings are in
	 * ascending index order.
	 */
	private String getCurTitle(int curPage,ArrayList<CatalogData> items) {
		// the catalog may have no entries
		if(items == null) {
			return null;
		}
		for(int i=0;i<items.size();i++) {
			if(i<items.size()-1) {
				if(curPage>=items.get(i).getPosition().index&&curPage<items.get(i+1).getPosition().index) {
					return getTitleOrChild(curPage,items.get(i));
				}
			}else {
				if(curPage>=items.get(i).getPosition().index) {
					return getTitleOrChild(curPage,items.get(i));
				}
			}
			if(items.get(i).hasChildren()) {
				getCurTitle(curPage,items.get(i).getChildren());
			}
		}
		// Reached when curPage lies before the first entry's index or the list is empty.
		return null;

	}

	/**
	 * Prefers the deepest matching child. For a chapter at page 10 with sections at 10 and 15,
	 * page 16 yields the second section's title. If no child matches, it falls back to the
	 * chapter's own title.
	 */
	private String getTitleOrChild(int curPage,CatalogData item) {
		String sub = item.hasChildren() ? getCurTitle(curPage,item.getChildren()) : null;
		return sub != null ? sub : item.getTitle();
	}

	public RelativeLayout getmSelectorLayout() {
		return mSelectorLayout;
	}

	/**
	 * The label and catalog buttons open the same activity; only the type string and request code
	 * differ.
	 */
	@Override
	public void onClick(View v) {
		int viewID = v.getId();
		if (viewID == R.id.back) {
			finish();
		} else if (viewID == R.id.search) {
			hideMenuAndTime();
			onSearch();
		} else if (viewID == R.id.label) {
			startCatalogAndBookmarkActivity("label", R2KCKActivityCode.REQUESTCODE_BOOKMARKATV);
		} else if (viewID == R.id.catalog) {
			startCatalogAndBookmarkActivity("catalog", R2KCKActivityCode.REQUESTCODE_CATALOGATV);
		}
	}
	
	private void onSearch() {
		initSearchLayout();
		showSearchLayout();
	}
	
	/**
	 * Used by startSearch: the given key is put into the search box before the bar is shown.
	 */
	private void onSearch(String key) {
		initSearchLayout();
		face.setKeyWord(key);
		showSearchLayout();
	}
	
	/**
	 * The search face is built once and reused, but setInitFace runs on every opening of the bar.
	 */
	private void initSearchLayout() {
	
		if (face == null) {
			face = new R2KCKFace();
			face.initialize(this, R.id.common_relative_layout_search, R.id.sub_btn_common_search, 
					R.id.sub_btn_common_previous, R.id.sub_btn_common_next, R.id.common_search_content,
					searchBtnListener, prevListener, nextListener, inputBoxListener);
		}

		face.setInitFace();
	}

	
    /**
     * Forwards the scene's search events to this activity's search-bar helpers. It is registered
     * in doInBackground and again in startSearch. The activity's own SearchCallback methods are
     * not what the scene is given here.
     */
    private SearchCallback searchCallback =  new SearchCallback() {
		
		@Override
		public void showSearch(boolean show) {
			showSearcherLayout(show);
		}
		
		@Override
		public boolean isSearchShowing() {
			return isSearcherShowing();
		}
		
		@Override
		public void onSearchResult(APABIKIT_SEARCH_RESULT result) {
			setSearcherLayoutState(result);
		}
	};
	
	private boolean isSearcherShowing() {
		if (face == null) return false;
		
		return face.isShowing();
	}
	
	private boolean showSearcherLayout(boolean isShowing) {
		if (isShowing) showSearchLayout();
		else hideSearchLayout();
		
		return true;
	}
	
	/**
	 * The first argument enables "previous" and the second enables "next". Unknown states disable
	 * both.
	 */
	private void setSearcherLayoutState(APABIKIT_SEARCH_RESULT state) {
		if (face == null) return ;
		
		switch (state) {
		case APABIKIT_SEARCH_RESULT_NOPRE_NONEXT :
			face.setFaceState(false, false);
			break;
			
		case APABIKIT_SEARCH_RESULT_HAVEPRE_NONEXT :
			face.setFaceState(true, false);
			break;
			
		case APABIKIT_SEARCH_RESULT_NOPRE_HAVENEXT :
			face.setFaceState(false, true);
			break;
			
		case APABIKIT_SEARCH_RESULT_HAVEPRE_HAVENEXT :
			face.setFaceState(true, true);
			break;
			
		default :
			face.setFaceState(false, false);
		}
	}
	
	/**
	 * True once the face exists and has inflated its layout.
	 */
	private boolean isSearhLayoutInit() {

		return (face != null && face.getLayout() != null);
	}
	
	private OnClickListener searchBtnListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Hides the soft keyboard before searching, so the results are not covered.
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);//关闭输入法
			if (scene.startSearchInBook(getSearchKeyWord()) == false) {
			}
		}
	};
	
	private View.OnKeyListener inputBoxListener = new View.OnKeyListener() {
		
		@Override
		public boolean onKey(View view, int keyCode, KeyEvent event) {
			// Only the Enter key's release starts a search. Every other key returns false, so the
			// input box still receives normal typing.
			boolean handled = true;
			if (view != null && keyCode == KeyEvent.KEYCODE_ENTER 
					&& event.getAction() == KeyEvent.ACTION_UP) {
				hideVirtualKeyboard();
				scene.startSearchInBook(getSearchKeyWord());
			} else {
				handled = false;
			}
			return handled;
		}
	};
    
	private OnClickListener nextListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			scene.searchNext();
		}
	};
    
	private OnClickListener prevListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			scene.searchPrevious();
		}
	};
	
	private String getSearchKeyWord() {
		
		return face.getKeyWord();
	}

    private void hideVirtualKeyboard() {
    	
    	if (face != null) {
    		R2KCKUIUtils.hideVirtualKeyboard(this, face.getLayout());
    	}
    }
    
    /**
     * The guard makes the slide-in animation run only on a change from hidden to shown, so
     * repeated calls do not replay it.
     */
    private void showSearchLayout() {
    	R2KCKAnimationLoader mAnimationLoader = new R2KCKAnimationLoader();
    	if (face != null && face.getLayout() != null && !face.isShowing()) {
    		face.getLayout().startAnimation(mAnimationLoader.getUpInAnimation(this));
    		face.show(true);
    	}
    }
    
    public void searchLayoutHideInput() {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(findViewById(R.id.common_relative_layout_search).findViewById(R.id.common_search_content).
        		getWindowToken(),0);//关闭输入法
    }    
    
    /**
     * Hides the bar and ends the scene's search only if the bar is showing; calling it when
     * already hidden does nothing.
     */
    private void hideSearchLayout() {
    	R2KCKAnimationLoader mAnimationLoader = new R2KCKAnimationLoader();
    	if (face != null && face.getLayout() != null && face.isShowing()) {
    		face.getLayout().startAnimation(mAnimationLoader.getDownOutAnimation(this));
    		face.show(false);
    		scene.closeSearch();
    	}
    }
    
	/**
	 * Shows the bar with the key, re-registers the search callback, starts the search, then clears
	 * the current text selection, in that order.
	 */
	public void startSearch(String key) {
		onSearch(key);
		scene.setSearchCallback(searchCallback);
		scene.startSearchInBook(key);
		scene.clearTextSelector();
	}
	
	/**
	 * Passes the current position as a BookmarkRecord, the book path, a cache directory, the type
	 * string, whether the file is plain text, the file type, the catalog root and curPage as the
	 * entry to highlight. The chosen entry comes back through onActivityResult.
	 */
	public void startCatalogAndBookmarkActivity(String type, int request) {
		hideMenuAndTime();
		Intent intent = new Intent(this, R2KCKCatalogAndBookmarkActivity.class);
		Bundle bundle = new Bundle();
		BookmarkRecord bookMark=scene.createBookMarkInfo();
		bundle.putSerializable("BookmarkRecord", bookMark);
		bundle.putString(BookMarkUtil.PATH, filePath);
		bundle.putString(BookMarkUtil.CACHEDIR, "r2kPhone/Cache");
		intent.putExtras(bundle);
		intent.putExtra("type", type);
		FileTypeRecognizer typeRecg = new FileTypeRecognizer();
		int fileType = typeRecg.getFileType(filePath);
		intent.putExtra("HasExtract", fileType == FileTypeRecognizer.TYPE_TXT);
		intent.putExtra("fileType", fileType);
		intent.putExtra("CatalogData", catalogData);
		intent.putExtra("highlightIndex", curPage);
		startActivityForResult(intent, request);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Dispatches on resultCode, not requestCode, so either screen may return either result.
		// Each handler checks its own code again.
		switch (resultCode) {
		case R2KCKActivityCode.RESULTCODE_BOOKMARKATVSELECTED:
			processBookmarkAtvFinished(resultCode, data);
			break;
		case R2KCKActivityCode.RESULTCODE_CATALOG_BACK2LASTSCENE:
			processCatalogAtvFinished(resultCode, data);
			break;
		default:
			break;
		}		
	}
	
	private void processCatalogAtvFinished(int resultCode, Intent data) {
		if (resultCode != R2KCKActivityCode.RESULTCODE_CATALOG_BACK2LASTSCENE) return ;
		if (data == null) return ;
		
		// Catalog positions are marked with indexIsFixedIndex true, unlike seek-bar jumps, which
		// pass a page number with false.
		Serializable obj = data.getSerializableExtra("PositionData");
		if (obj instanceof PositionData) {
			PositionData dest = (PositionData)obj;
			dest.indexIsFixedIndex = true;
			scene.gotoPage(dest);
		}
	}
	
	public void processBookmarkAtvFinished(int resultCode, Intent data) {
		if (resultCode != R2KCKActivityCode.RESULTCODE_BOOKMARKATVSELECTED) return ;
		if (data == null) return ;
		// Jumps only when the returned bookmark's path equals the open book's path, so bookmarks
		// from another file are ignored.
		String bookFilePath = data.getStringExtra(BookMarkUtil.PATH);
		if (filePath == null) return ;		
		if (bookFilePath.equals(filePath)) {
			BookmarkRecord bookmarkRec = (BookmarkRecord)data.getSerializableExtra("BookmarkRecord");
			if (bookmarkRec != null) scene.gotoPage(bookmarkRec);		
		}
	}
	
	private void setSeekbar() {
		
	
		// Names longer than 12 characters are cut to 11 plus "...", e.g. a 20-character name
		// becomes 14 characters.
		String title=getIntent().getStringExtra("fileName");
		if(title.length()>12) {
			title=title.substring(0, 11)+"...";
		}
		titleTV.setText(title);
		// A thin wrapper over the scene. In this method only getPageCount and gotoPage are called.
		final R2KCKGotoViewCaller caller = new R2KCKGotoViewCaller() {
			
			@Override
			public void gotoPage(int destPageNo) {
				PositionData position=new PositionData();
				position.index=destPageNo;
				position.indexIsFixedIndex=false;
				scene.gotoPage(position);
			}
			
			@Override
			public Context getContext() {
				return R2KCKReadingBookActivity.this;
			}
			
			@Override
			public LayoutInflater getLayoutInflater() {
				return R2KCKReadingBookActivity.this.getLayoutInflater();
			}
			
			@Override
			public int getPageCount() {
				return scene.getPageCount();
			}
			
			@Override
			public String getTitleForPageNo(int pageNo) {
				PositionData position=new PositionData(pageNo);
				position.indexIsFixedIndex=false;
				return scene.getChapterTitle(position);
			}

			@Override
			public void dividePage() {
				scene.dividePage(true);
			}

			@Override
			public int cancleDividePage() {
				scene.cancleDividePage();
				return 1;
			}
		};
		
		pageCount=caller.getPageCount();
		curPage=scene.getCurPageNo();
		// The bar runs from 0 to pageCount-1 while pages run from 1 to pageCount. With 200 pages
		// on page 25, the max is 199 and the progress is 24.
		gotopage.setMax(pageCount-1);
		gotopage.setProgress(curPage-1);
		gotopage.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
	            // Turns the zero-based progress back into a page number: releasing at 24 goes to
	            // page 25. setLocation then refreshes the panel, which rebuilds this listener
	            // through setSeekbar.
	            Integer nProgress=seekBar.getProgress();
	            nProgress++;
	            if(nProgress <= pageCount && nProgress >= 0) {
					caller.gotoPage(nProgress);
					setLocation();
	            }
	            else{
	            	Toast.makeText(R2KCKReadingBookActivity.this, "error", Toast.LENGTH_SHORT).show();
	            }
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {

			}
		});
	}
	
	
	/**
	 * Fixed settings: slide page animation, fit-page landscape layout, 10-pixel top and bottom
	 * margins and 20-pixel side margins. onPostExecute applies them before initAndRefreshView.
	 */
	private void updateSettingInfo() {
		ApabiKitSettings settingsInfo = new ApabiKitSettings();
		
		settingsInfo.setAnimationType(APABIKIT_PAGE_ANIMATION.APABIKIT_ANIMATION_SLIDE);
		settingsInfo.setPageTypeForLandcape(APABIKIT_PAGE_TYPE_FOR_LANDCAPE.APABIKIT_PAGE_FIT_PAGE);
		
		settingsInfo.setTopPageMargin(10);
		settingsInfo.setBottomPageMargin(10);
		settingsInfo.setLeftPageMargin(20);
		settingsInfo.setRightPageMargin(20);
		
		scene.updateSetting(settingsInfo);
	}

	/**
	 * These selection callbacks do nothing until popupReadingDataMenu has created the selector
	 * manager.
	 */
	@Override
	public void shadeRect(int top, int bottom) {
		if (mReaderViewSelectorButtonMgr != null) {
			mReaderViewSelectorButtonMgr.showLayoutToShade(top, bottom);
		}
	}

	@Override
	public void setMenuPosition(Rect rect) {
		if (mReaderViewSelectorButtonMgr != null) {
			mReaderViewSelectorButtonMgr.showLayoutToShade(rect);
		}
	}

	/**
	 * Besides the selector popup, this also hides the menu, top bar and progress panel.
	 */
	@Override
	public void hideMenu() {
		if (mReaderViewSelectorButtonMgr != null) {
			mReaderViewSelectorButtonMgr.hideAll();
		}

		menuContainer.setVisibility(View.GONE);
		topmenu.setVisibility(View.GONE);
		progressLayout.setVisibility(View.GONE);
	}



	@Override
	public void popupMenuForAnnotationEdit() {
		popupReadingDataMenu(R2KCKReaderViewSelectorButtonMgr.SELECTOR_TYPE_TEXT_EDIT_ANNOTATION, true);
	}



	@Override
	public void onTurnPage() {
	
	}



	@Override
	public void popupMenuOnTextSelected(boolean supportReadingData) {
		popupReadingDataMenu(R2KCKReaderViewSelectorButtonMgr.SELECTOR_TYPE_NORMAL, scene.getIsAnnotation());
	}



	/**
	 * Creates the selector manager the first time it is needed and keeps it for later popups.
	 * Annotation edit and empty selection pass true for annotation support, while a text selection
	 * passes the scene's current annotation flag.
	 */
	private void popupReadingDataMenu(int menuID,boolean supportAnnotationSelect) {
		R2KCKReaderViewSelectorButtonMgr readerViewSelectorButtonMgr = getReaderViewSelectorButtonMgr();
		if (readerViewSelectorButtonMgr == null) {
			readerViewSelectorButtonMgr = new R2KCKReaderViewSelectorButtonMgr(this);
			setReaderViewSelectorButtonMgr(readerViewSelectorButtonMgr);
		}
		readerViewSelectorButtonMgr.prepareLayout(menuID, true, supportAnnotationSelect);
	}
	


	@Override
	public void popupMenuOnNothingSelected() {
		popupReadingDataMenu(R2KCKReaderViewSelectorButtonMgr.SELECTOR_TYPE_TEXT_NULL, true);
	}

	@Override
	public void onNoteClicked(Note note) {
		
	}
	public ApabiKitScene getScene() {
		return scene;
	}


	@Override
	public void videoUnsupported(String path) {
		
	}

	/**
	 * The search key only closes the menus. Any other key is consumed when it closes a visible
	 * selector popup, so that press goes no further; otherwise the default handling runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			hideMenuAndTime();
		} else if (hideSelectorLayout() == false) {
			handled = super.onKeyDown(keyCode, event);
		}
		
		return handled;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = true;
		
		// The Menu key toggles the menu, using the menu container's visibility as the current
		// state.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (menuContainer.getVisibility() == View.GONE)
				showMenuAndTime();
			else
				hideMenuAndTime();
		} else {
			handled = super.onKeyUp(keyCode, event);
		}
		
		return handled;
	}

	/**
	 * Counts the menu container and the selector popup; the progress panel and search bar are not
	 * considered.
	 */
	@Override
	public boolean isMenuShowing() {
		boolean selectorViewshow = false;
		
		if (mReaderViewSelectorButtonMgr != null) {
			View selectorView = mReaderViewSelectorButtonMgr.getCurrentLayout();
			if (selectorView != null && selectorView.getVisibility() == View.VISIBLE) {
				selectorViewshow = true;
			}
		}
		
		return (menuContainer.getVisibility() == View.VISIBLE ||
				selectorViewshow);
	}

	/**
	 * 显示菜单和时间
	 */
	@Override
	public void showMenuAndTime() {
		menuContainer.setVisibility(View.VISIBLE);
		topmenu.setVisibility(View.VISIBLE);
		setLocation();
	}

	/**
	 * 隐藏菜单和时间
	 */
	@Override
	public void hideMenuAndTime() {
		menuContainer.setVisibility(View.GONE);
		topmenu.setVisibility(View.GONE);

		progressLayout.setVisibility(View.GONE);
	}


	/**
	 * doInBackground returns 0 on success and -1 on any failed step. The password used for a
	 * protected open is the empty string held in pwd.
	 */
	private class OpenDocTask extends AsyncTask<String, Void, Integer> {
		private ProgressDialog mProgressDialog;
		private String pwd="";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(R2KCKReadingBookActivity.this);
			mProgressDialog.setIcon(android.R.drawable.ic_popup_sync);
			mProgressDialog.setMessage("正在打开图书...");
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		@Override
		protected Integer doInBackground(String... params) {

			scene = ApabiKitScene.create(R2KCKReadingBookActivity.this, 
					(LinearLayout)findViewById(R.id.page_content), docType);
			
			if (scene == null) {
				return -1;
			}
			
			scene.setSelectionCallBack(R2KCKReadingBookActivity.this);
			scene.setSearchCallback(searchCallback);
			
			scene.waitReadingDataSaving();
			
			// openRtn is null on the first run, so this branch is taken only when openRtn already
			// holds the protected-document result.
			if (openRtn == APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_SECURITY) {
				openRtn = scene.openSecurity(filePath, pwd, docType);
				if(openRtn != APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_SUCCESSFUL) {
					return -1;
				}
			} else {
				openRtn = scene.open(filePath, cvxFilePath,docType);
				if(openRtn != APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_SUCCESSFUL) {
					return -1;
				}
			}
			
			// Looks up this book's saved history by meta ID. A book with no row gets a new record
			// with lastReadingMode 1; the record is set before initReaderData and loadFromFile
			// run.
			R2KCKBookHistory history = (R2KCKBookHistory)DBManager.getInstance().getTable()
			.findObject(R2KCKBookHistory.class, fileMetaID);
			if (history == null) {
				history = new R2KCKBookHistory();
				history.lastReadingMode = 1;
			}
			
			scene.setHistoryRecord(history);
			if (scene.initReaderData() == false) {
				return -1;
			}

			scene.loadFromFile();
			scene.startCatalogTask();
			
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			// On failure the dialog is already dismissed. The activity closes unless the last open
			// result was the protected-document one, in which case it stays open.
			if (result == -1) {
				if (openRtn == APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_SECURITY) {
					return ;
				} 
				R2KCKReadingBookActivity.this.finish();
				return ;
			} else {
				if(result==-1) {
					R2KCKReadingBookActivity.this.finish();
					return ;
				}else {
					// 加载阅读配置
					updateSettingInfo();
					//初始化内容相关
					scene.initAndRefreshView();
				}
			}
			// Reached only after a successful open, so scene is set up before the seek bar and
			// catalog read from it.
			setSeekbar();
			catalogData=scene.getCatalog();
			// A book without a catalog, or a catalog without children, leaves catalogItems null, and
			// getCurTitle then returns null.
			if(catalogData != null && catalogData.hasChildren()) {
				catalogItems=catalogData.getChildren();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// A book that did not open has no history to keep.
		if (scene == null || scene.getHistoryRecord() == null) {
			super.onDestroy();
			return;
		}
		// Inserts a new row keyed by the meta ID, or updates the existing one with the scene's
		// current history.
		R2KCKBookHistory historyInDB = (R2KCKBookHistory)DBManager.getInstance().getTable()
				.findObject(R2KCKBookHistory.class, fileMetaID);
		
		if (historyInDB == null) {
			historyInDB = new R2KCKBookHistory();
			historyInDB.setMetaID(fileMetaID);
			historyInDB.setValue(scene.getHistoryRecord());
			DBManager.getInstance().getTable().add(historyInDB);
		} else {
			historyInDB.setValue(scene.getHistoryRecord());
			DBManager.getInstance().getTable().update(historyInDB);
		}
		
		super.onDestroy();
		// Called after the history has been read and saved, since the record comes from the scene.
		scene.onDestroy();
	}
	
	/**
	 * These are the activity's own SearchCallback methods. They are empty apart from
	 * isSearchShowing, which reports whether the search bar is visible.
	 */
	@Override
	public void onSearchResult(APABIKIT_SEARCH_RESULT result) {
	}

	@Override
	public void showSearch(boolean show) {
		
	}

	@Override
	public boolean isSearchShowing() {
		return (face != null && face.getLayout() != null && face.isShowing());
	}

}
