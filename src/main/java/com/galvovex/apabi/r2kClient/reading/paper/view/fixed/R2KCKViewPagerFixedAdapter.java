/*
 * Supplies pages for a fixed-layout pager: each position gets a new horizontal LinearLayout that
 * holds one R2KCKFixedPicViewCell wrapped by a PhotoViewAttacher. instantiateItem inserts that
 * layout into the container and returns it as the page key, destroyItem removes the same object,
 * and isViewFromObject matches the two by identity. The page count comes from the constructor and
 * can later be replaced through updateTotalPageNum. State saving, restoring and the start and
 * finish update hooks do nothing here.
 */
package com.galvovex.apabi.r2kClient.reading.paper.view.fixed;

import android.content.Context;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galvovex.apabi.r2kClient.utils.book.R2KCKToast;

import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class R2KCKViewPagerFixedAdapter extends R2KCKPagerAdapter {

	private final static String TAGAdapter = "R2KCKViewPagerFixedAdapter";
	private Context context = null;
	private int count = 0;
	private boolean doublePage, isOdd;
	
	public R2KCKViewPagerFixedAdapter(Context context,int pageCount,int screenWidth,int screenHeight, boolean doublePage, boolean isOdd ){
		super();
		this.context = context;
		this.count = pageCount;
		this.doublePage = doublePage;
		this.isOdd = isOdd;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public void startUpdate(View arg0) {
	
	}

	@Override
	public LinearLayout instantiateItem(View container, int position,LinearLayout item,int deriction) {
		LinearLayout view = getOnPageData(context, position);
		((ViewGroup)container).addView(view ,0);
		return view ;
	}
	
	private LinearLayout getOnPageData(Context context,int position){
		LinearLayout ll = new LinearLayout(context);
		// MATCH_PARENT in both directions so the page fills the pager, with its content centered.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.CENTER;
		ll.setLayoutParams(lp);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		R2KCKFixedPicViewCell cell = new R2KCKFixedPicViewCell(context,null);
		PhotoViewAttacher attacher = new PhotoViewAttacher(cell);
		ll.addView(cell ,0);
		return ll;
	}

	/**
	 * object must be the layout returned by instantiateItem, because it is removed as a View.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewGroup)container).removeView((View)object);
	}

	@Override
	public void finishUpdate(View arg0) {
	
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity comparison works because instantiateItem returns the page layout itself as the
		// key.
		return view == object;
	}

	@Override
	public Parcelable saveState() {
		// Null means there is no adapter state to save, so restoreState has nothing to read.
		return null;
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
		
	}

	@Override
	public void noticeFirst(Context context) {
		R2KCKToast.makeText(context, "已到达第一页", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void noticeLast(Context context) {
		R2KCKToast.makeText(context, "已到达最后一页", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void updateTotalPageNum(int page, boolean isOdd) {
		// Only replaces the value getCount reports; notifyDataSetChanged is not called, so any
		// observer learns of the new count only when the caller notifies it.
		this.count = page;
		this.isOdd = isOdd;
	}
	
	@Override
	public void updateDatas(List<Object> data) {
		
	}
	
}
