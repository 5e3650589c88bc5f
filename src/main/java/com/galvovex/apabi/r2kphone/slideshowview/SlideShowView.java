/*
 * Shows a carousel of images whose URLs are fetched when the view is constructed. A worker thread
 * downloads and parses the URL list, then posts a message to the handler, which runs on the thread
 * that built the view. The handler inflates the layout at most once, creates one ImageView per URL
 * loaded through BitmapUtils, and starts the pager with them. setActivity must have run before
 * that message arrives, because initUI inflates with the stored activity and the failure toast
 * uses it. stopTimer and startTimer do nothing until initUI has created the pager.
 */
package com.galvovex.apabi.r2kphone.slideshowview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galvovex.apabi.r2kphone.constance.Constance;
import com.galvovex.apabi.r2kphone.imgscroll.MyImgScroll;
import com.galvovex.apabi.r2kphone.parser.ImageUrlParser;
import com.galvovex.apabi.r2kphone.utils.HttpUtils;
import com.galvovex.apabi.r2kphone.utils.ToastUtils;
import com.galvovex.apabi.r2kphone.wuxi.R;
import com.lidroid.xutils.BitmapUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 无锡--轮播
 */
public class SlideShowView extends FrameLayout
{


	private Activity context;
	private BitmapUtils bitmapUtils;
	private List<View> listViews = new ArrayList<View>(); // 图片组
	private List<String> imageUrlList = new ArrayList<String>(); // 图片网址组

	MyImgScroll myPager;
	LinearLayout ovalLayout;


	/**
	 * Guards initUI so that a second message cannot inflate the layout and add the views again.
	 */
	private boolean isLoadData;
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// Null here means the parser returned null. If the fetch threw instead, no message is
			// sent and no toast appears.
			if(imageUrlList==null){
				ToastUtils.toastShow(context, "首页图片网址获取失败");
			}
			else if (!isLoadData)
			{
				isLoadData = true;
				initUI();
			}
		}
	};

	public SlideShowView(Context context)
	{
		this(context, null);
	}

	public SlideShowView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public SlideShowView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		// RGB_565 stores 2 bytes per pixel instead of 4, at the cost of transparency.
		bitmapUtils = new BitmapUtils(context.getApplicationContext());
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		// Starts the fetch during construction, before the owner has had any chance to call
		// setActivity.
		initData();
	}

	public void setActivity(Activity context)
	{
		this.context = context;

	}

	/***
	 * 加载数据（网址）
	 * */
	private void initData()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					InputStream is = HttpUtils.getDatasGet(Constance.getSlideShowUrl());
					imageUrlList = ImageUrlParser.parser(is);
					// Handler() was bound to the constructing thread's looper, so this hands
					// control to that thread.
					handler.sendEmptyMessage(1);
				}
				catch (Exception e)
				{
					// On failure the view stays empty, with no retry.
					e.printStackTrace();
				}
			}
		}).start();

	}

	/** 首页轮播图 */
	private void initUI()
	{
		LayoutInflater.from(context).inflate(R.layout.layout_slideshow, this, true);
		myPager = (MyImgScroll)findViewById(R.id.myvp);
		ovalLayout = (LinearLayout)findViewById(R.id.vb);

		// An empty list gives the pager no pages.
		for (int i = 0; i < imageUrlList.size(); i++)
		{
			String url = imageUrlList.get(i);
			ImageView view = new ImageView(context);
			bitmapUtils.display(view, url);
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			listViews.add(view);
		}

		// Hands the pages, the value 4000, the dot container and the dot layout, view id and two
		// drawables to the pager.
		myPager.start(context, listViews, 4000, ovalLayout, R.layout.ad_bottom_item, R.id.ad_item_v, R.drawable.point1, R.drawable.point2);
	}

	public void stopTimer(){
		// myPager is null until initUI has run, so calls made before the URLs load are ignored.
		if(myPager!=null){
			myPager.stopTimer();
		}
	}
	
	public void startTimer(){
		if(myPager!=null){
			myPager.startTimer();
		}
	}
}
