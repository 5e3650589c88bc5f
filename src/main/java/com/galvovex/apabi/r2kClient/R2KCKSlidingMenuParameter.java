/*
 * Attaches a left-side sliding menu to an activity and routes its clicks. The scan-code entry
 * starts the QR activity for a result. A list row either switches to the book, newspaper or user
 * activity, finishing the current one, or loads a page into a web view inside the current screen.
 * All state lives in static fields set by initSlidingMenu, so the listeners and loadingWebView
 * depend on it having run, and each later call replaces that state for the new activity. curTitle
 * records the section on screen, so choosing that section again only closes the menu.
 */
package com.galvovex.apabi.r2kClient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovex.apabi.r2kClient.list.book.R2KCKBookInfo;
import com.galvovex.apabi.r2kClient.list.paper.R2KCKPaperActivity;
import com.galvovex.apabi.r2kClient.user.R2KCKUserActivity;
import com.galvovex.apabi.r2kphone.webviewwithdialog.WebViewWithDialog;
import com.slidingmenu.lib.SlidingMenu;

public class R2KCKSlidingMenuParameter {
	public static SlidingMenu menu;
	private static Activity activity;
	private static String curTitle;
	private static ImageButton book_top_imgbtn_right;
	private static ImageButton book_top_imgbtn_left;
	private static ImageView category_back;
	private static String type;
	private static TextView book_top_title;
	private static LinearLayout booksearch_linear;

	private static WebView webview;
	private static RelativeLayout rl_content;

	private static RelativeLayout title_bar;

	private static WebViewWithDialog webDialog;
	
	/**
	 * Menu rows come from parallel R2KCKBookInfo arrays, with the click position indexing each
	 * one: title and icon feed the adapter, type picks the action, and url gives the page for web
	 * rows.
	 */
	public static void initSlidingMenu(Activity act, String actType, String title){
		activity = act;
		curTitle = title;
		type = actType;
		
		category_back = (ImageView) activity.findViewById(R.id.category_back);
		book_top_imgbtn_right = (ImageButton) activity
				.findViewById(R.id.paper_imgbtn_right);
		book_top_imgbtn_left = (ImageButton) activity
				.findViewById(R.id.imgbtn_left);
		book_top_title = (TextView) activity.findViewById(R.id.text_title);
		booksearch_linear = (LinearLayout) activity.findViewById(R.id.searchbar);
		
		menu = new SlidingMenu(activity);
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setBehindWidth(400);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.reading_slidingmenu);
		menu.findViewById(R.id.reading_menu_scancode).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						Intent qr_intent = new Intent(activity,R2KCKQrCodeActivity.class);
						qr_intent.putExtra("back", type);
						// The request code comes from R2KCKBookInfo.QRREQUEST_CODE, so the scan
						// result returns to this activity's onActivityResult under that code.
						activity.startActivityForResult(qr_intent, R2KCKBookInfo.QRREQUEST_CODE);
					}
				});

		ListView lv = (ListView) menu.findViewById(R.id.reading_menu_lv);
		R2KCKMenuAdapter adapter = new R2KCKMenuAdapter(R2KCKBookInfo.title,
				R2KCKBookInfo.icon, activity);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// If the type array is missing or shorter than the list, the click is ignored and
				// the menu stays open.
				if (R2KCKBookInfo.type == null || position
						>= R2KCKBookInfo.type.length)
					return;

				// The check against curTitle only matches if the title passed to initSlidingMenu
				// is the same literal code. For example, with curTitle "NEWS", tapping the NEWS
				// row just closes the menu, while tapping BOOK starts the book activity and
				// finishes this one.
				if (R2KCKBookInfo.type[position].equals("BOOK")) {
					if (curTitle.equals("BOOK")) {
						menu.toggle();
					} else {
						activity.startActivity(new Intent(activity,
								R2KCKNewspaperBookActivity.class));
						// Of the three switches, only the book one sets firstLogin.
						R2KCKBookInfo.firstLogin = true;
						activity.finish();
					}
				} else if (R2KCKBookInfo.type[position].equals("NEWS")) {
					if (curTitle.equals("NEWS")) {
						menu.toggle();
					} else {
						activity.startActivity(new Intent(activity,
								R2KCKPaperActivity.class));
						activity.finish();
					}
				} else if (R2KCKBookInfo.type[position].equals("USER")) {
					if (curTitle.equals("USER")) {
						menu.toggle();
					} else {
						activity.startActivity(new Intent(activity,
								R2KCKUserActivity.class));
						activity.finish();
					}
				} else {
					// Any other type is treated as a web page: the header shows the left button
					// and the title, and it hides the category back icon, the right button and the
					// search bar.
					book_top_imgbtn_left.setVisibility(View.VISIBLE);
					category_back.setVisibility(View.GONE);
					book_top_imgbtn_right.setVisibility(View.GONE);
					book_top_title.setVisibility(View.VISIBLE);
					booksearch_linear.setVisibility(View.GONE);

					// Choosing the page already shown skips the reload. curTitle changes only when
					// the title array covers the position.
					if (!curTitle.equals(R2KCKBookInfo.title[position])) {
						if (R2KCKBookInfo.url != null&& position < R2KCKBookInfo.url.length) {
							loadingWebView(R2KCKBookInfo.url[position],true);
						}
						if (R2KCKBookInfo.title != null&& position < R2KCKBookInfo.title.length) {
							book_top_title.setText(R2KCKBookInfo.title[position]);
							curTitle=R2KCKBookInfo.title[position];
						}
					}
					// The menu closes whether or not a new page was loaded.
					menu.toggle();
				}
			}
		});
    }
    /**
     * Each call builds a new WebViewWithDialog that fills the space below title_bar and replaces
     * everything in rl_content.
     */
    @SuppressLint("SetJavaScriptEnabled")
	private static void loadingWebView(String url,boolean isLoadHeader) {
    	 webDialog = new WebViewWithDialog(activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        params.addRule(RelativeLayout.BELOW, R.id.title_bar);
        webDialog.setLayoutParams(params);
        
        webview = (WebView)webDialog.findViewById(R.id.webview);
        rl_content = (RelativeLayout) activity.findViewById(R.id.rl_content);
        title_bar = (RelativeLayout) activity.findViewById(R.id.title_bar);
        // The comparison is case-sensitive, so the bar is forced visible only when actType is
        // exactly "user".
        if (type.equals("user")){
        	title_bar.setVisibility(View.VISIBLE);
        }
        // Clearing rl_content also removes title_bar, so it is added back, and the page is laid out
        // below it.
        rl_content.removeAllViews();
        rl_content.addView(title_bar);
        rl_content.addView(webDialog);
        webDialog.loadUrl(url,isLoadHeader, null);
    }
    
}
