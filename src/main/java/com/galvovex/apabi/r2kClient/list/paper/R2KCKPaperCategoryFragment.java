/*
 * Shows the papers of one subject in a grid and opens the reading screen for a tapped paper. The
 * subject comes in through the fragment arguments. initData, and update for a later subject, start
 * a GetPaperInfoBySubject task if the network was available at creation. Its result replaces
 * papersSortType, the list the adapter displays.
 */
package com.galvovex.apabi.r2kClient.list.paper;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.galvovex.apabi.r2kClient.R;
import com.galvovex.apabi.r2kClient.api.paper.R2KCKPaperResoureApi;
import com.galvovex.apabi.r2kClient.model.paper.R2KCKPaper;
import com.galvovex.apabi.r2kClient.reading.paper.R2KCKReadingPaperActivity;
import com.galvovex.apabi.r2kClient.utils.book.R2KCKToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class R2KCKPaperCategoryFragment extends R2KCKBaseFragment{

	private R2KCKPaperActivity activity;
	private View progressView;
	private R2KCKPaperRecommendAdapter adapter;
	private List<R2KCKPaper> papersSortType = new ArrayList<R2KCKPaper>();
	private String strSort;
	private GridView mGridView;
	/**
	 * No-argument constructor the framework uses to rebuild the fragment; the subject then comes
	 * from the saved arguments.
	 */
	public R2KCKPaperCategoryFragment() {
	}

	public R2KCKPaperCategoryFragment(String strSort) {
		// Kept in the arguments, which initData reads, so the fragment rebuilt after a restart loads
		// the same subject.
		Bundle args = new Bundle();
		args.putString("strSort", strSort);
		setArguments(args);
	}
	
	@Override
	protected View initView(LayoutInflater inflater) {
		// Reuses the recommend tab's layout, and later its adapter, for this grid.
		View view = inflater.inflate(R.layout.paper_recommend_fragment, null);
		mGridView = (GridView) view.findViewById(R.id.paper_recommend_gridview);
		progressView = view.findViewById(R.id.progrees_layout_rec);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Hides the new icon on the tapped cell and drops the paper's id from
				// R2KCKPapersInfo.newIconId.
				ImageView newView = (ImageView) view.findViewById(R.id.item_new);
				
				newView.setVisibility(View.GONE);
				
				R2KCKPapersInfo.newIconId.remove(papersSortType.get(position).id);
				
				Intent intent = new Intent(getActivity(), R2KCKReadingPaperActivity.class);
				// The extras come from the tapped entry of papersSortType, the list the adapter
				// was built on, so position indexes it directly.
				intent.putExtra("periodTime", papersSortType.get(position).period.publishedDate);
				intent.putExtra("paperId", papersSortType.get(position).id);
				intent.putExtra("periodId", papersSortType.get(position).period.id);
				intent.putExtra("papername", papersSortType.get(position).name);
				startActivity(intent);
			}
		});
		return view;
	}

	
	@Override
	protected void initData(Bundle savedInstanceState) {
		strSort = getArguments().getString("strSort");
		// isNetWork holds the value read in the most recent base fragment onCreate. The title is
		// set only when a load starts.
		if (isNetWork) {
			
			new GetPaperInfoBySubject().execute(strSort);
			
			((R2KCKPaperActivity) getActivity()).titleTv.setText(strSort);
			
		}else {
			R2KCKToast.makeText(getActivity(), "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
		}

	}
	
	public void update(String strSort) {
		// When offline, the old list and title stay as they are.
		if (isNetWork) {		
				// Clear first, so no paper of the last subject shows while this one loads.
				papersSortType.clear();
				// Stored in the arguments so a rebuilt fragment loads this latest subject.
				getArguments().putString("strSort", strSort);
				((R2KCKPaperActivity) getActivity()).titleTv.setText(strSort);
				new GetPaperInfoBySubject().execute(strSort);
		}else {
			R2KCKToast.makeText(getActivity(), "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
		}
	}
	
	class GetPaperInfoBySubject extends AsyncTask<String, Void, List<R2KCKPaper>> {

		@Override
		protected void onPreExecute() {
			// The progress view is hidden again in onPostExecute whether or not papers came back.
			progressView.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<R2KCKPaper> doInBackground(String... params) {
			Vector<Object> vector = R2KCKPaperResoureApi
					.getPaperInfoBySubject(params[0]);
			// This runs off the main thread, so it fills a list of its own; onPostExecute puts it
			// into the list the adapter displays.
			List<R2KCKPaper> papers = new ArrayList<R2KCKPaper>();
			// A null vector gives an empty list, which onPostExecute treats as no papers. Every
			// element must be an R2KCKPaper, or the cast throws.
			if (vector != null) {
				for (Object obj : vector) {
					papers.add((R2KCKPaper) obj);
				}
			}
			return papers;

		}

		@Override
		protected void onPostExecute(List<R2KCKPaper> papersCatch) {
			// The user may have left the screen while the papers loaded.
			if (getActivity() == null)
				return;
			papersSortType.clear();
			papersSortType.addAll(papersCatch);
			if (!papersCatch.isEmpty()) {
				// The adapter is created on the first non-empty result, and later results only
				// notify it. If the first result is empty, the adapter stays null.
				if (adapter == null)
					adapter = new R2KCKPaperRecommendAdapter(getActivity(), papersSortType, R2KCKPaperCategoryFragment.this);
				else {
					adapter.notifyDataSetChanged();
				}
				progressView.setVisibility(View.GONE);
			}else {
				progressView.setVisibility(View.GONE);
				R2KCKToast.makeText(getActivity(), "该分类暂时没有更新", Toast.LENGTH_SHORT).show();
			}
			// Called in every case. With a null adapter the grid stays empty.
			mGridView.setAdapter(adapter);
		}

	}
	
	
}
