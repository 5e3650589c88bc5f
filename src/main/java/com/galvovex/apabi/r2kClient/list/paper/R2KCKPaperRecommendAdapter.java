/*
 * Binds a list of papers to grid cells, each showing the paper's name, its current period's cover,
 * a subscribe button or a subscribed mark, and a "new" badge. Which of these states a cell shows
 * depends on two shared static maps in R2KCKPapersInfo: paperId holds subscribed ids and newIconId
 * holds badged ids. The constructor fills both maps before any cell is drawn. getView reads them
 * on every bind. Tapping subscribe starts a SubcirbeAction task, and a successful result updates
 * the activity, the icons and paperId.
 */
package com.galvovex.apabi.r2kClient.list.paper;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.apabi.r2kClient.R;
import com.galvovex.apabi.r2kClient.api.paper.R2KCKPaperResoureApi;
import com.galvovex.apabi.r2kClient.model.paper.R2KCKPaper;
import com.galvovex.apabi.r2kClient.utils.book.R2KCKToast;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class R2KCKPaperRecommendAdapter extends R2KCKCommonAdapter<R2KCKPaper,GridView> {

	private List<R2KCKPaper> papers;
	private Fragment mfragment;
    private SubcirbeAction subcirbeTask;
	
	
	public R2KCKPaperRecommendAdapter(Context context,List<R2KCKPaper> papers,Fragment fragment){
		super(context,papers);
		this.papers = papers;
		this.mfragment = fragment;
		bitmapUtils = new BitmapUtils(context);
		// The context must be an R2KCKPaperActivity, or this cast throws ClassCastException. It is
		// used after a successful subscription.
		paperActivity = (R2KCKPaperActivity)context;
		
		// Every subscribed paper is keyed by id into paperId, so getView can show its subscribed
		// mark. A repeated id just overwrites the earlier entry.
		if(R2KCKPapersInfo.subscribePapers!=null)
		{
			for(R2KCKPaper subscribepaper : R2KCKPapersInfo.subscribePapers)
			{
				
				R2KCKPapersInfo.paperId.put(subscribepaper.id, subscribepaper.name);
				
			}
		}
		
		// Badge seeding happens only for the recommend fragment. An adapter built for any other
		// fragment leaves newIconId as it was loaded.
		if (mfragment instanceof R2KCKPaperRecommendFragment)
		{
			
			boolean isRecommend = R2KCKCommonUtil.fileIsExists(context, R2KCKPaperRecommendFragment.SERIALIZABLE_PAPER_RECOMMEND);
			
			
			boolean isNewIcon = R2KCKCommonUtil.fileIsExists(context, R2KCKPaperRecommendFragment.SERIALIZABLE_PAPER_ISNEWICON);
			// When both the cached recommendation file and the badge file exist, only papers whose
			// period changed get a badge. Otherwise every recommended paper is badged. For
			// example, on a first run with no files, all recommended ids go into newIconId.
			if (isRecommend&&isNewIcon)
			{
				isNewPeriod();
				
			}
			else if(R2KCKPapersInfo.recommendPapers!=null)
			{
				for(R2KCKPaper basicpaper : R2KCKPapersInfo.recommendPapers)
				{
					R2KCKPapersInfo.newIconId.put(basicpaper.id, basicpaper.name);
				}
			   
			}
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The default loading and failure images and the RGB_565 bitmap format are applied before
		// every display call below.
		bitmapUtils.configDefaultLoadingImage(R.drawable.paper_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.paper_default);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		LayoutInflater inflater = LayoutInflater.from(context);
		 final ViewHolder holder;
		// A new cell is inflated only when there is no recycled view, and its child views are
		// cached in the holder through the tag. Because views are reused, every visibility below
		// is set in both branches, so state from a previous position does not carry over.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.paper_recommend_item, null);
			holder = new ViewHolder();
			holder.text_paperName = (TextView)convertView.findViewById(R.id.paper_item_tv);
			holder.rec_item_img1 = (R2KCKTopCropImageView) convertView.findViewById(R.id.rec_item_img);
			holder.subscription_img = (ImageView)convertView.findViewById(R.id.subscription_img);
			holder.item_new = (ImageView)convertView.findViewById(R.id.item_new);
			holder.subscriped_img = (ImageView) convertView.findViewById(R.id.paper_subscribed);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.text_paperName.setText(papers.get(position).name);
		
		bitmapUtils.display(holder.rec_item_img1, papers.get(position).period.icon);
		
		// The click listener reads the position back from this tag instead of relying on the
		// getView argument.
		holder.subscription_img.setTag(position);
		
		// For a subscribed paper the subscribe button becomes INVISIBLE, which keeps its layout
		// space, and the subscribed mark is shown. Otherwise the button is shown and the mark is
		// GONE.
		if(R2KCKPapersInfo.paperId.containsKey(papers.get(position).id))
		{
			holder.subscription_img.setVisibility(View.INVISIBLE);
			holder.subscriped_img.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.subscription_img.setVisibility(View.VISIBLE);
			holder.subscriped_img.setVisibility(View.GONE);
		}
		
		holder.item_new.setTag(position);
		
		holder.subscription_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				   int position = (Integer)v.getTag();
				   // Only one subscribe task runs at a time across the whole adapter. A tap while
				   // one is pending only shows a toast.
				   if(subcirbeTask==null){
					   subcirbeTask = new SubcirbeAction(holder.subscriped_img,v,position);
					   subcirbeTask.execute(papers.get(position).id);
				    }else {
					 	Toast.makeText(context, "正在退订...", Toast.LENGTH_SHORT).show();
					}
			}
			
		});
		  
		// newIconId can be replaced by a deserialized map, so it is null-checked before lookup.
		if(R2KCKPapersInfo.newIconId!=null&&  R2KCKPapersInfo.newIconId.containsKey(papers.get(position).id))
		{
			holder.item_new.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.item_new.setVisibility(View.GONE);
		}
		
		
		
		return convertView;
	}

	class ViewHolder{
		public TextView text_paperName;
		public ImageView rec_item_img;
		public ImageView item_new;
		public ImageView subscription_img;
		public ImageView subscriped_img;
		public R2KCKTopCropImageView  rec_item_img1;
	};


	/**
	 * Sends one subscribe request off the main thread, taking the paper id as its parameter. It
	 * keeps the subscribed mark, the tapped button and the position so it can update the cell when
	 * the request finishes.
	 */
	class SubcirbeAction extends AsyncTask<String, Void, Boolean>
	{
        ImageView img ;
        View view;
        int  position;
		
		public SubcirbeAction(ImageView img,View v,int position){
			
			view = v;
			this.img = img;
			this.position = position;
			
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			// Action code SUBSCRIBEPAPER (0) and the paper id go to the API, which reports success
			// as a Boolean.
			return R2KCKPaperResoureApi.subscribePaperByAction(SUBSCRIBEPAPER, params[0]);
		}

		@Override 
		protected void onPostExecute(Boolean result) {
			// The task field is cleared before the result is checked, so the next tap can start a
			// new task after either success or failure.
			subcirbeTask = null;
			if(result)
			{
				subscribeSucceed(img, view, position);
				// The shared subscription count grows only after the server confirms the
				// subscription.
				R2KCKPapersInfo.paperNum += 1;
			}
			else
			{
				R2KCKToast.makeText(context, "订阅失败", Toast.LENGTH_SHORT).show();
			}
		
		}

	};
	
	private R2KCKPaperActivity paperActivity;
	private static final int SUBSCRIBEPAPER=0;

	
	/**
	 * Adds the paper to the activity and hides the activity's no-subscription view once the
	 * activity reports subscriptions. It then swaps the button for the subscribed mark and records
	 * the id in paperId, so later rebinds keep the subscribed state.
	 */
	private void subscribeSucceed(ImageView img,View view,int position){
		ImageView addPaperIcon = (ImageView)view;
		paperActivity.addPaper(papers.get(position));
        if(paperActivity.isSubscribePaper()==true){
        	paperActivity.hideNoSubscribeView();
        }
		
		addPaperIcon.setVisibility(View.INVISIBLE);
		img.setVisibility(View.VISIBLE);
		R2KCKPapersInfo.paperId.put(papers.get(position).id, papers.get(position).name);
		
		
	}
 
	// Marks a recommended paper as new when its current period differs from the cached one
	void isNewPeriod()
	{
		// Each fetched paper is matched by name against the first cached paper with that name, and
		// the break ends the search at that match. For example, if cached "A" has period 5 and
		// fetched "A" has period 6, A's id is badged; if both are 5, A is not. Fetched papers with
		// no cached match get no badge. Nothing happens if the cache list is null. recommendPapers
		// itself must be non-null here.
		if(R2KCKPapersInfo.recommendPapersFromCache!=null)
		{
			for(int i=0;i<R2KCKPapersInfo.recommendPapers.size();i++)
			{
				for(int j=0;j<R2KCKPapersInfo.recommendPapersFromCache.size();j++)
				{
					if(R2KCKPapersInfo.recommendPapers.get(i).name.equals(R2KCKPapersInfo.recommendPapersFromCache.get(j).name))
					{
						String serFilePeriodId = R2KCKPapersInfo.recommendPapersFromCache.get(j).period.id;
						String netPeriodId= R2KCKPapersInfo.recommendPapers.get(i).period.id;
						if(!serFilePeriodId.equals(netPeriodId))
						{
							R2KCKPapersInfo.newIconId.put(R2KCKPapersInfo.recommendPapers.get(i).id, R2KCKPapersInfo.recommendPapers.get(i).name);
						}
						break;
					}					
				}
			}
			return;
		}
		
	}
  
	
}
