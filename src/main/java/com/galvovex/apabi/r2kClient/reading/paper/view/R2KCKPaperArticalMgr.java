/*
 * Loads one article's detail on a background thread and renders it as a scrolling column of text
 * and image views. loadArticleDetail shows a progress dialog and starts the fetch; the thread
 * stores the result in article and posts ATICALS_DETAIL_SUCESS or FAIL. setActicalContent then
 * reads every non-empty getter value of the article through reflection and styles each text by the
 * getter it came from. Image lists become image views whose bitmaps are fetched by async tasks and
 * scaled to the screen width. The back button hides the panel and clears both its views and the
 * bitmap cache.
 */
package com.galvovex.apabi.r2kClient.reading.paper.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Html;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galvovex.apabi.r2kClient.R;
import com.galvovex.apabi.r2kClient.api.paper.R2KCKPaperResoureApi;
import com.galvovex.apabi.r2kClient.model.paper.R2KCKArticle;
import com.galvovex.apabi.r2kutils.FileUtil;
import com.lidroid.xutils.BitmapUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class R2KCKPaperArticalMgr extends R2KCKPaperMenuMgr {
	private R2KCKArticle article;
	private ScrollView  acticle_scrollview;
	private RelativeLayout article_detail;
	private LinearLayout article_detail_contents;
	private ProgressDialog loadingDialog ;
	private ImageView article_detail_back;
	/**
	 * Two full-width spaces, used as the paragraph indent and as the gap after the author and
	 * editor labels.
	 */
	private String startSpace = "　　";
	private BitmapUtils bt;
	DisplayMetrics dm;
	/**
	 * Screen width in pixels, read once in initView; every article image is scaled to this width.
	 */
	private int mscreenViewWidth;
	private ScrollView scrollview_article_detail;
	public R2KCKPaperArticalMgr(Activity context, Handler handler) {
		super(context, handler);
		initView();
	}

	private void initView() {
		scrollview_article_detail = (ScrollView)context.findViewById(R.id.scrollview_article_detail);
		article_detail = (RelativeLayout)context.findViewById(R.id.article_detail);
		article_detail_contents = (LinearLayout)context.findViewById(R.id.article_detail_contents);
		acticle_scrollview = (ScrollView) context.findViewById(R.id.scrollview_article_detail);
		article_detail_back = (ImageView)context.findViewById(R.id.article_detail_back);
		article_detail_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				article_detail.setVisibility(View.GONE);
				article_detail_contents.removeAllViews();
				// bt is assigned later in initView, but before any click can reach this listener.
				bt.clearCache();
			}
		});
			bt = new BitmapUtils(context);
			dm = new DisplayMetrics();  
			context.getWindowManager().getDefaultDisplay().getMetrics(dm);  
			mscreenViewWidth = dm.widthPixels; 
	}
	
	/* 
	 * 异步加载文章详细信息
	 */
	public void loadArticleDetail(String articleUrl){
		loadingDialog = new ProgressDialog(context);
		loadingDialog.setMessage("文章详情加载中....");
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
		Thread articalsDetailLoadThread = new Thread(new aticalsDetailLoadThread(articleUrl));
		articalsDetailLoadThread.start();
	}
	/*
	 * 文章详细查询
	 */
	private class aticalsDetailLoadThread implements Runnable{
		private String articleUrl;
		public aticalsDetailLoadThread(String articleUrl){
			this.articleUrl= articleUrl;
		}
		@Override
		public void run() {
			// article is a shared field, so each finished load overwrites it, and
			// setActicalContent renders whichever load stored it last.
			article = R2KCKPaperResoureApi.getArticleDetail(articleUrl);
			loadingDialog.dismiss();
			if(article!=null){
				handler.sendEmptyMessage(ATICALS_DETAIL_SUCESS);
			}else{
				handler.sendEmptyMessage(FAIL);
			}
		}
		
	}
	
	public void setActicalContent(){
		article_detail_contents.removeAllViews();
		// Scrolling back to the top keeps a new article from opening at the previous article's
		// offset.
		acticle_scrollview.scrollTo(0,0);
		article_detail.setVisibility(View.VISIBLE);
		article_detail_contents.setVisibility(View.VISIBLE);
		List<Object> objectLists =getTypes();
		// 列表按 (值, 方法名) 成对排列
		for(int i=0;i<objectLists.size()-1;i++, i++){
			Object object = objectLists.get(i);
			if(object instanceof String ){
				TextView tv =null;
				String strContent = object.toString();
				// The title, subheadline, author and editor getters each get their own style. Any
				// other string is treated as HTML body text: empty paragraphs are collapsed and
				// each paragraph is indented.
				if("getArticleName".equals(objectLists.get(i + 1).toString())){
					tv = createView(24, true, Gravity.CENTER, Color.BLACK);
				}else if("getBSubHeadLine".equals(objectLists.get(i + 1).toString())){
					tv = createView(20, true, Gravity.CENTER, Color.BLACK);
				}else if("getDAuthorName".equals(objectLists.get(i + 1).toString())){
					tv = createView(12, false, Gravity.LEFT, context.getResources().getColor(R.color.artical_imageDescribe));
					strContent="作者"+startSpace+strContent;
				}else if("getFEditorName".equals(objectLists.get(i + 1).toString())){
					tv = createView(12, false, Gravity.LEFT, context.getResources().getColor(R.color.artical_imageDescribe));
					strContent="编辑"+startSpace+strContent;
				}else{
					tv = createView(20, false, Gravity.FILL, Color.BLACK);
					strContent =startSpace+strContent;
					strContent=strContent.replaceAll("</p><p>\\s*</p><p>","</p><p>");
					strContent=strContent.replaceAll("<p>","<p>"+startSpace);
				}

				tv.setText(Html.fromHtml(strContent));
			article_detail_contents.addView(tv);
			}else if(object instanceof List){
				List<R2KCKArticle.ArticleImage> listImage = (ArrayList<R2KCKArticle.ArticleImage>)object;
				for(R2KCKArticle.ArticleImage articleImage : listImage){
					String imageUrl = articleImage.ImageItem;
					String imageDescribe = articleImage.ImageContent;
					createImageView(imageUrl,imageDescribe);
				}
			}
		}

	}



	private  void createImageView(String url, String describe) {
		ImageView imageView = new ImageView(context);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(  
				RelativeLayout.LayoutParams.FILL_PARENT,  
				RelativeLayout.LayoutParams.WRAP_CONTENT);  
		imageView.setLayoutParams(lp);
		imageView.setPadding(15, 15, 15, 15);
		// The task adds the view in onPreExecute, on the UI thread, so images and captions keep
		// the loop's order even though their bitmaps arrive later.
		getArticalImageTask task =new getArticalImageTask(imageView , describe);
		task.execute(url);
	}
	private class getArticalImageTask extends AsyncTask<String, Void, Integer> {
		ImageView bmImage;
		String imageURL= "";
		String imageDescribe = "";
		Bitmap bm = null;
		public getArticalImageTask(ImageView view,String imageDescribe) {
			this.bmImage = view;
			this.imageDescribe = imageDescribe;
		}

		protected Integer doInBackground(String... urls) {
			imageURL = urls[0];
			bm  = loadBitmap(imageURL);
			if(bm != null){
				return 0;
			}else{
				return -1;
			}
		}

		protected void onPostExecute(Integer result) {
			// If loading fails, the placeholder drawable set in onPreExecute stays in place.
			if(result==0){
				setImageViewSize(bm,bmImage);
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			bmImage.setImageResource(R.drawable.book);//预加载图片
			// 图片  
			article_detail_contents.addView(bmImage);
			//图片标题
			if(imageDescribe!=null&&imageDescribe.length()>0){
				TextView tv = createView(12, false, Gravity.LEFT, context.getResources().getColor(R.color.artical_imageDescribe));
				tv.setText(Html.fromHtml(imageDescribe));
				article_detail_contents.addView(tv);
			}
		}
	}

	private TextView createView(int textSize ,boolean bold , int gravity , int color) {
		final TextView tv = new TextView(context);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(  
				RelativeLayout.LayoutParams.FILL_PARENT,  
				RelativeLayout.LayoutParams.WRAP_CONTENT);  
		tv.setLayoutParams(lp);
		tv.setPadding(15, 15, 15, 15);
		tv.setTextSize(textSize);
		tv.setGravity(gravity);
		// Line height becomes 1.2 times the normal height plus 3 pixels.
		tv.setLineSpacing(3f,1.2f);
		tv.setTextColor(color);
		TextPaint tp = tv.getPaint();
		tp.setFakeBoldText(bold); 
		return tv;
	}
	
	/**
	 * Invokes every method declared on the article class with no arguments and collects a (value,
	 * method name) pair for each value that is non-null and has a non-empty string form. A method
	 * that needs arguments or throws is skipped after its stack trace is printed.
	 */
	public List<Object> getTypes() {   
			List<Object> types = new ArrayList<Object>();
			Method[] md = R2KCKArticle.class.getDeclaredMethods();
			for(int i=0 ; i<md.length ; i++){
				Method method = md[i];
				String value = method.getName();
				System.out.println(value);
				try {
					Object object = method.invoke(article, null);
					if(object!=null&&object.toString().length()>0){
						types.add(object);
						types.add(value);
					}
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
	      return types;   
	}  

	/**
	 * Opens the URL and decodes the stream, returning the bitmap, or null when BitmapFactory can't
	 * decode one.
	 */
	public Bitmap loadBitmap(String url) {
		Bitmap bitmap = null;
		InputStream in = null;
		try {
			in = new URL(url).openStream();
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
        bitmap = BitmapFactory.decodeStream(in);
		FileUtil.closeQuietly(in);
		return bitmap;
	}

	/**
	 * Height is scaled by the same factor as width, which keeps the aspect ratio. For example, a
	 * 720-pixel screen and a 360x240 image give a factor of 2.0 and a height of 480.
	 */
	public void setImageViewSize(Bitmap bmp,ImageView big_img){
		ViewGroup.LayoutParams params = big_img.getLayoutParams();
		int imageHeight = bmp.getHeight();
		int imageWidth = bmp.getWidth();
		params.width = mscreenViewWidth;
		float p = (float)mscreenViewWidth/imageWidth;
		params.height = (int)((float)imageHeight * p); 
		big_img.setLayoutParams(params);
		big_img.setImageBitmap(bmp);
	}

}
