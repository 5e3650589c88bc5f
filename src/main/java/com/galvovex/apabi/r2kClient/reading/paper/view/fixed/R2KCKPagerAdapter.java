package com.galvovex.apabi.r2kClient.reading.paper.view.fixed;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.widget.LinearLayout;

import com.galvovex.apabi.r2kClient.reading.paper.view.R2KCKToastUtils;

import java.util.List;

/**
 * Abstract page source for the fixed-layout pager. The pager calls startUpdate, then
 * instantiateItem or destroyItem per page, then finishUpdate. Only one data set observer is held
 * at a time.
 */
public abstract class R2KCKPagerAdapter {
	/**
	 * Observer notified by {@link #notifyDataSetChanged()} when the data set
	 * has changed.
	 */
	private DataSetObserver mObserver;

	/**
	 * Returned by getItemPosition when a page keeps its current position.
	 */
	public static final int POSITION_UNCHANGED = -1;

	/**
	 * Returned by getItemPosition when a page is no longer in the data set.
	 */
	public static final int POSITION_NONE = -2;
	
	/**
	 * Does nothing by default; only subclasses that track a page count need to override it.
	 */
	public void updateTotalPageNum(int page, boolean isOdd){}

	/**
	 * Return the number of views available.
	 * 
	 * @return The number of views available.
	 */
	public abstract int getCount();
	
	public abstract void updateDatas(List<Object> data);

	/**
	 * Called when a change in the shown pages is going to start being made.
	 * 
	 * @param container
	 *            The containing View which is displaying this adapter's page
	 *            views.
	 */
	public abstract void startUpdate(View container);

	/**
	 * Create the page for the given position and add it to the container.
	 * 
	 * @param container
	 *            The containing View in which the page will be shown.
	 * @param position
	 *            The page position to be instantiated.
	 * @param item
	 *            An existing page layout.
	 * @param deriction
	 *            The paging direction.
	 * @return Returns the layout of the new page.
	 */
	public abstract LinearLayout instantiateItem(View container, int position,LinearLayout item, int deriction);

	/**
	 * Remove a page for the given position from its container.
	 * 
	 * @param container
	 *            The containing View from which the page will be removed.
	 * @param position
	 *            The page position to be removed.
	 * @param object
	 *            The same object that was returned by
	 *            {@link #instantiateItem(View, int, LinearLayout, int)}.
	 */
	public abstract void destroyItem(View container, int position, Object object);

	/**
	 * Called to inform the adapter that a switch from one page to the next has
	 * completed.
	 * 
	 * @param container
	 *            The containing View in which the page will be shown.
	 */
	public abstract void finishUpdate(View container);

	/**
	 * Determines whether a page View is associated with a particular key
	 * object.
	 * 
	 * @param view
	 *            A page View as returned by
	 *            {@link #instantiateItem(View, int, LinearLayout, int)}
	 * @param object
	 *            The key Object to compare to the View.
	 * @return Whether the view and key object correspond to the same page.
	 */
	public abstract boolean isViewFromObject(View view, Object object);

	/**
	 * Save any instance state associated with this adapter and its page Views.
	 * 
	 * @return Returns any saved instance state associated with the adapter.
	 */
	public abstract Parcelable saveState();

	/**
	 * Restore any instance state and pages previously saved by
	 * {@link #saveState()}.
	 * 
	 * @param state
	 *            The state to restore.
	 * @param loader
	 *            The ClassLoader to use when restoring the state.
	 */
	public abstract void restoreState(Parcelable state, ClassLoader loader);
	
	/**
	 * @param object The object previously returned by an earlier call to instantiateItem
	 * @return POSITION_UNCHANGED or POSITION_NONE. Default behavior interprets all items as POSITION_UNCHANGED.
	 */
	public int getItemPosition(Object object) {
		return POSITION_UNCHANGED;
	}
	
	/**
	 * @return The data of adapter
	 */
	public List<Object> getDatas() {
		// This base adapter exposes no data, so callers must handle a null list.
		return null;
	}
	
	
	/**
	 * Notice user has arrived the first position.
	 */
	public abstract void noticeFirst(Context context);
	
	/**
	 * Notice user has arrived the last position.
	 */
	public abstract void noticeLast(Context context);
	
	/**
	 * @param data The data observer which will be notified when the adapter's data has changed.
	 */
	public void setDataSetObserver(DataSetObserver data) {
		// Replaces any earlier observer; passing null stops all change notices.
		mObserver = data;
	}

	public void notifyDataSetChanged() {
		// With no observer set, the change notice is dropped.
		if (mObserver != null) {
			mObserver.onDataSetChanged();
		}
	}
	
	public void toastShow(Context context, String tips){
		R2KCKToastUtils.toastShow(context, tips);
	}
	
	public interface DataSetObserver {
		void onDataSetChanged();
	}
}
