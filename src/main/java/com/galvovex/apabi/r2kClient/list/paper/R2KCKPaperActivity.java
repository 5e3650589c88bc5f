/*
 * Hosts the newspaper screen. A radio group switches among four tab fragments (subscribed,
 * recommended, subject sort, search) in one container, plus a category fragment opened from the
 * sort tab. When no server address is known yet, a device connector first discovers and registers
 * a server, and only then is the first tab selected. selectFirstTab puts itself off while the
 * instance state is saved and runs from onPostResume instead. A scan result either opens a book
 * screen or adds a paper to the subscribed list, and onDestroy stores paperNum and empties the
 * shared static paper lists.
 */
package com.galvovex.apabi.r2kClient.list.paper;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.apabi.r2kClient.R;
import com.galvovex.apabi.r2kClient.R2KCKMenuParameter;
import com.galvovex.apabi.r2kClient.R2KCKNewspaperBookActivity;
import com.galvovex.apabi.r2kClient.R2KCKSlidingMenuParameter;
import com.galvovex.apabi.r2kClient.device.R2KCKConnecterInfo;
import com.galvovex.apabi.r2kClient.device.R2KCKDeviceConnector;
import com.galvovex.apabi.r2kClient.device.R2KCKRegisterInfo;
import com.galvovex.apabi.r2kClient.list.book.R2KCKBookInfo;
import com.galvovex.apabi.r2kClient.model.paper.R2KCKPaper;

import java.util.List;

public class R2KCKPaperActivity extends Activity implements R2KCKPaperSortFragment.onSortItemClickListener,
		R2KCKDeviceConnector.DeviceConnectorCallBack {

	private RadioGroup mRadioGroup;
	private ImageButton leftImgBtn;
	/**
	 * Tab checked at start unless the intent's result extra is 1.
	 */
	private int defaultCheckId = R.id.rb_recommend;
	private FragmentManager fragmentManager;
	public TextView completeText;
	
	protected R2KCKPapersSubscribePaper mSubscribePaper;
	private R2KCKPaperRecommendFragment mPaperRecommendFragment;
	private R2KCKPaperSortFragment mPaperSortFragment;
	private R2KCKPaperSearchFragment mPaperSearchFragment;
	private R2KCKPaperCategoryFragment mPaperCategoryFragment;
	
	/**
	 * Takes the list object held by R2KCKPapersInfo.recommendPapers when the activity is built. If
	 * that static field later gets a new list, this reference still points to the old one.
	 */
	private List<R2KCKPaper> recommendPaper = R2KCKPapersInfo.recommendPapers;
	
	public TextView titleTv;
	
	public ImageView delete_btn;
	
	/**
	 * Last value passed to isShowCompleteText.
	 */
	public boolean isShow;
	public boolean isFinish;
	
	/**
	 * Request code that onActivityResult matches for scan results.
	 */
	private static final int QRREQUEST_CODE = 55;
	private ImageView category_back;
	private View searchbar;
	public ImageButton paperSearchBtn;
	public EditText search_edit;
	/**
	 * Paper id from the intent or from a scan. getQRpapgerPosition compares it to the ids of the
	 * recommended papers.
	 */
	private String metaid;
	private R2KCKDeviceConnector connector;
	/**
	 * True from onSaveInstanceState until the next onPostResume. firstTabPending records a
	 * selectFirstTab call skipped in that window.
	 */
	private boolean stateSaved;
	private boolean firstTabPending;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_newspaper);
		// isNetworkAvailable returns 0 when there is no connection. The toast only informs, and
		// creation goes on.
		int network= R2KCKCommonUtil.isNetworkAvailable(this);
		if(network==0){
			Toast.makeText(this, "无网络连接", Toast.LENGTH_SHORT).show();
		}
		initView();
		initData(savedInstanceState);	
		// Set before selectFirstTab or any connector callback can reach SelectionFragment, which
		// needs it.
		fragmentManager = getFragmentManager();
		
		R2KCKMenuParameter.getData(getIntent(),getApplicationContext());
		// Every paper address is built on the server that discovery and registration give, so
		// until it is known the tabs wait for the connector's answer.
		if (R2KCKConnecterInfo.getInstance().getServerIp().length() == 0) {
			connector = new R2KCKDeviceConnector(this);
			// connectServer answers through onConnectServerSuccess or onConnectServerFaile. Both
			// go on to register(), whose onSuccess or onFaile then selects the first tab.
			connector.connectServer();
		} else {
			selectFirstTab();
		}
		
		// When the server is already known this is registered after the initial check, so that
		// check does not fire it; the first tab is selected explicitly in selectFirstTab.
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				// Each branch resets the header with controlViewVisible, sets the title and shows
				// the tab's fragment. The subscribed branch leaves completeText to
				// SelectionFragment(0), which sets it from isShowDelete.
				if (checkedId == R.id.rb_newspaper) {
					controlViewVisible(); 
					titleTv.setText(R.string.subscribePaper);
					SelectionFragment(0);
				} else if (checkedId == R.id.rb_recommend) {
					controlViewVisible(); 
					titleTv.setText(R.string.recmmendPapers);
					completeText.setVisibility(View.GONE);
					SelectionFragment(1);
				} else if (checkedId == R.id.rb_sort) {
					controlViewVisible(); 
					titleTv.setText(R.string.categoryPapers);
					completeText.setVisibility(View.GONE);
					SelectionFragment(2);
				} else if (checkedId == R.id.rb_search) {
					controlViewVisible(); 
					titleTv.setText(R.string.searchPapers);
					// Only the search tab shows the search bar and the right button;
					// controlViewVisible hides them for the other tabs.
					searchbar.setVisibility(View.VISIBLE);
					completeText.setVisibility(View.GONE);
					paperSearchBtn.setVisibility(View.VISIBLE);
					SelectionFragment(3); 
				}

			}

		});

		R2KCKSlidingMenuParameter.initSlidingMenu(
				this, "newsreading", "NEWS");
	}

	/**
	 * Shows the starting tab. It is called directly from onCreate when the server is known, from
	 * onSuccess or onFaile after registration, and from onPostResume when it was put off.
	 */
	private void selectFirstTab() {
		// The connector may answer after the screen was left.
		if (isFinishing()) {
			return;
		}
		// After the state was saved, the tab is selected once the screen resumes.
		if (stateSaved) {
			firstTabPending = true;
			return;
		}
		// A result of 1 means the intent carries a metaid and the subscribed tab opens. Any other
		// value, including a missing extra (0), opens defaultCheckId. When this runs from a
		// connector callback, the listener is already registered, so check() also runs its branch.
		int result = getIntent().getIntExtra("result", 0);
		
		if(result == 1){
		
			metaid = getIntent().getStringExtra("metaid");
			mRadioGroup.check(R.id.rb_newspaper);
			// The recommend fragment is added first so it exists when the background thread
			// started by SelectionFragment(0) looks for it. The subscribed fragment is shown last,
			// because each call hides the others.
			SelectionFragment(1);
			SelectionFragment(0);
		}else {
			mRadioGroup.check(defaultCheckId);
			SelectionFragment(1);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Between here and onPostResume, committing a FragmentTransaction throws
		// IllegalStateException, which is why selectFirstTab waits for this flag to clear.
		stateSaved = true;
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		stateSaved = false;
		if (firstTabPending) {
			firstTabPending = false;
			selectFirstTab();
		}
	}

	@Override
	public void onConnectServerSuccess() {
		connector.register();
	}

	@Override
	public void onConnectServerFaile(String error) {
		// Registration then tries the centre server.
		connector.register();
	}

	@Override
	public void onSuccess() {
		selectFirstTab();
	}

	@Override
	public void onFaile(String error) {
		// Shows the error, but the tabs are still shown after a failed registration.
		Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
		selectFirstTab();
	}

	@Override
	public void checkVersion(R2KCKRegisterInfo info) {
	}

	@Override
	public void onConProFnish() {
	}
	/**
	 * 隐藏右筛，搜索框
	 */
	void controlViewVisible() {
		// INVISIBLE keeps the right button's space in the header, while the other views are
		// removed with GONE.
		paperSearchBtn.setVisibility(View.INVISIBLE);
		searchbar.setVisibility(View.GONE);
		category_back.setVisibility(View.GONE);	
		leftImgBtn.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// type.equals throws if the extra is missing, so an accepted scan result must carry a
		// type.
		if (requestCode == QRREQUEST_CODE && resultCode == Activity.RESULT_OK) {
			String type = data.getStringExtra("type");
			if(type.equals("book")){
				//启动阅读书籍页面
				Intent intent =new Intent();
				intent.setClass(this, R2KCKNewspaperBookActivity.class);
				
				R2KCKBookInfo.firstLogin = true;//进行联网请求新的数据

				intent.putExtra("result", 1);
				intent.putExtra("orgid", data.getStringExtra("orgid"));
				intent.putExtra("metaid", data.getStringExtra("metaid"));

				startActivity(intent);

				// This screen closes and the book screen takes its place.
				finish();
			}else if(type.equals("paper")){
				//启动阅读报纸页面	
				//获取报刊位置
				metaid = data.getStringExtra("metaid");
				// Looks the scanned paper up among the recommended papers by metaid and adds it to
				// the subscribed list if found. Then the menu toggles and the subscribed tab
				// shows.
				addSbuscribPager(getQRpapgerPosition());
				R2KCKSlidingMenuParameter.menu.toggle();
				mRadioGroup.check(R.id.rb_newspaper);
				SelectionFragment(0);
			}
		}

	}

	private void initView() {
		mRadioGroup = (RadioGroup) findViewById(R.id.rg_button);
		leftImgBtn = (ImageButton) findViewById(R.id.imgbtn_left);
		titleTv = (TextView)findViewById(R.id.text_title);
		completeText = (TextView) findViewById(R.id.complete_title);
		searchbar = findViewById(R.id.searchbar);
		category_back = (ImageView)findViewById(R.id.category_back);
		search_edit = (EditText) findViewById(R.id.search_top_edit);
		delete_btn = (ImageView)findViewById(R.id.search_top_delete_btn);
		paperSearchBtn = (ImageButton) findViewById(R.id.paper_imgbtn_right);
		leftImgBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles the sliding menu that onCreate sets up at its end.
				R2KCKSlidingMenuParameter.menu.toggle();
			}
		});
		
		completeText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Ends the subscribed grid's edit mode. SelectionFragment(0) shows this button
				// when the fragment's isShowDelete is set.
				mSubscribePaper.exitEditMode();
				
			}
		});
		category_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Does the same as the category step in onBackPressed: shows the sort list again,
				// hides the category view and restores the left button and title.
				FragmentTransaction ft = fragmentManager.beginTransaction();			
				ft.show(mPaperSortFragment);
				category_back.setVisibility(View.GONE);
				leftImgBtn.setVisibility(View.VISIBLE);
				titleTv.setText(R.string.categoryPapers);
				ft.hide(mPaperCategoryFragment);
				ft.commit();
			}
		});
		
	}

	private void initData(Bundle savedInstanceState) {
	}

	/**
	 * Shows the fragment for a tab index (0 subscribed, 1 recommended, 2 sort, 3 search) in one
	 * transaction. Every existing fragment is hidden first, then the chosen one is added on first
	 * use or shown again. Any other index only hides them all.
	 */
	void SelectionFragment(int index) {
		FragmentTransaction ft = fragmentManager.beginTransaction();
		hideFragments(ft);
		switch (index) {
		case 0:
			if (mSubscribePaper == null) {
				mSubscribePaper = new R2KCKPapersSubscribePaper();
				ft.add(R.id.show_fragment, mSubscribePaper);
				// Runs only when the subscribed fragment is first created. The thread waits 2 s,
				// then 2 s more if the recommended list is empty, then 4 s more if it is still
				// empty (8 s at most). After that it has the recommend fragment send its message,
				// if that fragment exists by then.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						SystemClock.sleep(2000);
						if (recommendPaper != null) {
							if (recommendPaper.isEmpty())
							{
								SystemClock.sleep(2000);
								if (R2KCKPapersInfo.recommendPapers.isEmpty())
								{
									SystemClock.sleep(4000);
								}
							}
						}
						// Copied to a local so the null check and the call use the same reference
						// while the main thread may change the field.
						R2KCKPaperRecommendFragment recommendFragment = mPaperRecommendFragment;
						if (recommendFragment != null) {
							recommendFragment.sendMessage() ;
						}
						
					}
				}).start();
				
				titleTv.setText(R.string.subscribePaper);
			} else {
				if (mSubscribePaper != null) {
					
					if (mSubscribePaper.subscribePaperAdapter != null) {
						View laodingView = mSubscribePaper.laodingView;
					}
					
				}					
				
				// completeText follows the fragment's isShowDelete, so coming back to the tab
				// restores the button.
				if(mSubscribePaper.isShowDelete){
					completeText.setVisibility(View.VISIBLE);
				}else{
					completeText.setVisibility(View.GONE);
				}
				
				ft.show(mSubscribePaper);
			}
			break;
		case 1:
			if (mPaperRecommendFragment == null) {
				mPaperRecommendFragment = new R2KCKPaperRecommendFragment();
				ft.add(R.id.show_fragment, mPaperRecommendFragment);
			}else {
				if (mPaperRecommendFragment != null) {
					if (mPaperRecommendFragment.paperRecommendAdapter != null) {
						// Refreshed when the tab comes back so the grid redraws from its current
						// data.
						mPaperRecommendFragment.paperRecommendAdapter.notifyDataSetChanged();
					}
				}
				ft.show(mPaperRecommendFragment);
			}
			break;
		case 2:
			if (mPaperSortFragment == null) {
				mPaperSortFragment = new R2KCKPaperSortFragment();							
				ft.add(R.id.show_fragment, mPaperSortFragment);
			} else {
				ft.show(mPaperSortFragment);
			}
			break;
		
		case 3:

			if(mPaperSearchFragment == null) {
				mPaperSearchFragment = new R2KCKPaperSearchFragment();
				ft.add(R.id.show_fragment, mPaperSearchFragment);
			}
			else {
				if (mPaperSearchFragment != null) {

					if (mPaperSearchFragment.mAdapter != null) {

						mPaperSearchFragment.mAdapter.notifyDataSetChanged();
					}

				}
				ft.show(mPaperSearchFragment);
			}
			
			break;

		default:
			break;
		}
		// One commit applies the hides and the add or show together.
		ft.commit();
	}

	// 隐藏Fragment
	private void hideFragments(FragmentTransaction ft) {
		if (mSubscribePaper != null) {
			ft.hide(mSubscribePaper);
		}
		if (mPaperRecommendFragment != null) {
			ft.hide(mPaperRecommendFragment);
		}
		if (mPaperSortFragment != null) {
			ft.hide(mPaperSortFragment);
		}
		if (mPaperSearchFragment != null) {
			ft.hide(mPaperSearchFragment);
		}
		// The category view is included, so switching tabs from it hides it too.
		if (mPaperCategoryFragment != null) {
			ft.hide(mPaperCategoryFragment);
		}
		
	}

	public void hideKeyboard() {
		View view = getCurrentFocus();
		// The window token comes from the focused view, so nothing happens without one.
		if (view != null) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);// 软件输入键盘的系统服务
			inputManager.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	//根据扫描结果给订阅中添加
	//获取扫描报刊的位置
	int  getQRpapgerPosition(){

		// Linear search by id where the first match wins. It returns -1 when the list is null or
		// has no match. For example, with ids a and b and metaid b, it returns 1.
		if (R2KCKPapersInfo.recommendPapers != null)
		{
			for (int i = 0; i < R2KCKPapersInfo.recommendPapers.size();i++)

			{
				if (metaid.equals(R2KCKPapersInfo.recommendPapers.get(i).id))
				{
					return i;
				}
			}
		}
		return -1;
	}

	void addSbuscribPager(int position) {
		// position is -1 when the scanned paper is not among the recommended ones
		if (R2KCKPapersInfo.recommendPapers != null && position >= 0)
		{
			addPaper(R2KCKPapersInfo.recommendPapers.get(position));
		}
	}

	/**
	 * Called by the sort fragment with a subject. It hides the sort list, swaps the left button
	 * for category_back and shows the category fragment. On first use the fragment is created with
	 * the subject and tagged SortType; after that, update loads the new subject.
	 */
	@Override
	public void onClick(String strSort) {
		FragmentTransaction ft = fragmentManager.beginTransaction();			
		ft.hide(mPaperSortFragment);
		leftImgBtn.setVisibility(View.GONE);
		category_back.setVisibility(View.VISIBLE);
		if (mPaperCategoryFragment == null) {
			mPaperCategoryFragment = new R2KCKPaperCategoryFragment(strSort);
			ft.add(R.id.show_fragment,  mPaperCategoryFragment,"SortType");
			ft.commit();
		} else
		{
			mPaperCategoryFragment.update(strSort);	
			ft.show(mPaperCategoryFragment);
			ft.hide(mPaperSortFragment);
			ft.commit();
		}
	}
	
	
		/**
		 * Back steps out in order: a visible category view returns to the sort list; otherwise a
		 * webview that can go back goes back; otherwise the subscribed grid leaves edit mode;
		 * otherwise the screen closes with firstLogin set. The outer branches differ only in the
		 * first step, which needs mPaperCategoryFragment.
		 */
		@Override
		public void onBackPressed() {
			if (mPaperCategoryFragment != null )
			{
				if (mPaperCategoryFragment.isVisible())
				{
					FragmentTransaction ft = fragmentManager.beginTransaction();
					ft.show(mPaperSortFragment);
					category_back.setVisibility(View.GONE);
					leftImgBtn.setVisibility(View.VISIBLE);
					titleTv.setText(R.string.categoryPapers);
					ft.hide(mPaperCategoryFragment);
					ft.commit();
				}
				else if (webview != null && webview.canGoBack()) {
					webview.goBack();
				}
				else if (mSubscribePaper != null && mSubscribePaper.dynamicGridView.isEditMode()) {
					mSubscribePaper.exitEditMode();
				}
				else 
				{
					R2KCKBookInfo.firstLogin=true;
					this.finish();
					super.onBackPressed();
				}	
			}
			else if (webview != null && webview.canGoBack()) {
				webview.goBack();
			}
			else if (mSubscribePaper != null && mSubscribePaper.dynamicGridView.isEditMode()) {
				mSubscribePaper.exitEditMode();
			}
			else 
			{
				R2KCKBookInfo.firstLogin=true;
				this.finish();
				super.onBackPressed();
			}
			
		}
		
		/**
		 * Hides the subscribed fragment's no-subscription view if it is showing.
		 */
		public void hideNoSubscribeView(){
			if (mSubscribePaper != null) {
				if (mSubscribePaper.noSubscribView.getVisibility() == View.VISIBLE) {
					mSubscribePaper.noSubscribView.setVisibility(View.GONE);
				}
				
			}
		}
		
		public boolean isSubscribePaper(){
			// The subscribed fragment has its adapter only once its broadcast came.
			if (mSubscribePaper != null && mSubscribePaper.subscribePaperAdapter != null
					&& mSubscribePaper.subscribePaperAdapter.getItems().size() > 0) {
				return true;
			}else {
				return false;
			}
		}
		
//		添加是否网络连接
		public boolean isNewWorkAvailable(){
			
			return R2KCKCommonUtil.isNetworkAvailable(this) != 0;
			
			
		}
		
		public void isShowCompleteText(boolean isShow){
			this.isShow = isShow;
			
			// Also records the state in isShow.
			completeText.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
		
		// 扫描订阅添加
		private WebView webview;
		void addPaper(Object item) {
			// With the subscribed grid filled, the item goes to the top unless contains() already
			// finds it. Otherwise (no grid yet, or its broadcast still to come) it is appended to the
			// static list without that check and must be an R2KCKPaper.
			if (mSubscribePaper != null && mSubscribePaper.subscribePaperAdapter != null) {
				if (!mSubscribePaper.subscribePaperAdapter.getItems().contains(item)) {
					mSubscribePaper.subscribePaperAdapter.add(0, item);
				}
			} else{
					R2KCKPapersInfo.subscribePapers.add((R2KCKPaper) item);
				
			}
		}




		@Override
		protected void onDestroy() {
			// The preferences file is named by org id plus user id, so paperNum is kept separately
			// for each user of each org.
			SharedPreferences sp = getSharedPreferences(R2KCKBookInfo.orgid + R2KCKBookInfo.userid, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt("paperNum", R2KCKPapersInfo.paperNum);
			editor.commit();
			// These static lists outlive the activity, so clearing them makes the next visit start
			// empty. recommendPaper refers to one of them.
			R2KCKPapersInfo.hasCebxSubscribePapers.clear();
			R2KCKPapersInfo.customPostionPapers.clear();
			R2KCKPapersInfo.recommendPapers.clear();
			R2KCKPapersInfo.paperId.clear();
			R2KCKPapersInfo.subscribePapers.clear();
			R2KCKPapersInfo.recommendPapersFromCache.clear();
			R2KCKPapersInfo.newIconId.clear();
			super.onDestroy();
		}
		
}
