/*
 * Base class for the paper reader's menu managers. It keeps the activity and handler, and defines
 * the message codes that subclasses send through that handler when background loads finish or
 * fail.
 */
package com.galvovex.apabi.r2kClient.reading.paper.view;

import android.app.Activity;
import android.os.Handler;

/**
 * 电子报各菜单的管理类基类
 */
public class R2KCKPaperMenuMgr
{
	/** 错误信息 */
    public static final int FAIL = -1;
    
	/** 文章列表获取成功 */
    public static final int ARTICALLIS_SUCCEED = 3;
    /** 文章详情获取成功 */
    public static final int ATICALS_DETAIL_SUCESS = 4;
	/** 应用上下文 */
	protected Activity context;
	/** 电子报中的各种Handler */
	protected Handler handler;
	
	public R2KCKPaperMenuMgr(Activity context, Handler handler)
	{
		super();
		this.context = context;
		this.handler = handler;
	}
	
	/**
	 * This constructor leaves handler null, so managers built with it must not post load results.
	 */
	public R2KCKPaperMenuMgr(Activity context)
	{
		super();
		this.context = context;
		
	}
}
