/*
 * Holds static state that all the book screens read and write: the host activity, the login token
 * and account ids, paging counters and flags, the toast texts, and the message codes used by
 * R2KCKBookHandler.
 */
package com.galvovex.apabi.r2kClient.list.book;

import android.widget.TextView;

import com.galvovex.apabi.r2kClient.R2KCKNewspaperBookActivity;

public class R2KCKBookInfo {	
	public static R2KCKNewspaperBookActivity activity;	
	public static String jsessionid;
	/**
	 * Set by R2KCKBookLogin.run and passed to the shelf fetch in handler code 8; it stays null
	 * until a login completes.
	 */
	public static String mytolen=null;//登录获取的token
	public static int bookDetail_back=0;//从详情页返回到列表页面
	public static final String SERIALIZABLE_BOOK_RECOMMEND		= "serBooksRecomendlist";//推荐页面列表
	public static final String SERIALIZABLE_BOOK_SHLVES         = "serBookShlveslist";//书架页面列表
	public static final String SERIALIZABLE_BOOK_TYPE           = "serBooksTypelist"; //分类页面列表
	public static String[] title ={"读书", "看报"};
	public static String[] icon={"",""};
    public static String DEVICE_ANDROID_PHONE;
    public static String userid;
    public static String orgid;
    public static boolean hasUser=false;
    public static boolean firstLogin=true;
    public static int downloadfrom=0;
    /**
     * Set to 2, 3 or 4 by a screen that got an empty page, so that handler code 17 knows which
     * list's footer to close.
     */
    public static int getMore=1;
    public static String APP_DIR = "r2kForYlbc";
	//以下为书架页面的参数定义
	public static String bookID;//点击详情页的书籍id
	public static String bookTitle;//点击详情页的书籍名称
	public static String download;//详情页的下载书籍状态
	/**
	 * When this is 1, a finished login posts code 18 to download a book; any other value posts
	 * code 8 to load the shelf.
	 */
	public static int beforeDown=0;//登录是否为下载或者在线浏览	
	public static boolean isShowDelete=false;//是否显示删除按钮
	public static int BookshlvesFirstload=0;//书架书籍加载
	//以下为推荐阅读页面的参数定义
	public static int BookRecommendPage=1;
	public static int BookRecommendpagesize=10;	
	public static int Booktypepagesize=10;
	public static int Booktypepage=1;	
	//以下为分类阅读页面的参数定义	
	public static String cateitem_code="";
	public static String category_type="";
	public static int BooktypelistFirstload=0;
	public static TextView booktype_second_top_text_title;
	public static String[] type;
	public static String[] users;
	public static String[] url;
	//以下为错误提示语等参数定义
	public static String search_words;	//首页顶部的书籍搜索关键字
	public static String DISCONNECT="网络连接断开";
	public static String DISSEARCH="没有符合条件的图书";
	public static String NOMOREDATA="已经没有更多数据了";
	public static String GET_WRONG_ORGID="请登录正确的图书馆后再扫描";
	public static String AFTER_DOWNLOAD_BOOK="此书已经在您的书架了";
	public static String DOING_DOWNLOAD_BOOK="图书已经开始下载了，亲~~";
	public static String SYSTEM_ERROR="应用出错";
	public static String BOOK_NOT_EXIT="图书文件损坏";
	public static String BACK_TO_DETAIL_ERROR="详情页返回出错";
	//以下为扫描二维码需要的参数
	public static int bookNum = 0;
	public static final int QRREQUEST_CODE = 55;
	/**
	 * These three values must match the handler's cases 10, 15 and 11, which append a page to the
	 * recommend, category and search lists.
	 */
	public static int BOOK_UPDATE_RECOMMEND_DATA=10;
	public static int BOOK_UPDATE_TYPELIST_DATA=15;
	public static int BOOK_UPDATE_SEARCH_DATA=11;
	public static TextView complete_title ;
}
