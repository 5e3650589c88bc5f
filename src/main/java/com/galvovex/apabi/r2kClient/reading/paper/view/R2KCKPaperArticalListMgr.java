/*
 * Manages the sliding panel that lists a newspaper page's articles, and hands each chosen article
 * to a detail manager. loadArticales opens the panel and fetches the list on a new thread. That
 * thread posts ARTICALLIS_SUCCEED or FAIL to the shared handler, and setActicalList then binds the
 * fetched page to the list view. Tapping an item copies the list and opens that article.
 * Horizontal swipes over the detail content step to the neighbouring article in that copy.
 */
package com.galvovex.apabi.r2kClient.reading.paper.view;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.apabi.r2kClient.R;
import com.galvovex.apabi.r2kClient.api.paper.R2KCKPaperResoureApi;
import com.galvovex.apabi.r2kClient.model.paper.R2KCKArticle;
import com.galvovex.apabi.r2kClient.model.paper.R2KCKPaperPage;
import com.galvovex.apabi.r2kClient.reading.paper.view.fixed.R2KCKFixedPageArticlesAdapter;
import com.galvovex.apabi.r2kClient.utils.book.R2KCKToast;

import java.util.ArrayList;
import java.util.List;

public class R2KCKPaperArticalListMgr extends R2KCKPaperMenuMgr{

	private RelativeLayout articlesBar;
	private ListView articlasLayout;
	private ImageView articles_back;
	private R2KCKPaperPage paperPage;
	private R2KCKFixedPageArticlesAdapter fixedPagearticlesAdapter;
	/**
	 * It is built with the same activity and handler, so detail results and list results arrive on
	 * one handler.
	 */
	public R2KCKPaperArticalMgr paperActicalManer;
	private RelativeLayout article_detail;
	private LinearLayout article_detail_contents;
	private TextView cur_navigation;
	/**
	 * This is a snapshot of the list that was last tapped, and articlePosition indexes the shown
	 * article in it; swipes move through this list, not through paperPage.
	 */
	private List<R2KCKArticle> articleList = new ArrayList<R2KCKArticle>();
	private int articlePosition;
	
	public R2KCKPaperArticalListMgr(Activity context, Handler handler)
	{
		super(context, handler);
		paperActicalManer = new R2KCKPaperArticalMgr(context,handler);
		initView();
		
	}

	private void initView() {
		articlesBar = (RelativeLayout)context.findViewById(R.id.articles_bar);
		articlasLayout = (ListView) context.findViewById(R.id.articles_layout);
		articles_back = (ImageView) context.findViewById(R.id.articles_back);
		article_detail = (RelativeLayout)context.findViewById(R.id.article_detail);
		article_detail_contents = (LinearLayout)context.findViewById(R.id.article_detail_contents);
		article_detail_contents.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Raw coordinates measure the gesture in screen pixels, whatever the content's
				// scroll position.
				int x = (int)event.getRawX();
				int y = (int)event.getRawY();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downX = x;
					downY = y;
					break;
				case MotionEvent.ACTION_UP:
					upX = x;
					upY = y;
					// A zero down coordinate counts as "no press recorded". downX and downY are
					// set only on ACTION_DOWN and are never reset afterwards.
					if(downX != 0 && downY != 0){
						// A leftward swipe of more than 100 pixels moves to the next article: a
						// press at x=400 and a release at x=250 give 150. The content stays hidden
						// until setActicalContent shows it again.
						if(downX-upX > 100){
							Log.i("lu",""+(downX-upX));
							// articlePosition stays within 0..size-1; at either end a toast is shown
							// instead of loading.
							if(articlePosition<articleList.size()-1){
							article_detail_contents.setVisibility(View.GONE);
								articlePosition += 1;
							paperActicalManer.loadArticleDetail(articleList.get(articlePosition).getarticleLink());
							}else{
								R2KCKToast.makeText(context, "没有下一篇文章了", Toast.LENGTH_SHORT).show();
							}
						}
						// A rightward swipe of more than 100 pixels moves back one article. Only
						// one of the two checks can pass for a given gesture.
						if(upX-downX>100){
							if(articlePosition>0){
								article_detail_contents.setVisibility(View.GONE);
								articlePosition -= 1;
								paperActicalManer.loadArticleDetail(articleList.get(articlePosition).getarticleLink());
							}else{
								R2KCKToast.makeText(context, "没有上一篇文章了", Toast.LENGTH_SHORT).show();
							}
						}
					}
					break;

				default:
					break;
				}
				// Consuming every event, including ACTION_DOWN, keeps the following ACTION_UP
				// coming to this listener.
				return true;
			}
		});
		
		
		articles_back.setOnClickListener(clickListener);
		articlasLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The link is read from paperPage.articles at the tapped position, before the
				// snapshot is taken.
				String articalUrl = paperPage.articles.get(position).getarticleLink();
				// articleList is a copy of paperPage.articles, so the clear() in showCata leaves it
				// intact.
				articleList = new ArrayList<R2KCKArticle>(paperPage.articles);
				articlePosition = position;
				paperActicalManer.loadArticleDetail(articalUrl);
			}
		});
		cur_navigation = (TextView) context.findViewById(R.id.cur_navigation);
	}
	float downX = 0;
	float downY = 0;
	float upX = 0;
	float upY = 0;
	 /**
     * 创建以及关闭catalog
     */
    public void showCata(){
    	
        // When the panel is hidden, it is shown and grows horizontally from its right edge over
        // 500 ms. Otherwise it shrinks toward that edge and is set to GONE.
        if(articlesBar.getVisibility() == View.GONE){
        	
        	articlesBar.setVisibility(View.VISIBLE);
            ScaleAnimation animation = new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f,
                   Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(500);
            articlesBar.startAnimation(animation);
        }else{
        	ScaleAnimation animation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 1.0f,
        			Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f);
        	animation.setDuration(500);
        	articlesBar.startAnimation(animation);
        	// Clearing the page's articles and detaching the adapter empties the list before the
        	// next load.
        	if(paperPage!=null&&paperPage.getArticls().size()!=0){
        		paperPage.articles.clear();
        		articlasLayout.setAdapter(null);
        	}
        	articlesBar.setVisibility(View.GONE);
        }
    	
    }
    
    
    
    /** 按钮点击监听事件  */
	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			int viewID = v.getId();
			if (viewID == R.id.articles_back)
			{
				showCata();
			}
		}
	};

	/* 异步加载文章列表。（线程里实现）*/
	public void loadArticales(String pageid , String navigationName) {
		cur_navigation.setText(navigationName);
		// showCata toggles the panel, so this call opens it only if it is hidden; if the panel is
		// already open, the call closes it.
		showCata();
		// paperPage holds an empty page until the thread assigns the API result, which can be
		// null.
		paperPage = new R2KCKPaperPage();
		Thread articalsLoadThread = new Thread(new aticalsLoadThread(pageid));
		articalsLoadThread.start();
	}
	/*
	 * 文章列表查询
	 */
	private class aticalsLoadThread implements Runnable{
		private String pageid;
		public aticalsLoadThread(String pageid){
			this.pageid = pageid;
		}
		@Override
		public void run() {
			paperPage = R2KCKPaperResoureApi.getArticles(pageid);
			// Success needs a non-null page with at least one article. Only the code is sent; the
			// page itself stays in paperPage for setActicalList.
			if(paperPage!=null&&paperPage.getArticls().size()!=0){
				handler.sendEmptyMessage(ARTICALLIS_SUCCEED);
			}else{
				handler.sendEmptyMessage(FAIL);
			}
		}
		
	}
	
	//列表加载完成，然后为列表加载适配器
	public void setActicalList(){
		// A new adapter is built over paperPage on every call, so this only makes sense after
		// ARTICALLIS_SUCCEED. Before that, paperPage is empty or null.
		fixedPagearticlesAdapter = new R2KCKFixedPageArticlesAdapter(context,paperPage);
		articlasLayout.setAdapter(fixedPagearticlesAdapter);
		
	}
	 
	

}
