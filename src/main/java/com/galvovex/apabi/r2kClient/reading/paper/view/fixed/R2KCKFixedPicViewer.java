/*
 * Acts as the menu layer over a fixed-layout newspaper page reader. It inflates the menu layout,
 * wires the activity's back, navigation, article-list and date bars to one click handler, and
 * hands page and period loads to manager objects. Those managers report back through the private
 * PagesLoadHandler, which dismisses any progress dialog and then refreshes the pages, the article
 * list or the article content, or shows an error toast. The page list, paper name, publication
 * date and selected page position are static, so every instance shares them. getLayoutContent must
 * run before open(), and a MenuCallBack must be set before the back button is clicked or a
 * page-list result arrives, since both are used without null checks.
 */
package com.galvovex.apabi.r2kClient.reading.paper.view.fixed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galvovex.apabi.r2kClient.R;
import com.galvovex.apabi.r2kClient.list.paper.R2KCKCommonUtil;
import com.galvovex.apabi.r2kClient.model.paper.R2KCKPage;
import com.galvovex.apabi.r2kClient.model.paper.R2KCKPaper;
import com.galvovex.apabi.r2kClient.model.paper.R2KCKPeriod;
import com.galvovex.apabi.r2kClient.reading.paper.view.R2KCKPaperArticalListMgr;
import com.galvovex.apabi.r2kClient.reading.paper.view.R2KCKPaperMenuMgr;
import com.galvovex.apabi.r2kClient.reading.paper.view.R2KCKPaperNavigationMgr;
import com.galvovex.apabi.r2kClient.reading.paper.view.R2KCKPaperPeriodMgr;
import com.galvovex.apabi.r2kClient.reading.paper.view.R2KCKToastUtils;
import com.galvovex.apabi.r2kClient.reading.paper.view.R2KCKViewer;
import com.galvovex.apabi.r2kClient.utils.book.R2KCKToast;

import java.util.List;

public class R2KCKFixedPicViewer extends R2KCKViewer implements View.OnClickListener {


    /**
     * Cleared by PagesLoadHandler on every result message; no code in this class sets it to true.
     */
    public static boolean isLoadingPagesInfo = false;
    /**
     * Shared page list for the current issue; it is set by setPages, handed to navigation managers
     * and indexed by lastPosition when the article bar is clicked.
     */
    public static List<R2KCKPage> pages;
    public static int currentNumber=0;
    public static final int STYLE_SIGNAL = 0;
    public static final int STYLE_DOUBLE = 1;
    /**
     * In initlayout, STYLE_DOUBLE hides the big-page layout and any other value shows it.
     */
    private int style = STYLE_SIGNAL;

    //默认的报纸信息
    public static String time = "2015-09-08";
    public static R2KCKPeriod t_period = null;
    public static String paperName = "北京日报";

    public static boolean clickEnable = true;//为false时不响应点击，避免重复加载
    public static int lastPosition = 0;//为点击文章列表放置页码

    /**
     * Sent with time and paperName to the period manager on each date-bar click; setPaperId
     * replaces it.
     */
    private String paperId = "n.D110000bjwb";

    private LinearLayout navigationBar;
    private LinearLayout articlesBar;
    private LinearLayout dateBar;

    private Button back_btn;

    private R2KCKPaperNavigationMgr paperNavigationManger;
    private R2KCKPaperArticalListMgr paperArticalListManger;
    private R2KCKPaperPeriodMgr paperPeriodManger;
    /**
     * Created with the instance and given to both the article-list and period managers in
     * initlayout, so their results reach this viewer on the looper of the thread that constructed
     * it.
     */
    private PagesLoadHandler pagesLoadHandler = new PagesLoadHandler();

    private ProgressDialog dialog;

    protected MenuCallBack menuCallBack;

    public R2KCKPaper paper;
    private boolean onDestory;
    private String periodID;

    public R2KCKFixedPicViewer() {
        super();
    }

    public R2KCKFixedPicViewer(Activity activity, int style) {
        super(activity);
        this.style = style;
    }

    /**
     * Inflates the menu layout once and caches it in layoutContent, so later calls return the same
     * view group. initlayout looks up bigPaper_layout in it, which is why this must be called
     * before open().
     */
    public ViewGroup getLayoutContent() {
        if (layoutContent == null) {
            layoutContent = (ViewGroup) context.getLayoutInflater().inflate(R.layout.fixed_menu_layout, null);
        }
        return layoutContent;
    }

    public boolean open() {
        initlayout();
        return true;
    }

    /**
     * The bars are found in the activity's own view tree through context.findViewById, not in
     * layoutContent, so the activity must already show those ids; only bigPaper_layout comes from
     * the inflated menu.
     */
    private void initlayout() {
        back_btn = (Button) context.findViewById(R.id.back_btn);
        back_btn.setOnClickListener(this);
        // Navigation
        navigationBar = (LinearLayout) context.findViewById(R.id.fixed_navigation);
        navigationBar.setOnClickListener(this);
        paperNavigationManger = new R2KCKPaperNavigationMgr(context, paperName);
        // Article list
        articlesBar = (LinearLayout) context.findViewById(R.id.articles_all);
        articlesBar.setOnClickListener(this);
        paperArticalListManger = new R2KCKPaperArticalListMgr(context, pagesLoadHandler);
        // Date
        dateBar = (LinearLayout) context.findViewById(R.id.btnDate);
        dateBar.setOnClickListener(this);
        paperPeriodManger = new R2KCKPaperPeriodMgr(context, pagesLoadHandler);

        RelativeLayout bigBook_layout = (RelativeLayout) layoutContent.findViewById(R.id.bigPaper_layout);
        if (style == STYLE_DOUBLE) {
            bigBook_layout.setVisibility(View.GONE);
        } else {
            bigBook_layout.setVisibility(View.VISIBLE);
        }
    }

    public void onDestory() {
        onDestory = true;
    }

    /**
     * Empties the previous list in place before replacing the reference, so any other holder of
     * that list object sees it empty afterwards.
     */
    public void setPages(List<R2KCKPage> newPages) {
        if (pages != null) {
            pages.clear();
        }
        pages = newPages;
    }

    public List<R2KCKPage> getPages() {
        return pages;
    }

    /**
     * Registers this viewer as the click listener only when the id resolves in the activity;
     * otherwise it returns null and registers nothing.
     */
    public View findViewByIdAndSetOnclickListener(int id) {
        View v = context.findViewById(id);
        if (v != null) {
            v.setOnClickListener(this);
        }
        return v;
    }

    /**
     * Every click is ignored while clickEnable is false. A navigation click rebuilds its manager
     * so that it gets the current pages and callback. Article and date clicks require
     * isNetworkAvailable to return non-zero and otherwise only show a toast.
     */
    public void onClick(View v) {
        if (clickEnable) {
            int id = v.getId();
            if (id == R.id.fixed_navigation) {
                paperNavigationManger = new R2KCKPaperNavigationMgr(context, paperName);
                paperNavigationManger.setPages(pages);
                paperNavigationManger.setMenuCallBack(menuCallBack);
                paperNavigationManger.showCata();
                return;
            } else if (id == R.id.back_btn) {  // 返回按钮
                menuCallBack.onContentDestory();
                return;
            } else if (id == R.id.articles_all) {  // 全文阅读
                if (R2KCKCommonUtil.isNetworkAvailable(context) != 0) {
                    // lastPosition selects the page whose articles are loaded and must be a valid
                    // index into pages, for example 0 for the first page.
                    String pageid = pages.get(lastPosition).id;
                    String navigationName = pages.get(lastPosition).pageName;
                    // The dialog is kept in a field so that PagesLoadHandler can dismiss it when
                    // the load result arrives.
                    dialog = new ProgressDialog(context);
                    dialog.setMessage("数据加载中...");
                    dialog.show();
                    paperArticalListManger.loadArticales(pageid, navigationName);
                } else {
                    R2KCKToast.makeText(context, "请先检查网络", Toast.LENGTH_SHORT).show();
                }
                return;
            } else if (id == R.id.btnDate) { // 点击日期按钮
                if (R2KCKCommonUtil.isNetworkAvailable(context) != 0) {
                    // The current date, paper id and name are passed in before each load, so
                    // changes made through the setters take effect on the next click.
                    paperPeriodManger.setPaperMessage(time, paperId, paperName);
                    paperPeriodManger.loadPeriods();
                } else {
                    R2KCKToast.makeText(context, "请先检查网络", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    public void toastShow(String arg1) {
        R2KCKToastUtils.toastShow(context, arg1);
    }

    public void toastEoorShow(String arg1) {
        R2KCKToast.makeText(context, arg1, Toast.LENGTH_SHORT).show();
    }

    public void setMenuCallBack(MenuCallBack menuCallBack) {
        this.menuCallBack = menuCallBack;
    }

    //设置当前阅读的报纸Id
    public void setPaperId(String paperId) {
        this.paperId = paperId;
    }

    /**
     * 阅读过程中翻页时候的回调
     *
     * @param pageNum 当前位子
     */
    public void onTurnPage(int pageNum) {
        // Builds a fresh navigation manager on every turn, gives it the shared pages and callback,
        // then asks it to highlight pageNum.
        paperNavigationManger = new R2KCKPaperNavigationMgr(context, paperName);
        paperNavigationManger.setMenuCallBack(menuCallBack);
        paperNavigationManger.setPages(pages);
        paperNavigationManger.setPagesLayoutColor(pageNum);
    }

    //设置报纸发版时间
    public void setPublishedTime(String time) {
        // Keeps only the text before the first 'T', so an input of the form dateTtime stores just
        // the date part in the static time; null leaves the previous value.
        int location;
        if (time != null) {
            location = time.indexOf("T");
            R2KCKFixedPicViewer.time = time.substring(0, location);
        }
    }

    //设置阅读报纸的名字
    public void setPaperName(String paperName) {
        // The field is static, so the new name applies to every viewer and to navigation managers
        // created afterwards.
        R2KCKFixedPicViewer.paperName = paperName;
    }

    public void setPeriodID(String periodID) {
        this.periodID = periodID;
    }

    public void setCurrentNum(int currentNum){
        currentNumber = currentNum;
    }

    @SuppressLint("HandlerLeak")
    private class PagesLoadHandler extends Handler {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isLoadingPagesInfo = false;
            if (dialog != null)
                dialog.dismiss();
            if (msg.what == 0) {
                menuCallBack.onPeroidsRefreshed(pages);
                paperNavigationManger.updateFixedNavigationBar();
            } else if (msg.what == R2KCKPaperMenuMgr.ARTICALLIS_SUCCEED) {
                paperArticalListManger.setActicalList();
            } else if (msg.what == R2KCKPaperMenuMgr.ATICALS_DETAIL_SUCESS) {
                paperArticalListManger.paperActicalManer.setActicalContent();
            } else {
                toastEoorShow("没有相应的资源");
            }
        }
    }

    /**
     * Implemented by the reading screen. This viewer calls onPeroidsRefreshed after a page load
     * and onContentDestory on the back button, and it passes the callback on to each navigation
     * manager it creates.
     */
    public interface MenuCallBack {
        // 重新加载数据，返回所有的页的数组
        void onPeroidsRefreshed(List<R2KCKPage> pages);
        
        //退出标志
        void onContentDestory();

        //选中目录条目之后，跳转阅读界面
        void onNavigationItemClickedListener(int position);

        //放大显示
        void onZoomIn();
    }
}
