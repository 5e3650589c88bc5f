/*
 * Drives the page-navigation overlay for one newspaper issue: it binds the overlay's views from
 * the host Activity, fills a ListView with the issue's pages, and slides the overlay in or out
 * horizontally. The current selection is kept in two places that must agree: each R2KCKPage's
 * isSelected flag and the static R2KCKFixedPicViewer.lastPosition, which setPagesLayoutColor moves
 * together. setPages must supply a list before showCata or setPagesLayoutColor use it.
 * setMenuCallBack must be called before the first list tap, since the tap handler calls the
 * callback without a null check.
 */
package com.galvovex.apabi.r2kClient.reading.paper.view;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovex.apabi.r2kClient.R;
import com.galvovex.apabi.r2kClient.model.paper.R2KCKPage;
import com.galvovex.apabi.r2kClient.reading.paper.view.fixed.R2KCKFixedPageNavigationAdapter;
import com.galvovex.apabi.r2kClient.reading.paper.view.fixed.R2KCKFixedPicViewer;

import java.util.List;

/**
 * 页面导航：显示该期报纸所有页面信息
 *
 */
public class R2KCKPaperNavigationMgr extends R2KCKPaperMenuMgr {
    /**
     * Overlay container; its visibility is the open or closed state that showCata toggles.
     */
    private RelativeLayout navigationLayout;
    private ListView listviewNavigation;
    private ImageView navigationBack;
    private TextView navigationTitle;                           //页面导航标题
    private R2KCKFixedPageNavigationAdapter fixedPageNavigationAdapter;                     //浮动网格适配器
    /**
     * Shared by reference with the adapter: selection flags are flipped on these objects and then
     * the adapter is told to redraw.
     */
    private List<R2KCKPage> pages;
    private String paperName = "北京日报";
    protected R2KCKFixedPicViewer.MenuCallBack menuCallBack;             //页面导航监听器

    /**
     * Views are looked up in the Activity at once, so its content view must already hold the
     * navigation ids; paperName becomes the title.
     */
    public R2KCKPaperNavigationMgr(Activity context, String paperName) {
        super(context);
        this.paperName = paperName;
        initView();
    }

    /**
     * Before showCata has built an adapter, only the list is stored; afterwards the existing
     * adapter gets the new data and the selection at lastPosition is applied again.
     */
    public void setPages(List<R2KCKPage> pages) {
        this.pages = pages;
        if (fixedPageNavigationAdapter != null) {
            fixedPageNavigationAdapter.updateData(pages);
            setPagesLayoutColor(R2KCKFixedPicViewer.lastPosition);
        }
    }

    public void setMenuCallBack(R2KCKFixedPicViewer.MenuCallBack menuCallBack) {
        this.menuCallBack = menuCallBack;
    }

    /**
     * 显示选中页面
     */
    @SuppressWarnings("deprecation")
    public void setPagesLayoutColor(int position) {
        if (listviewNavigation != null) {
            R2KCKFixedPageNavigationAdapter adapter = (R2KCKFixedPageNavigationAdapter) listviewNavigation.getAdapter();
            // Clears the old selection and marks the new one. The check guards only lastPosition
            // against a shorter list; position itself must be a valid index. Example: lastPosition
            // 2 and position 5 on a 10-page list unflag page 2, flag page 5 and set lastPosition
            // to 5.
            if (R2KCKFixedPicViewer.lastPosition < pages.size()) {
                pages.get(R2KCKFixedPicViewer.lastPosition).isSelected = false;
                pages.get(position).isSelected = true;
                R2KCKFixedPicViewer.lastPosition = position;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 初始化视图
     */
    private void initView() {
        navigationLayout = (RelativeLayout) context.findViewById(R.id.navigation_bar);                           //设置浮动层
        navigationLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch on the overlay, so touches do not fall
                // through to the views beneath it.
                return true;
            }
        });
        listviewNavigation = (ListView) context.findViewById(R.id.gridview_pages_layout);                      //浮动网格
        listviewNavigation.setOnItemClickListener(itemClickListener);                                          //页面导航列表项监听器
        navigationBack = (ImageView) context.findViewById(R.id.navigation_back);                                          //返回按钮
        navigationBack.setOnClickListener(clickListener);                                                           //点击监听器
        navigationTitle = (TextView) context.findViewById(R.id.navigation_title);                                          //页面导航标题
        navigationTitle.setText(paperName);
    }

    /**
     * 点击监听器 : 点击返回按钮时切换页面导航的显示
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewID = v.getId();
            if (viewID == R.id.navigation_back) {
                // The back button reuses the toggle; the overlay is visible when the button can be
                // pressed, so this closes it.
                showCata();
            }
        }
    };
    /**
     * 网格项监听器
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Selection and statics are updated before the callback, so the listener already sees
            // the new currentNumber and lastPosition.
            saveAndSettingPosition(position);
            menuCallBack.onNavigationItemClickedListener(position);
        }
    };

    /**
     * 保存并设置当前位置
     *
     * @param position 要改变到的位置
     */
    private void saveAndSettingPosition(int position) {
        R2KCKFixedPicViewer.currentNumber = position;
        setPagesLayoutColor(position);
        //页面导航关闭动画
        ScaleAnimation animation = new ScaleAnimation(
                1.0f, 0.0f,
                1.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        // Width scales from full to zero with height unchanged, pivoting on the right edge at
        // mid-height, so the panel collapses toward the right over 500 ms.
        animation.setDuration(500);
        navigationLayout.startAnimation(animation);
        navigationLayout.setVisibility(View.GONE);
    }

    /**
     * 初始化页面导航
     */
    private void initListView() {
        fixedPageNavigationAdapter = new R2KCKFixedPageNavigationAdapter(context, pages);           //设置浮动网格数据适配器
        // Needs a pages list; an out-of-range lastPosition marks no page. A new adapter is built
        // from the current list on every call.
        if (R2KCKFixedPicViewer.lastPosition < pages.size()) {
            // Marks the stored position without clearing other flags; setPagesLayoutColor does the
            // clearing when the selection moves.
            pages.get(R2KCKFixedPicViewer.lastPosition).isSelected = true;
        }
        listviewNavigation.setAdapter(fixedPageNavigationAdapter);
    }

    /**
     * 显示页面导航
     */
    public void showCata() {
        // The adapter is rebuilt from pages on every open and close, so pages must be non-null by
        // now.
        initListView();
        // Opening grows the width from zero around the same right-edge pivot; closing mirrors the
        // close in saveAndSettingPosition.
        if (navigationLayout.getVisibility() == View.GONE) {
            navigationLayout.setVisibility(View.VISIBLE);

            //目录打开动画
            ScaleAnimation animation = new ScaleAnimation(
                    0.0f, 1.0f,
                    1.0f, 1.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f
            );
            animation.setDuration(500);
            navigationLayout.startAnimation(animation);
        } else {
            //目录关闭动画
            ScaleAnimation animation = new ScaleAnimation(
                    1.0f, 0.0f,
                    1.0f, 1.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f
            );
            animation.setDuration(500);
            navigationLayout.startAnimation(animation);
            navigationLayout.setVisibility(View.GONE);
        }
    }

    public void updateFixedNavigationBar() {
        // A null or empty list leaves the current adapter in place instead of rebuilding it.
        if (this.pages != null && this.pages.size() != 0)
            initListView();
    }

}
