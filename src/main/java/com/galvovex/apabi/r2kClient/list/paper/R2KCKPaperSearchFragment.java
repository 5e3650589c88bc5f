/*
 * Runs keyword searches for papers and shows the results in a grid with the recommend adapter. It
 * attaches listeners to the host activity's search field, clear button and search button. Editing
 * toggles the clear button and keeps key_word trimmed, and both the IME search action and the
 * button call searchPaper. searchPaper checks network and keyword and empties the old results.
 * GetSearchResult then fetches in the background and refills the same list, and tapping a result
 * clears its badge and opens the reader.
 */
package com.galvovex.apabi.r2kClient.list.paper;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.apabi.r2kClient.R;
import com.galvovex.apabi.r2kClient.api.paper.R2KCKPaperResoureApi;
import com.galvovex.apabi.r2kClient.model.paper.R2KCKPaper;
import com.galvovex.apabi.r2kClient.reading.paper.R2KCKReadingPaperActivity;
import com.galvovex.apabi.r2kClient.utils.book.R2KCKToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class R2KCKPaperSearchFragment extends R2KCKBaseFragment {

	private String key_word;
	private EditText editText;
	private ImageButton searchBtn;
	private Activity activity;
	private GridView mGridView;
	private View progressView;
	/**
	 * One list instance backs the adapter and is refilled in place, so notifyDataSetChanged shows
	 * new contents without building a new adapter.
	 */
	private List<R2KCKPaper> papers= new ArrayList<R2KCKPaper>();
	private String noResult = "没有符合条件的报纸";
	public  R2KCKPaperRecommendAdapter mAdapter;

	@Override
	protected View initView(LayoutInflater inflater) {
		// The host must be an R2KCKPaperActivity, because the search field and buttons used in
		// initData belong to it.
		activity = (R2KCKPaperActivity) getActivity();
		View view = inflater.inflate(R.layout.paper_search_fragment, null);
		mGridView = (GridView) view.findViewById(R.id.paper_search_result);
		progressView = view.findViewById(R.id.progrees_layout_sea);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				ImageView img =(ImageView)view.findViewById(R.id.item_new);
				img.setVisibility(View.GONE);
				// Removing the id from the shared badge map keeps the badge hidden on rebind, in
				// both this grid and the recommend grid.
				R2KCKPapersInfo.newIconId.remove(papers.get(position).id);
				Intent intent =new Intent(getActivity(),R2KCKReadingPaperActivity.class);
				intent.putExtra("periodTime", papers.get(position).period.publishedDate);
				intent.putExtra("paperId", papers.get(position).id);
				intent.putExtra("periodId", papers.get(position).period.id);
				intent.putExtra("papername", papers.get(position).name);
				startActivity(intent);
			}
		});
		
		return view;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		((R2KCKPaperActivity) getActivity()).search_edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear button is visible only while the field has text. Its listener is set
				// again on each change and empties the field.
				if (!TextUtils.isEmpty(s)) {
					((R2KCKPaperActivity)getActivity()).delete_btn.setVisibility(View.VISIBLE);
					((R2KCKPaperActivity)getActivity()).delete_btn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							((R2KCKPaperActivity) getActivity()).search_edit.setText("");
						}
					});
				}else{
					((R2KCKPaperActivity)getActivity()).delete_btn.setVisibility(View.GONE);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// key_word is recomputed after every edit and trimmed, so input of only spaces
				// counts as empty in searchPaper.
				key_word = ((R2KCKPaperActivity) getActivity()).search_edit.getText().toString().trim();
				
			}
		});
		
		
		//添加监听器
		((R2KCKPaperActivity) getActivity()).search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
         
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean consumed = false;
				// Only the IME search action is consumed. Other actions return false and keep
				// their default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchPaper();
					consumed = true;
				}
				return consumed;
			}
		});
		//添加搜索监听器
		((R2KCKPaperActivity) getActivity()).paperSearchBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchPaper();
			}
		});
		
		

	}
	
	
	private void searchPaper() {
		// isNetworkAvailable returns an int, and 0 is treated as no connection.
		if(0!=R2KCKCommonUtil.isNetworkAvailable(getActivity())){
			
			if(!TextUtils.isEmpty(key_word)){
				// Cleared first so the grid drops the previous results while the new search runs.
				papers.clear();
				if(mAdapter!=null) mAdapter.notifyDataSetChanged();
				// The current trimmed keyword is passed as the task's single parameter.
				new GetSearchResult().execute(key_word);
				((R2KCKPaperActivity) getActivity()).hideKeyboard();
			}else{
				R2KCKToast.makeText(context, "请输入关键字", Toast.LENGTH_SHORT).show();
			}
		}
		else{
			R2KCKToast.makeText(context, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
		}
	}

	class GetSearchResult extends AsyncTask<String, Void, List<R2KCKPaper>> {

		@Override
		protected void onPreExecute() {
			progressView.setVisibility(View.VISIBLE);
		}
		
		
		@SuppressWarnings("unchecked")
		@Override
		protected List<R2KCKPaper> doInBackground(String... params) {
			
			
			// A null response produces an empty list, which leads to the no-result toast in
			// onPostExecute.
			Vector<Object> paperResult = R2KCKPaperResoureApi.getPaperInfoByKey(params[0]);
			List<R2KCKPaper> found = new ArrayList<R2KCKPaper>();
			if (paperResult!=null) {
				for (Object p:paperResult) {
					found.add((R2KCKPaper)p);
				}
			}

			// Returns a list owned by this task; onPostExecute copies it into the adapter's list.
			return found;
		}

		@Override
		protected void onPostExecute(List<R2KCKPaper> result) {
			papers.clear();
			papers.addAll(result);
			// The adapter is created on the first non-empty result, with this fragment passed in
			// so the constructor skips badge seeding. Later results only notify it, and it is
			// attached to the grid each time.
			if(!result.isEmpty())
			{
			  if(mAdapter==null){
				mAdapter = new R2KCKPaperRecommendAdapter(getActivity(), papers, R2KCKPaperSearchFragment.this);
			  }else {
				mAdapter.notifyDataSetChanged();
			  }
				
				
				mGridView.setAdapter(mAdapter);
				progressView.setVisibility(View.GONE);
			}
			else{
				// For an empty result the list is already cleared, so the grid refreshes to empty
				// and the no-result toast is shown.
				if(mAdapter!=null) mAdapter.notifyDataSetChanged();
				progressView.setVisibility(View.GONE);
				R2KCKToast.makeText(getActivity(),
						noResult, Toast.LENGTH_SHORT).show();
			}
		}

	};
}
