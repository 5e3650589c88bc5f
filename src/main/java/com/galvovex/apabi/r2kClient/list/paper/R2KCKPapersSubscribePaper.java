/*
 * Shows the user's subscribed papers in a draggable grid and opens the reading screen for a tapped
 * paper. The list is built when a local sendSubscribeData broadcast arrives. Online, subscribed
 * papers are matched against recommended ones and reordered by the order saved in onDestroy.
 * Offline, the subscribed list is shown as it is. A long press toggles delete mode for both the
 * adapter and the host activity. Several R2KCKPapersInfo statics end up referring to the same list
 * objects.
 */
package com.galvovex.apabi.r2kClient.list.paper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.galvovex.apabi.r2kClient.R;
import com.galvovex.apabi.r2kClient.api.paper.R2KCKPaperResoureApi;
import com.galvovex.apabi.r2kClient.model.paper.R2KCKPaper;
import com.galvovex.apabi.r2kClient.reading.paper.R2KCKReadingPaperActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class R2KCKPapersSubscribePaper extends R2KCKBaseFragment {
	private static final String SERIALIZABLE_PAPER_SUBSCRIBE = "serPapersSubscribe";
	protected static final String TAG = R2KCKPapersSubscribePaper.class
			.getSimpleName();
	public R2KCKPapersSubscribePaperAdapter subscribePaperAdapter;
	protected R2KCKDynamicGridView dynamicGridView;
	private View paper_subscribe;
	public View laodingView;
	public View noSubscribView;
	private List<R2KCKPaper> hasCEBXpaper = new ArrayList<R2KCKPaper>();
	private List<R2KCKPaper> subscribePaperFromcache = new ArrayList<R2KCKPaper>();
	private List<R2KCKPaper> comparePaper = new ArrayList<R2KCKPaper>();
	public boolean isShowDelete = false;

	@Override
	protected View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.paper_subscribe_fragment, null);
		dynamicGridView = (R2KCKDynamicGridView) view
				.findViewById(R.id.dynamicGridView);
		laodingView = view.findViewById(R.id.progrees_layout_sub);
		noSubscribView = view.findViewById(R.id.no_paper_reminder);
		laodingView.setVisibility(View.VISIBLE);
		// The receiver is unregistered in onDestroy, and the loading view stays visible until the
		// broadcast arrives.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
				new IntentFilter("sendSubscribeData"));
		return view;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		dynamicGridView.setWobbleInEditMode(false);
		dynamicGridView
				.setOnDragListener(new R2KCKDynamicGridView.OnDragListener() {

					@Override
					public void onDragStarted(int position) {

					}

					@Override
					public void onDragPositionsChanged(int oldPosition,
							int newPosition) {
					}
				});
		dynamicGridView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// Each long press flips delete mode, so a second long press turns it off
						// again.
						showDelete();
						return true;
					}
				});
		dynamicGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ImageView item_new = (ImageView) view
						.findViewById(R.id.subscribe_new);
				ImageView item_delete = (ImageView) view
						.findViewById(R.id.item_delete);
				// A visible delete icon means delete mode is on, and taps are then ignored so they
				// don't open the paper.
				if (item_delete.getVisibility() != View.VISIBLE) {
					// Also removing the id from the shared map keeps the badge off when the cell
					// is bound again.
					item_new.setVisibility(View.INVISIBLE);
					R2KCKPapersInfo.newIconId
							.remove(((R2KCKPaper) subscribePaperAdapter
									.getItem(position)).id);
					Intent intent = new Intent(getActivity(),
							R2KCKReadingPaperActivity.class);
					intent.putExtra("periodTime",
							((R2KCKPaper) subscribePaperAdapter
									.getItem(position)).period.publishedDate);
					intent.putExtra("paperId",
							((R2KCKPaper) subscribePaperAdapter
									.getItem(position)).id);
					intent.putExtra("periodId",
							((R2KCKPaper) subscribePaperAdapter
									.getItem(position)).period.id);
					intent.putExtra("papername",
							((R2KCKPaper) subscribePaperAdapter
									.getItem(position)).name);
					startActivity(intent);
				}
			}
		});
	}

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
				if (isNetWork) {
					laodingView.setVisibility(View.GONE);
					if (!R2KCKPapersInfo.subscribePapers.isEmpty()) {
						if (!R2KCKPapersInfo.recommendPapers.isEmpty()) {
						}
						// hasCEBX must run before sortPaper, because sortPaper reads the
						// hasCebxSubscribePapers list that hasCEBX sets.
						hasCEBX();
						sortPaper();
						hasCEBXpaper = R2KCKPapersInfo.customPostionPapers;
					}
				} else {
					hasCEBXpaper = R2KCKPapersInfo.subscribePapers;
					laodingView.setVisibility(View.GONE);
				}
			subscribePaperAdapter = new R2KCKPapersSubscribePaperAdapter(
					getActivity(), hasCEBXpaper, 2,
					R2KCKPapersSubscribePaper.this);
			dynamicGridView.setAdapter(subscribePaperAdapter);
		}
	};

	/**
	 * For each subscribed paper, in subscription order, appends the first recommended paper with
	 * the same id, keeping the recommended object. Subscribed papers with no match are skipped.
	 * hasCebxSubscribePapers then points at hasCEBXpaper itself, so later changes to either list
	 * show in both.
	 */
	void hasCEBX() {
		for (int i = 0; i < R2KCKPapersInfo.subscribePapers.size(); i++) {
			for (int j = 0; j < R2KCKPapersInfo.recommendPapers.size(); j++) {
				if ((R2KCKPapersInfo.subscribePapers.get(i).id)
						.equals((R2KCKPapersInfo.recommendPapers.get(j).id))) {
					hasCEBXpaper.add(R2KCKPapersInfo.recommendPapers.get(j));
					break;
				}
			}
		}
		R2KCKPapersInfo.hasCebxSubscribePapers = hasCEBXpaper;
	}

	// 退出编辑状态
	public void exitEditMode() {
		// This only toggles, so calling it outside delete mode turns delete mode on.
		showDelete();
	}

	// 切换删除按钮的显示状态
	public void showDelete() {
		if (isShowDelete) {
			isShowDelete = false;
		} else {
			isShowDelete = true;
		}
		// Both the adapter and the host activity, which must be an R2KCKPaperActivity, are updated
		// before the grid is redrawn.
		subscribePaperAdapter.setIsShowDelete(isShowDelete);
		((R2KCKPaperActivity) context).isShowCompleteText(isShowDelete);
		subscribePaperAdapter.notifyDataSetChanged();
	}

	/**
	 * Called by the adapter after it removes an item. Animates the cell away and leaves delete
	 * mode once the last item is gone.
	 */
	void removeItemPaper(int position) {
		dynamicGridView.removeItemAnimation(position);
		if (subscribePaperAdapter.getItems().size() == 0) {
			exitEditMode();
		}
	}

	/**
	 * Reorders hasCebxSubscribePapers by the cached order and stores the result in
	 * customPostionPapers. For example, cache [B, A] and list [A, B, C] give [B, A] after the loop
	 * and [B, A, C] after the append. Cached ids that are no longer present are dropped.
	 */
	void sortPaper() {
		if (R2KCKCommonUtil.fileIsExists(context,
				SERIALIZABLE_PAPER_SUBSCRIBE)) {
			Object deSerSubsFile = R2KCKCommonUtil.DeSerFile(context,
					SERIALIZABLE_PAPER_SUBSCRIBE);
			subscribePaperFromcache = (ArrayList<R2KCKPaper>) deSerSubsFile;
			for (int i = 0; i < subscribePaperFromcache.size(); i++) {
				for (int j = 0; j < R2KCKPapersInfo.hasCebxSubscribePapers
						.size(); j++) {
					if (subscribePaperFromcache
							.get(i).id.equals((R2KCKPapersInfo.hasCebxSubscribePapers
							.get(j).id))) {
						comparePaper
								.add(R2KCKPapersInfo.hasCebxSubscribePapers
										.get(j));
						// Removing the match means it is not appended a second time below. This
						// also shrinks the list shared with hasCEBXpaper.
						R2KCKPapersInfo.hasCebxSubscribePapers.remove(j);
						break;
					}
				}
			}
			comparePaper.addAll(R2KCKPapersInfo.hasCebxSubscribePapers);
			R2KCKPapersInfo.customPostionPapers = comparePaper;
		} else {
			comparePaper = R2KCKPapersInfo.hasCebxSubscribePapers;
			R2KCKPapersInfo.customPostionPapers = comparePaper;
		}
	}

	@Override
	public void onDestroy() {
		if (subscribePaperAdapter != null) {
			// The adapter's items as they stand now become the order that sortPaper restores next
			// time.
			R2KCKCommonUtil.SerFile(context, SERIALIZABLE_PAPER_SUBSCRIBE,
					subscribePaperAdapter.getItems());
		}
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	/**
	 * Fetches subscribed papers with an empty argument and casts each element to R2KCKPaper,
	 * appending it to hasCEBXpaper. A null result leaves the list unchanged. The list is then
	 * given to a fresh adapter on the UI thread.
	 */
	class Task extends AsyncTask<Void, Void, List<R2KCKPaper>> {
		@Override
		protected List<R2KCKPaper> doInBackground(Void... params) {
			Vector<Object> subscribepapers = R2KCKPaperResoureApi
					.getsubscribePaperInfo("");
			if (subscribepapers != null) {
				for (Object p : subscribepapers) {
					hasCEBXpaper.add((R2KCKPaper) p);
				}
			}
			return hasCEBXpaper;
		}

		@Override
		protected void onPostExecute(List<R2KCKPaper> result) {
			subscribePaperAdapter = new R2KCKPapersSubscribePaperAdapter(
					getActivity(), result, 2,
					R2KCKPapersSubscribePaper.this);
			dynamicGridView.setAdapter(subscribePaperAdapter);
		}
	}
}
