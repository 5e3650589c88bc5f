/*
 * Shows recommended papers in a grid. With a network connection, a background task fetches
 * recommendations and subscriptions, while the cached recommendation list and badge map are read
 * from serialized files into R2KCKPapersInfo. The adapter is built once the fetch finishes.
 * Without a network connection, the adapter is built from the cached files alone. Tapping a cell
 * clears its badge and opens the reader, and onPause writes the list and badge map back so a later
 * launch can compare periods.
 */
package com.galvovex.apabi.r2kClient.list.paper;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.galvovex.apabi.r2kClient.R;
import com.galvovex.apabi.r2kClient.api.paper.R2KCKPaperResoureApi;
import com.galvovex.apabi.r2kClient.model.paper.R2KCKPaper;
import com.galvovex.apabi.r2kClient.model.paper.R2KCKPeriod;
import com.galvovex.apabi.r2kClient.reading.paper.R2KCKReadingPaperActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class R2KCKPaperRecommendFragment extends R2KCKBaseFragment{
	private GridView gridView;
	
	private View progressView;
	
	public  R2KCKPaperRecommendAdapter paperRecommendAdapter;
	
	/**
	 * This list instance is given to the adapter and shared through
	 * R2KCKPapersInfo.recommendPapers. It is filled in place and saved in onPause.
	 */
	private ArrayList<R2KCKPaper> papersRecommended = new ArrayList<R2KCKPaper>();
	
	private List<R2KCKPaper> papersSubscribed = new ArrayList<R2KCKPaper>();
	
	private List<R2KCKPaper> paperRecommendFromCache = new ArrayList<R2KCKPaper>();
	
	/**
	 * These three names identify the serialized cache files passed to R2KCKCommonUtil.
	 */
	public final static String SERIALIZABLE_PAPER_RECOMMEND="serPapersRecomend";
	
	public final static String SERIALIZABLE_PAPER_SUBSCRIBE="serPapersSubscribe";
	
	public final static String SERIALIZABLE_PAPER_ISNEWICON="serPapersNewIcon";
	
	
	
	@Override
	protected View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.paper_recommend_fragment, null);
		gridView = (GridView) view.findViewById(R.id.paper_recommend_gridview);
		progressView=view.findViewById(R.id.progrees_layout_rec);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The badge is hidden at once, and the id is removed from newIconId so the badge
				// stays hidden on rebind and is left out of the map saved in onPause.
				ImageView img =(ImageView)view.findViewById(R.id.item_new);
				img.setVisibility(View.GONE);
				
				R2KCKPapersInfo.newIconId.remove(papersRecommended.get(position).id);
				// The reader receives the published date, paper id, period id and name of the
				// paper that was tapped.
				Intent intent =new Intent(getActivity(),R2KCKReadingPaperActivity.class);
				intent.putExtra("periodTime", papersRecommended.get(position).period.publishedDate);
				intent.putExtra("paperId", papersRecommended.get(position).id);
				intent.putExtra("periodId", papersRecommended.get(position).period.id);
				intent.putExtra("papername", papersRecommended.get(position).name);
				startActivity(intent);
			}
		});
		return view;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		
		
		//向服务器请求数据
		if(isNetWork==true){
			// The task's onPostExecute is posted to the main thread, which is still running this
			// method. The cache reads below therefore finish first, so recommendPapersFromCache
			// and newIconId are already loaded when the adapter constructor compares periods.
			new GetPaperRecommend().execute();
			boolean isFileExist =R2KCKCommonUtil.fileIsExists(context,R2KCKPaperRecommendFragment.SERIALIZABLE_PAPER_RECOMMEND);
			if(isFileExist==true)
			{
				paperRecommendFromCache = (ArrayList<R2KCKPaper>)R2KCKCommonUtil.DeSerFile(context,R2KCKPaperRecommendFragment.SERIALIZABLE_PAPER_RECOMMEND);
				R2KCKPapersInfo.recommendPapersFromCache = paperRecommendFromCache;
			}
			
			boolean isFileExist1 =R2KCKCommonUtil.fileIsExists(context,R2KCKPaperRecommendFragment.SERIALIZABLE_PAPER_ISNEWICON);
			if(isFileExist1==true)
			{
				// The shared badge map is replaced wholesale by the saved map.
				R2KCKPapersInfo.newIconId =(Map<String, String>)R2KCKCommonUtil.DeSerFile(context,R2KCKPaperRecommendFragment.SERIALIZABLE_PAPER_ISNEWICON);
			}
			
			
			
		}
		
		else
		{
			//加载缓存
			boolean isFileExist =R2KCKCommonUtil.fileIsExists(context, SERIALIZABLE_PAPER_RECOMMEND);
			// Offline, nothing is shown unless a cached recommendation list exists. The
			// subscription and badge files are read only in that case.
			if(isFileExist==true)
			{
				papersRecommended =(ArrayList<R2KCKPaper>)R2KCKCommonUtil.DeSerFile(context, SERIALIZABLE_PAPER_RECOMMEND);
				R2KCKPapersInfo.recommendPapers = papersRecommended;
				
				boolean isFileExist1 =R2KCKCommonUtil.fileIsExists(context, SERIALIZABLE_PAPER_SUBSCRIBE);
				if(isFileExist1==true)
				{
					papersSubscribed = (ArrayList<R2KCKPaper>)R2KCKCommonUtil.DeSerFile(context, SERIALIZABLE_PAPER_SUBSCRIBE);
					R2KCKPapersInfo.subscribePapers = papersSubscribed;
				}
				
				boolean isFileExist2 =R2KCKCommonUtil.fileIsExists(context, SERIALIZABLE_PAPER_ISNEWICON);
				if(isFileExist2==true)
				{
					R2KCKPapersInfo.newIconId =(Map<String, String>)R2KCKCommonUtil.DeSerFile(context, SERIALIZABLE_PAPER_ISNEWICON);
				}
				
				
				paperRecommendAdapter = new R2KCKPaperRecommendAdapter(context,papersRecommended,this);
				gridView.setAdapter(paperRecommendAdapter);
					
			
			}
		}
	}

	/**
	 * Shows the progress view, fetches recommendations and subscriptions in the background, then
	 * hides the progress view and attaches a new adapter.
	 */
	class GetPaperRecommend extends
			AsyncTask<Void, Void, List<R2KCKPaper>> {

		@Override
		protected void onPreExecute() {
			progressView.setVisibility(View.VISIBLE);
		}
		
		
		@SuppressWarnings("unchecked")
		@Override
		protected List<R2KCKPaper> doInBackground(Void... arg0) {
			
			
			// Items are collected in a local list; onPostExecute appends them on the main thread to
			// the field list, which is handed to the adapter and saved in onPause. Null entries are skipped.
			Vector<Object> papers = R2KCKPaperResoureApi.getPaperInfo("");
			// This stays null when the recommendation request returns null, so onPostExecute can
			// tell a failed request apart from an empty one.
			ArrayList<R2KCKPaper> fetched = null;
			if (papers != null) {
				fetched = new ArrayList<R2KCKPaper>();
				for (Object p:papers) {
					if(p!=null){
					R2KCKPaper items = (R2KCKPaper) p;
					R2KCKPeriod period = items.period;
					fetched.add(items);
					}
				}
			}
			
			Vector<Object> subscribepapers = R2KCKPaperResoureApi
					.getsubscribePaperInfo("");
			// Subscribed papers are appended to the fragment's list, which is also published as
			// the shared subscribePapers used by the adapter constructor.
			if (subscribepapers != null) {
				for (Object p:subscribepapers)
				{
					R2KCKPaper items=(R2KCKPaper)p;
                    papersSubscribed.add(items);
				}
				R2KCKPapersInfo.subscribePapers = papersSubscribed;
			}

			return fetched;
		}

		@Override
		protected void onPostExecute(List<R2KCKPaper> result) {
			progressView.setVisibility(View.GONE);
			// A null result adds nothing, but isFinish is still set and an adapter is still
			// attached over the list as it stands.
			if (result != null) {
				papersRecommended.addAll(result);
				R2KCKPapersInfo.recommendPapers = papersRecommended;
			}
			    ((R2KCKPaperActivity)context).isFinish = true;
				paperRecommendAdapter = new R2KCKPaperRecommendAdapter(context,papersRecommended,R2KCKPaperRecommendFragment.this);
				gridView.setAdapter(paperRecommendAdapter);
		}

	};
	
	/**
	 * Sends a local broadcast with action "sendSubscribeData" and no extras. Only receivers
	 * registered in this process through LocalBroadcastManager get it.
	 */
	public void sendMessage()
	{
		Intent intent = new Intent("sendSubscribeData");
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);	
	}

	@Override
	public void onPause() {
		// An empty list is not written, so a failed fetch does not overwrite the previous cache.
		// The badge map is written on every pause.
		if(!papersRecommended.isEmpty())
		{
			R2KCKCommonUtil.SerFile(context, SERIALIZABLE_PAPER_RECOMMEND, papersRecommended);
		}
		
		
		R2KCKCommonUtil.SerFile(context, SERIALIZABLE_PAPER_ISNEWICON, R2KCKPapersInfo.newIconId);
		super.onPause();
	}
	
	
}
