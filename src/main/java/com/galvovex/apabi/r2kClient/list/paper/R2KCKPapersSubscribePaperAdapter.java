/*
 * Binds subscribed papers to cells of a dynamic grid and handles unsubscribing from each cell's
 * delete button. getView reuses cells through ViewHolder, whose build sets the title and cover and
 * shows or hides the delete and new icons. A delete tap first checks the network, then calls the
 * API on the thread pool. On success, the paper leaves the list and the shared id map, and the
 * fragment animates its cell away.
 */
package com.galvovex.apabi.r2kClient.list.paper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.apabi.r2kClient.R;
import com.galvovex.apabi.r2kClient.api.paper.R2KCKPaperResoureApi;
import com.galvovex.apabi.r2kClient.model.paper.R2KCKPaper;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class R2KCKPapersSubscribePaperAdapter extends R2KCKBaseDynamicGridAdapter {
	private static final String SERIALIZABLE_PAPER_SUBSCRIBE = "serPapersSubscribe";
	private static final int UNSUBSCRIBE_PAPER = 1;
	private BitmapUtils mBitmapUtils;
	private boolean isShowDelete;
	private List<R2KCKPaper> subscribePaperFromcache;
	private LayoutInflater layoutInflater;

	private List<R2KCKPaper> comparePaper = new ArrayList<R2KCKPaper>();
	private R2KCKPapersSubscribePaper fragment;
	public ImageView item_delete;

	public R2KCKPapersSubscribePaperAdapter(Context context, List<R2KCKPaper> items,
			int columnCount, R2KCKPapersSubscribePaper fragment) {
		super(context, items, columnCount);
		this.fragment = fragment;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = mViewHolder.getConvertView();
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		mViewHolder.build((((R2KCKPaper) getItem(position))).name, (((R2KCKPaper) getItem(position))).period.icon,
				position);
		setViewVisibilityOnPosition(position, convertView);
		// A new listener is set on every bind, so a reused cell always acts on its current
		// position.
		mViewHolder.item_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// A network check result of 0 is treated as offline, and no request is sent.
					if (R2KCKCommonUtil.isNetworkAvailable(mContext) == 0) {
						Toast.makeText(mContext, "退订失败，请检查网络", Toast.LENGTH_SHORT).show();
					} else {
						new DeleteSubjectData(position)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						((R2KCKPaper) getItem(position)).id);
					}
			}
		});
		return convertView;
	}

	public void setIsShowDelete(boolean isShowDelete) {
		this.isShowDelete = isShowDelete;
	}

	/**
	 * Removes nothing from the list. It only asks the fragment to animate away the cell at that
	 * position.
	 */
	public void remove(int position) {
		fragment.removeItemPaper(position);
	}

	public void removeItem(int removePosition) {
		if (R2KCKPapersInfo.paperId != null && !getItems().isEmpty()) {
			try {
				R2KCKPapersInfo.paperId.remove(((R2KCKPaper) getItem(removePosition)).id);
				// Because the argument is the item, this call resolves to an inherited remove
				// overload that takes the item rather than remove(int) above. So the item leaves
				// the list before the fragment animates its cell.
				remove((((R2KCKPaper) getItem(removePosition))));
				fragment.removeItemPaper(removePosition);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The paper is captured at click time and located again only after the server answers.
	 */
	class DeleteSubjectData extends AsyncTask<String, Void, Boolean> {
		private Object paper;

		public DeleteSubjectData(int position) {
			this.paper = getItem(position);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			return R2KCKPaperResoureApi.subscribePaperByAction(UNSUBSCRIBE_PAPER, params[0]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Success depends on the list actually shrinking, not only on the server result.
			// Example: with items [A, B, C] and B tapped at position 1, if A is removed before the
			// answer arrives, indexOf finds B at 0 and removes it. If B is already gone, current
			// is -1 and the failure message is shown.
			int before = getItems().size();
			int current = getItems().indexOf(paper);
			if (result && current >= 0) {
				removeItem(current);
			}
			if (result && getItems().size() < before) {
				R2KCKPapersInfo.paperNum--;
				Toast.makeText(mContext, "退订成功", Toast.LENGTH_SHORT).show();
				if (getItems().size() == 0) {
					Toast.makeText(mContext, "请订阅报纸", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(mContext, "退订失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private class ViewHolder {
		private View convertView;
		private R2KCKTopCropImageView imageView;
		private ImageView subscribe_new;
		private TextView item_text;
		private ImageView item_delete;

		private ViewHolder() {
			// Each new holder creates a fresh BitmapUtils and stores it in the field shared by the
			// whole adapter, which every row's build then uses. Loading and failed images show the
			// default paper drawable, decoded as RGB_565.
			mBitmapUtils = new BitmapUtils(mContext);
			mBitmapUtils.configDefaultLoadingImage(R.drawable.paper_default);
			mBitmapUtils.configDefaultLoadFailedImage(R.drawable.paper_default);
			mBitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.paper_grid_item, null);
			imageView = (R2KCKTopCropImageView) convertView.findViewById(R.id.item_image);
			item_text = (TextView) convertView.findViewById(R.id.item_text);
			item_delete = (ImageView) convertView.findViewById(R.id.item_delete);
			subscribe_new = (ImageView) convertView.findViewById(R.id.subscribe_new);
		}

		void build(String title, String url, int position) {
			item_text.setText(title);
			mBitmapUtils.display(imageView, url);
			item_delete.setVisibility(isShowDelete ? View.VISIBLE : View.INVISIBLE);
			// The new badge shows only outside delete mode, and only for ids found in newIconId.
			if (item_delete.getVisibility() == View.VISIBLE) {
				subscribe_new.setVisibility(View.GONE);
			} else if (R2KCKPapersInfo.newIconId != null
					&& R2KCKPapersInfo.newIconId.containsKey(((R2KCKPaper) getItem(position)).id)) {
				subscribe_new.setVisibility(View.VISIBLE);
			} else {
				subscribe_new.setVisibility(View.GONE);
			}
		}

		public View getConvertView() {
			return convertView;
		}
	}

}
