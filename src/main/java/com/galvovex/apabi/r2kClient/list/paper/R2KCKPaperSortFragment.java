/*
 * Shows a grid of paper category names and passes a tapped name to the host activity, which must
 * implement onSortItemClickListener or onAttach throws. With network, initData starts
 * getSortDataTask to fetch the names. Without network, the list is restored from the file that
 * onDestroy writes. The same papersSort list backs the grid clicks and is saved again when the
 * fragment is destroyed.
 */
package com.galvovex.apabi.r2kClient.list.paper;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.galvovex.apabi.r2kClient.R;
import com.galvovex.apabi.r2kClient.api.paper.R2KCKPaperResoureApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class R2KCKPaperSortFragment extends R2KCKBaseFragment {
	private GridView mSortGridView;
	private List<String> papersSort = new ArrayList<String>();
	private String selectedPaper;
	/**
	 * Set in onAttach from the host activity, and called by the grid click handler.
	 */
	private onSortItemClickListener mListener;
	private View progressView;
	private R2KCKPaperSortAdapter adatper;
	private static final String SERIALIZABLE_PAPER_SORT = "paperSort";

	@Override
	protected View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.paper_sort_fragment, null);
		mSortGridView = (GridView) view.findViewById(R.id.sort_gridview);
		progressView = view.findViewById(R.id.progrees_layout_category);
		mSortGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click position indexes papersSort directly, so the grid must list the names
				// in the same order as that list.
				selectedPaper = papersSort.get(position);
				mListener.onClick(selectedPaper);
			}
		});
		return view;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		if (isNetWork) {
			getSortDataTask getDataTask = new getSortDataTask();
			getDataTask.execute();
		} else {
			if (R2KCKCommonUtil.fileIsExists(context,
					SERIALIZABLE_PAPER_SORT)) {
				Object deSerSubsFile = R2KCKCommonUtil.DeSerFile(context,
						SERIALIZABLE_PAPER_SORT);
				// With no network and no saved file, papersSort stays the empty list it was
				// initialised with.
				papersSort = (ArrayList<String>) deSerSubsFile;
			}
		}
		adatper = new R2KCKPaperSortAdapter(getActivity(), papersSort);
		mSortGridView.setAdapter(adatper);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (onSortItemClickListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentListener");
		}
	}

	@Override
	public void onDestroy() {
		R2KCKCommonUtil.SerFile(context, SERIALIZABLE_PAPER_SORT, papersSort);
		super.onDestroy();
	}

	class getSortDataTask extends AsyncTask<Void, Void, List<String>> {
		@Override
		protected void onPreExecute() {
			progressView.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected List<String> doInBackground(Void... params) {
			Vector<Object> paperSubjects = R2KCKPaperResoureApi
					.getPaperSubjects();
			List<String> fetched = new ArrayList<String>();
			// A null result from the API gives an empty list, and null elements are skipped. Each
			// remaining element contributes its toString() value.
			if (paperSubjects != null) {
				for (Object p : paperSubjects) {
					if (p != null) {
						fetched.add(p.toString());
					}
				}
			}
			return fetched;
		}

		@Override
		protected void onPostExecute(List<String> result) {
			progressView.setVisibility(View.GONE);
			// Appends to papersSort in place instead of reassigning it, then asks the adapter to
			// refresh.
			papersSort.addAll(result);
			adatper.notifyDataSetChanged();
			super.onPostExecute(result);
		}
	}

	public interface onSortItemClickListener {
		void onClick(String name);
	}
}
