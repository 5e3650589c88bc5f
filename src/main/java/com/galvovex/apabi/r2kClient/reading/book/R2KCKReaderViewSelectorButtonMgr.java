/*
 * Drives the floating menu shown over selected text in the reader. The constructor inflates one
 * selector layout and adds it to the activity's selector container. prepareLayout then picks and
 * lazily wires one of three button panels by selector type, and setMenuPosition or
 * showLayoutToShade places the container above, below or across the selection with a matching
 * arrow. Button listeners record the clicked menu ID in mClickedId and either open a second panel
 * (annotation styles or a color grid) or pass the ID to onMenuItemClicked, which calls the scene
 * and may ask the activity to hide the menu. mCurrentView, mReturnType, mPosX and mPosY are shared
 * by all these paths, so a panel must be prepared before it is shown or measured.
 */
package com.galvovex.apabi.r2kClient.reading.book;

import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galvovex.apabi.r2kClient.R;
import com.galvovex.apabikit.ApabiKitScene;
import com.galvovex.apabikit.domain.settings.SettingsInfo;

/*
 * 说明 ：封装选词状态下浮动菜单按钮的功能
 * 主要要求 getCurrentLayout() 方法 和 isReadyForShowCurLayout() 方法 和 showCurLayout() 方法 和onClick() 方法
 */
public class R2KCKReaderViewSelectorButtonMgr {
    /**
     * Fallback used by getViewWidth, and also by getViewHeight, when no activity is set.
     */
    public final static int LAYOUT_WIDTH = 320;
    /**
     * Fallback menu height, used whenever there is no current panel or it has not been laid out
     * yet.
     */
    public final static int LAYOUT_HEIGHT = 80;
    public final static int LAYOUT_HEIGHT_ADD_SHARE = 50;

    /**
     * Selector types passed to prepareLayout; each one selects a first-level button panel, and the
     * stored type decides which panel the back button restores.
     */
    public final static int SELECTOR_TYPE_NORMAL = 1;
    public final static int SELECTOR_TYPE_TEXT_NULL = 2;
    public final static int SELECTOR_TYPE_TEXT_EDIT_ANNOTATION = 3;

    public final static int ITEM_LAYOUT_WIDTH = 60;

    /**
     * Horizontal offset for the color grid, computed by getPosX only while it is zero or less and
     * then reused.
     */
    private int mPosX;
    /**
     * Last top margin given to the container by any setLayoutPosition overload; the annotation and
     * color panels reuse it so they open at the height of the menu they replace.
     */
    private int mPosY;

    public final static int SECOND_CLICK_TYPE_COLOR = 1;
    public final static int SECOND_CLICK_TYPE_ANNOTATION = 2;

    /**
     * Menu ID of the last button pressed; getVisibleLayout checks it to tell whether the
     * annotation or color panel may be the one on screen.
     */
    private int mClickedId = 0;
    /**
     * Selector type from the last prepareLayout call; mBackButtonListener reads it to return to
     * the matching first-level panel.
     */
    private int mReturnType = 0;
    /**
     * Panel currently in use; the visibility, size and position helpers all act on it, and it
     * stays null until a panel is prepared or found.
     */
    private View mCurrentView = null;
    /**
     * Scene taken from the activity in the constructor; selection, annotation and color actions
     * all go through it.
     */
    private ApabiKitScene scene;

    private R2KCKReadingBookActivity mReadingBookActivity = null;

    // 第一次显示的部分
    private RelativeLayout mSelectorLayoutContainer = null;
    // 该布局里面包含 箭头 按钮和图标等,可以把该布局理解为其下真正布局的容器
    private RelativeLayout mSelectorLayout = null;
    /**
     * Child of the inflated layout that is shown with the first-level panels and hidden while the
     * annotation panel is current.
     */
    private RelativeLayout mExtraLayoutContainer = null;
    /**
     * Arrow images pointing at the selection; every caller of showArrows in this class asks for at
     * most one of them.
     */
    private ImageView mBottomTriangle = null;
    private ImageView mTopTriangle = null;

    private String mSelectedText = null;
    private String mSelectedTitle = null;

    // >>>切换3种状态时展示的布局
    private RelativeLayout mSelectorNormalLayout = null;
    /**
     * Buttons of the normal panel, looked up only on the first prepareLayoutNormal call.
     */
    private Button mSelectorNormalCopy = null;
    private Button mSelectorNormalAnnotation = null;
    private Button mSelectorNormalNote = null;
    private Button mSelectorNormalSearch = null;
    private Button mSelectorNormalShare = null;

    /**
     * Panel for a selection without text, offering select-all.
     */
    private RelativeLayout mSelectorNullTextLayout = null;
    private Button mSelectorNullTextCopyAll = null;
    private Button mSelectorNullTextShare = null;

    /**
     * Panel for a tapped existing annotation, offering a color change and deletion.
     */
    private RelativeLayout mSelectorTextHighLightLayout = null;
    private Button mSelectorHighLightColor = null;
    private Button mSelectorHighLightShare = null;
    private Button mSelectorHighLightDeleteAnnotation = null;

    // 标注部分的布局 弹出box
    private RelativeLayout mSelectorAnnotationLayout = null;
    /**
     * Style buttons of the annotation panel; each one stores the selection in its style through
     * onMenuItemClicked.
     */
    private Button mBtnAnnotationHightLight = null;
    private Button mBtnAnnotationDeleteLine = null;
    private Button mBtnAnnotationUnderLine = null;

    // 微博分享
    private RelativeLayout mWeiboChoicesContainer = null;
    private Button mShareToSina = null;
    private Button mShareToQQ = null;

    // 颜色选择box
    private RelativeLayout mGridViewContainer = null;
    /**
     * Color grid for the activated annotation; prepareLayoutSelectorColor builds a new adapter for
     * it on every call.
     */
    private GridView mGridView = null;
    private R2KCKColorAdapter mColorAdapter = null;

    // <<<切换3种状态时展示的布局

    // >>>不同情况下显示部分 都需要 按钮部分触发的监听函数
    View.OnClickListener mBackButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Hide whichever second-level panel is current, and the color grid, before restoring
            // the first-level panel.
            if (null != mCurrentView) {
                mCurrentView.setVisibility(View.GONE);
            }

            if (null != mGridViewContainer) {
                mGridViewContainer.setVisibility(View.GONE);
            }

            // Restore the panel that matches mReturnType; for any other value mCurrentView keeps
            // pointing at the panel just hidden and nothing is made visible.
            if (SELECTOR_TYPE_NORMAL == mReturnType) {
                mCurrentView = mSelectorNormalLayout;
                setCurrentLayoutVisible();
            } else if (SELECTOR_TYPE_TEXT_NULL == mReturnType) {
                mCurrentView = mSelectorNullTextLayout;
                setCurrentLayoutVisible();
            } else if (SELECTOR_TYPE_TEXT_EDIT_ANNOTATION == mReturnType) {
                mCurrentView = mSelectorTextHighLightLayout;
                setCurrentLayoutVisible();
            }
        }
    };

    // <<<不同情况下显示部分 都需要 按钮部分触发的监听函数

    // >>>聚焦选词框中三种情况下按钮触发的监听函数
    private View.OnClickListener mSelectorSearchListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Search, copy, select-all and delete follow one order: record the ID, hide the
            // current panel and extra container, then run the action through onMenuItemClicked.
            mClickedId = R2KCKMenuClickID.LONG_PRESS_NORMAL_TEXT_SEARCH;
            setCurrentLayoutInvisible();
            onMenuItemClicked(mClickedId);
        }
    };

    private View.OnClickListener mSelectorCopyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mClickedId = R2KCKMenuClickID.LONG_PRESS_NORMAL_TEXT_COPY;
            setCurrentLayoutInvisible();
            onMenuItemClicked(mClickedId);
        }
    };

    private View.OnClickListener mSelectorAnnotationListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // No action runs yet; the panel is swapped for the style panel, and the style button
            // chosen there performs the store.
            mClickedId = R2KCKMenuClickID.LONG_PRESS_NORMAL_TEXT_ANNOTATION;
            setCurrentLayoutInvisible();
            prepareLayoutAnnotation();
        }
    };

    private View.OnClickListener mSelectorNoteListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Here the panel is hidden before the ID is recorded; the order has no effect because
            // hiding does not read mClickedId.
            setCurrentLayoutInvisible();
            mClickedId = R2KCKMenuClickID.LONG_PRESS_NORMAL_TEXT_NOTE;
            onMenuItemClicked(mClickedId);
        }
    };

    // <<<聚焦选词框中三种情况下按钮触发的监听函数

    // >>>聚焦实现全选中 情况下 按钮的监听函数
    private View.OnClickListener mSelectorNullTextCopyAllListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mClickedId = R2KCKMenuClickID.LONG_PRESS_NULL_TEXT_SELECT_ALL;
            setCurrentLayoutInvisible();
            onMenuItemClicked(mClickedId);
        }
    };

    // <<<聚焦实现全选中 情况下 按钮的监听函数

    // >>>标注共享监听函数
    private View.OnClickListener mBtnAnnotationHightLightListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The style buttons do not hide the panel themselves; onMenuItemClicked asks the
            // activity to hide the menu for these IDs.
            mClickedId = R2KCKMenuClickID.ANNOTATION_HIGHLIHGT;
            onMenuItemClicked(R2KCKMenuClickID.ANNOTATION_HIGHLIHGT);
        }
    };

    private View.OnClickListener mBtnAnnotationUnderLineListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mClickedId = R2KCKMenuClickID.ANNOTATION_UNDERLINE;
            onMenuItemClicked(R2KCKMenuClickID.ANNOTATION_UNDERLINE);
        }
    };

    private View.OnClickListener mBtnAnnotationDeleteLineListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mClickedId = R2KCKMenuClickID.ANNOTATION_DELETELINE;
            onMenuItemClicked(R2KCKMenuClickID.ANNOTATION_DELETELINE);
        }
    };

    // <<<标注共享监听函数

    // >>>当点击 高亮文字时候 对应的监听函数
    private View.OnClickListener mSelectorColorListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the grid panel, with an adapter type that getColorAdapterType derives from the
            // activated annotation.
            mClickedId = R2KCKMenuClickID.SET_COLOR;
            setCurrentLayoutInvisible();
            prepareLayoutSelectorColor(getColorAdapterType());
        }
    };

    private View.OnClickListener mSelectorDeleteAnnotationListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mClickedId = R2KCKMenuClickID.DELETE_ANNOTATION;
            setCurrentLayoutInvisible();
            onMenuItemClicked(mClickedId);
        }
    };
    // <<<当点击 高亮文字时候 对应的监听函数

    // >>>GridView Listener
    private AdapterView.OnItemClickListener mGridViewListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A negative position is treated as the first color.
            if (position < 0) {
                position = 0;
            }

            if ((null != mReadingBookActivity) && (null != mColorAdapter)) {
                // Resolve the adapter's color resource to a color value and store it under the
                // setting that matches the adapter type; for LINE_WIDTH_ADAPTER the same resolved
                // value is saved as the line width.
                int colorID = mColorAdapter.getResValueItem(position);
                int colorVal = getColorByResID(colorID);
                // Marked as changed before the type switch, so the flag is set even when the
                // adapter type matches no case.
                SettingsInfo.getInstance().setChanges(true);

                int type = mColorAdapter.getAdapterType();
                switch (type) {
                case R2KCKColorAdapter.UNDER_LINE_COLOR_ADAPTER:
                    SettingsInfo.getInstance().getAnnotationSettings().setUnderLineColor(colorVal);
                    break;
                case R2KCKColorAdapter.DELETE_LINE_COLOR_ADAPTER:
                    SettingsInfo.getInstance().getAnnotationSettings().setDeleteLineColor(colorVal);
                    break;
                case R2KCKColorAdapter.HIGH_LIGHT_LINE_ADAPTER:
                    SettingsInfo.getInstance().getAnnotationSettings().setHighLightColor(colorVal);
                    break;
                case R2KCKColorAdapter.LINE_WIDTH_ADAPTER:
                    SettingsInfo.getInstance().getAnnotationSettings().setLineWidth(colorVal);
                    break;
                default:
                    break;
                }

                // The menu is hidden first, then the color is applied to the activated annotation
                // in the scene.
                hideAll();

                // 设置选中的高亮的颜色
                scene.setColorOfActivatedAnnotation(colorVal);
            }
        }

        // Returns -1 when there is no activity or the resource ID is unknown; the caller stores
        // and applies that -1 like any other color.
        private int getColorByResID(int colorID) {
            int color = -1;

            if (null != mReadingBookActivity) {
                try {
                    color = mReadingBookActivity.getResources().getColor(colorID);
                } catch (Resources.NotFoundException e) { // not exist id invoking
                    // getResources().getColor()
                    color = -1;
                }
            }

            return color;
        }
    };

    // <<<GridView Listener
    public R2KCKReaderViewSelectorButtonMgr(R2KCKReadingBookActivity activity) {
        // scene is read only here; a later setReaderViewActivityActivity call changes the activity
        // but not the scene.
        mReadingBookActivity = activity;
        scene = activity.getScene();
        if (mReadingBookActivity.getScene() != null) {
            // Takes the selected text from the scene when the activity has one.
            mSelectedText = mReadingBookActivity.getScene().getCurSelectedText();
        }

        if (mSelectorLayout == null) {
            // 染回布局文件
            mSelectorLayout = (RelativeLayout) (mReadingBookActivity.getLayoutInflater()).inflate(
                    R.layout.reader_reading_mode_txt_selector_layout, null);
            mExtraLayoutContainer = (RelativeLayout) mSelectorLayout
                    .findViewById(R.id.reader_reading_mode_txt_selector_relative_layout_contain_all);
            mBottomTriangle = (ImageView) mSelectorLayout.findViewById(R.id.reader_reading_mode_txt_selector_layout_buttons_bottom_triangle);
            mTopTriangle = (ImageView) mSelectorLayout.findViewById(R.id.reader_reading_mode_txt_selector_layout_buttons_top_triangle);
        }

        // The container belongs to the activity; all positioning and hiding act on it rather than
        // on the inflated layout.
        mSelectorLayoutContainer = activity.getmSelectorLayout();

        if (null != mSelectorLayout) {
            mSelectorLayoutContainer.addView(mSelectorLayout);
        }
    }

    /**
     * Unlike the other constructor, this one takes the selected text from the caller. selectorType is not used here; prepareLayout sets
     * the layout type.
     */
    public R2KCKReaderViewSelectorButtonMgr(R2KCKReadingBookActivity activity, String markedText, int selectorType) {

        mReadingBookActivity = activity;
        scene = activity.getScene();
        mSelectedText = markedText;
        if (mSelectorLayout == null) {
            // 染回布局文件
            mSelectorLayout = (RelativeLayout) (activity.getLayoutInflater()).inflate(
                    R.layout.reader_reading_mode_txt_selector_layout, null);
            mExtraLayoutContainer = (RelativeLayout) mSelectorLayout
                    .findViewById(R.id.reader_reading_mode_txt_selector_relative_layout_contain_all);

            mBottomTriangle = (ImageView) mSelectorLayout
                    .findViewById(R.id.reader_reading_mode_txt_selector_layout_buttons_bottom_triangle);
            mTopTriangle = (ImageView) mSelectorLayout.findViewById(R.id.reader_reading_mode_txt_selector_layout_buttons_top_triangle);
        }

        mSelectorLayoutContainer = activity.getmSelectorLayout();

        if (null != mSelectorLayout) {
            mSelectorLayoutContainer.addView(mSelectorLayout);
        }
    }

    /**
     * True once getCurrentLayout can find a panel, which normally means prepareLayout has run.
     */
    public boolean isReadyForShowCurLayout() {

        if (getCurrentLayout() == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Shows the current panel and container at their last position; call a positioning method
     * first to move them.
     */
    public void showCurLayout() {
        setCurrentLayoutVisible();
    }

    /**
     * onClick, onKeyCodeBack, doNext and doPrevious all close the whole menu the same way.
     */
    public void onClick() {
        hideAll();

    }

    public void onKeyCodeBack() {
        hideAll();
    }

    public void doNext() {
        hideAll();
    }

    public void doPrevious() {
        hideAll();

    }

    /**
     * Hides the current panel and extra container, then the whole container; the panel stays
     * current, so showCurLayout can bring it back.
     */
    public void hideAll() {
        setCurrentLayoutInvisible();
        if (null != mSelectorLayoutContainer) {
            mSelectorLayoutContainer.setVisibility(View.GONE);
        }
    }

    /**
     * When no panel is current, looks for a visible one for the stored type and caches the result.
     */
    public View getCurrentLayout() {
        if (mCurrentView == null) {
            mCurrentView = getVisibleLayout();
        }
        return mCurrentView;
    }

    public RelativeLayout getCurrentLayoutParent() {
        return mSelectorLayoutContainer;
    }

    /**
     * Falls back to 80 when there is no current view or its height is zero or negative. A view
     * not yet laid out reports 0, so the fallback is used for it.
     */
    public int getLayoutHeight() {
        int height = LAYOUT_HEIGHT;

        if (mCurrentView != null) {
            height = mCurrentView.getHeight();

            if (0 >= height) {
                height = LAYOUT_HEIGHT;
            }
        }

        return height;
    }

    /**
     * Uses the current panel's width and falls back to the reading view width only when that width
     * is negative; a panel not yet laid out yields 0.
     */
    public int getLayoutWidth() {
        int viewWidth = getViewWidth();
        int width = viewWidth;

        if (null != mCurrentView) {
            width = mCurrentView.getWidth();

            if (0 > width) {
                width = viewWidth;
            }
        }

        return width;
    }

    /**
     * Counts as showing only when both the current panel and its container are VISIBLE; the call
     * can also cache a panel through getCurrentLayout.
     */
    public boolean isMenuShowing() {
        boolean menuShowing = false;
        View view = getCurrentLayout();
        RelativeLayout parent = getCurrentLayoutParent();

        if ((view != null) && (parent != null) && (view.getVisibility() == View.VISIBLE) && (parent.getVisibility() == View.VISIBLE)) {
            menuShowing = true;
        }

        return menuShowing;
    }

    /**
     * Passing -1 as x sets only the top margin, so the container gets a left margin of 0.
     */
    public void showLayoutToShade(int top, int bottom) {
        setMenuPosition(-1, top, bottom);
        showCurLayout();
    }

    /**
     * Tries above the selection first, 50 pixels clear of its top. If that goes above the view, it
     * tries 50 below the bottom; if that passes the view height, it centers on the selection
     * without an arrow. With a menu of 80 in a view of 1000: top 300 gives 300-50-80 = 170 above
     * with the bottom arrow; top 100, bottom 140 gives 190 below with the top arrow; top 100,
     * bottom 950 gives (100+950-80)/2 = 485 with no arrow.
     */
    public void setMenuPosition(int x, int top, int bottom) {
        int menuHeight = getLayoutHeight();
        int posY;
        boolean showArrow = true;

        // if arrow is on top view
        boolean arrowIsUp = true;
        int viewHeight = getViewHeight();

        posY = top - 50 - menuHeight;

        // A position at or below 0 from the top means the menu fits above; arrowIsUp false then
        // shows the bottom arrow pointing down at the text.
        if (posY + 0 >= 0) {
            arrowIsUp = false;
        } else {
            posY = bottom + 50;

            // Fits below when its bottom edge stays within the view height; otherwise the centered
            // position is used.
            if (posY + menuHeight + 0 <= viewHeight) {
                // align menu to bottom
            } else {
                // align menu to middle
                showArrow = false;
                posY = (top + bottom - menuHeight) >> 1;
            }
        }

        // Passing true sends any position still out of range to the vertical middle instead of
        // clamping it to an edge.
        posY = getCorrectedMenuYPos(posY, true);

        // -1 marks the top-only path used by showLayoutToShade(int, int).
        if (-1 == x) {
            setLayoutPosition(posY, showArrow, !arrowIsUp);
        } else {
            int viewWidth = getViewWidth();
            int menuWidth = getLayoutWidth();

            // Centers the menu on x and keeps it 20 pixels from the left edge; if it would reach
            // within 20 of the right edge, x is dropped and only the top is set. Example: x 500,
            // menu 320, view 720 gives 340, and 340+320 = 660 is below 700, so a left margin of
            // 340 is used.
            x -= menuWidth >> 1;

            if (x < 20) {
                x = 20;
            }

            if (x + menuWidth >= viewWidth - 20) {
                setLayoutPosition(posY, showArrow, !arrowIsUp);
            } else {
                setLayoutPosition(x, posY, showArrow, !arrowIsUp);
            }
        }
    }

    /**
     * Positions the menu at the rectangle's horizontal center, above or below it, then shows it.
     */
    public void showLayoutToShade(Rect frame) {
        setMenuPosition(frame.centerX(), frame.top, frame.bottom);
        showCurLayout();
    }

    /**
     * The passing y is the y of layout container (mSelectorLayoutContainer).
     */
    public void setLayoutPosition(int y, boolean showBottomArrow) {
        setLayoutPosition(y, true, showBottomArrow);
    }

    /**
     * Each overload replaces the container's layout params, so any margin not set here, the left
     * margin in this one, becomes 0.
     */
    public void setLayoutPosition(int y, boolean showArrow, boolean showBottomArrow) {
        mPosY = y;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = y;
        mSelectorLayoutContainer.setLayoutParams(params);

        if (!showArrow) {
            hideBothArrows();
        } else if (showBottomArrow) {
            showTriangleBottom();
        } else {
            showTriangleTop();
        }
    }

    /**
     * Same as the top-only overload but with a left margin; showArrow false hides both arrows
     * whatever showBottomArrow says.
     */
    public void setLayoutPosition(int x, int y, boolean showArrow, boolean showBottomArrow) {
        mPosY = y;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = x;
        params.topMargin = y;
        mSelectorLayoutContainer.setLayoutParams(params);

        if (!showArrow) {
            hideBothArrows();
        } else if (showBottomArrow) {
            showTriangleBottom();
        } else {
            showTriangleTop();
        }
    }

    /**
     * The passing y is the y of layout container (mSelectorLayoutContainer).
     */
    public void setLayoutPosition(int x, int y, boolean showBottomArrow) {
        // Unlike the other overloads, this one always shows one arrow.
        mPosY = y;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = x;
        params.topMargin = y;
        mSelectorLayoutContainer.setLayoutParams(params);

        if (showBottomArrow) {
            showTriangleBottom();
        } else {
            showTriangleTop();
        }
    }

    /*
     * 按 selectorType (SELECTOR_TYPE_NORMAL, SELECTOR_TYPE_TEXT_NULL, SELECTOR_TYPE_TEXT_EDIT_ANNOTATION)
     * 准备布局, showImmediately 为 true 时立即显示
     */
    public void prepareLayout(int selectorType, boolean showImmediately, boolean isSearchResult) {
        // Stored before the switch so the back button can return here later; an unknown type keeps
        // the previous panel as current, so showImmediately shows that panel again.
        mReturnType = selectorType;
        if (null != mCurrentView) {
            mCurrentView.setVisibility(View.GONE);
        }

        switch (selectorType) {
        case SELECTOR_TYPE_NORMAL:
            prepareLayoutNormal(isSearchResult);
            break;

        case SELECTOR_TYPE_TEXT_NULL:
            prepareLayoutNullText();
            break;

        case SELECTOR_TYPE_TEXT_EDIT_ANNOTATION:
            prepareLayoutClickHighLightText();
            break;

        default:
            break;
        }

        if (showImmediately) {
            setCurrentLayoutVisible();
        }
    }

    /**
     * Only does work when mCurrentView is null. It first checks whether the stored type's panel is
     * visible, then whether a second-level panel matching mClickedId is visible; the color grid is
     * checked only under SELECTOR_TYPE_TEXT_NULL. Returns null when nothing matches.
     */
    private View getVisibleLayout() {
        if (null != mCurrentView) {
            return mCurrentView;
        } else {
            if (SELECTOR_TYPE_NORMAL == mReturnType) {
                if (mSelectorNormalLayout.getVisibility() == View.VISIBLE) {
                    return mSelectorNormalLayout;
                } else if ((R2KCKMenuClickID.LONG_PRESS_NORMAL_TEXT_ANNOTATION == mClickedId)
                        && (mSelectorAnnotationLayout.getVisibility() == View.VISIBLE)) {
                    return mSelectorAnnotationLayout;
                }
            } else if (SELECTOR_TYPE_TEXT_EDIT_ANNOTATION == mReturnType) {
                if (mSelectorTextHighLightLayout.getVisibility() == View.VISIBLE) {
                    return mSelectorTextHighLightLayout;
                }
            } else if (SELECTOR_TYPE_TEXT_NULL == mReturnType) {
                if (mSelectorNullTextLayout.getVisibility() == View.VISIBLE) {
                    return mSelectorNullTextLayout;
                } else if ((R2KCKMenuClickID.SET_COLOR == mClickedId) && (mGridViewContainer.getVisibility() == View.VISIBLE)) {
                    return mGridViewContainer;
                }
            }

            // exception this should not appear
            return null;
        }
    }

    public void setReaderViewActivityActivity(R2KCKReadingBookActivity activity) {
        mReadingBookActivity = activity;
    }

    public void setSelectedText(String markedText) {
        mSelectedText = markedText;
    }

    /**
     * isDown true shows the top arrow and hides the bottom one; returns showArrows' result.
     */
    public boolean showArrow(boolean isDown) {
        return showArrows(isDown, !isDown);
    }

    public void hideBothArrows() {
        showArrows(false, false);
    }

    public void showTriangleBottom() {
        showArrows(false, true);
    }

    public void showTriangleTop() {
        showArrows(true, false);
    }

    /**
     * Returns true when every arrow asked to show exists; a missing arrow that was asked to hide
     * does not affect the result.
     */
    private boolean showArrows(boolean showTop, boolean showBottom) {
        boolean result = false;

        if (null != mTopTriangle) {
            mTopTriangle.setVisibility(showTop ? View.VISIBLE : View.GONE);
        }

        if (null != mBottomTriangle) {
            mBottomTriangle.setVisibility(showBottom ? View.VISIBLE : View.GONE);
        }

        result = ((!showTop || (null != mTopTriangle)) && (!showBottom || (null != mBottomTriangle)));

        return result;
    }

    /**
     * Views are looked up and wired only on the first call, so isSearchResult matters only then;
     * the annotation and note buttons get listeners only when it is true.
     */
    private void prepareLayoutNormal(boolean isSearchResult) {
        if (mSelectorNormalLayout == null) {
            mSelectorNormalLayout = (RelativeLayout) mSelectorLayout.findViewById(R.id.reader_reading_mode_txt_selector_layout_buttons_normal);

            mSelectorNormalCopy = (Button) mSelectorLayout.findViewById(R.id.reader_reading_mode_txt_selector_normal_button_copy);
            // 设置监听
            mSelectorNormalCopy.setOnClickListener(mSelectorCopyListener);

            if (isSearchResult) {
                mSelectorNormalAnnotation = (Button) mSelectorLayout.findViewById(R.id.reader_reading_mode_txt_selector_normal_button_annotation);
                mSelectorNormalAnnotation.setOnClickListener(mSelectorAnnotationListener);

                mSelectorNormalNote = (Button) mSelectorLayout.findViewById(R.id.reader_reading_mode_txt_selector_normal_button_note);
                mSelectorNormalNote.setOnClickListener(mSelectorNoteListener);
            }

            mSelectorNormalSearch = (Button) mSelectorLayout.findViewById(R.id.reader_reading_mode_txt_selector_button_search);
            mSelectorNormalSearch.setOnClickListener(mSelectorSearchListener);
        }

        mCurrentView = mSelectorNormalLayout;
    }

    /**
     * Wires the select-all button once and makes the no-text panel current.
     */
    private void prepareLayoutNullText() {
        if (mSelectorNullTextLayout == null) {
            mSelectorNullTextLayout = (RelativeLayout) mSelectorLayout
                    .findViewById(R.id.reader_reading_mode_txt_selector_layout_buttons_null_text);

            mSelectorNullTextCopyAll = (Button) mSelectorLayout.findViewById(R.id.reader_reading_mode_txt_selector_button_copy_all);
            mSelectorNullTextCopyAll.setOnClickListener(mSelectorNullTextCopyAllListener);
        }

        mCurrentView = mSelectorNullTextLayout;
    }

    /**
     * Wires the color and delete buttons once and makes the annotation-edit panel current.
     */
    private void prepareLayoutClickHighLightText() {
        if (mSelectorTextHighLightLayout == null) {
            mSelectorTextHighLightLayout = (RelativeLayout) mSelectorLayout
                    .findViewById(R.id.reader_reading_mode_txt_selector_layout_buttons_text_high_light);

            mSelectorHighLightColor = (Button) mSelectorLayout.findViewById(R.id.reader_reading_mode_txt_selector_button_color);
            mSelectorHighLightColor.setOnClickListener(mSelectorColorListener);

            mSelectorHighLightDeleteAnnotation = (Button) mSelectorLayout.findViewById(R.id.reader_reading_mode_txt_selector_button_delete_annotation);
            mSelectorHighLightDeleteAnnotation.setOnClickListener(mSelectorDeleteAnnotationListener);
        }

        mCurrentView = mSelectorTextHighLightLayout;
    }

    /**
     * Makes the style panel current, keeps the last top margin with a left margin of 0 and no
     * arrows, then shows it; setCurrentLayoutVisible hides the extra container for this panel.
     */
    private void prepareLayoutAnnotation() {
        if (mSelectorAnnotationLayout == null) {

            mSelectorAnnotationLayout = (RelativeLayout) mSelectorLayout
                    .findViewById(R.id.reader_reading_mode_txt_selector_layout_annotation_buttons_container);

            // 返回后退按钮
            Button btnLeftBack = (Button) mSelectorLayout.findViewById(R.id.reader_reading_mode_txt_selector_text_annotation_left_back_button);
            btnLeftBack.setOnClickListener(mBackButtonListener);

            // 选择荧光笔
            mBtnAnnotationHightLight = (Button) mSelectorLayout
                    .findViewById(R.id.reader_reading_mode_txt_selector_text_annotation_hight_light_button);
            mBtnAnnotationHightLight.setOnClickListener(mBtnAnnotationHightLightListener);

            // 删除线
            mBtnAnnotationDeleteLine = (Button) mSelectorLayout
                    .findViewById(R.id.reader_reading_mode_txt_selector_text_annotation_delete_line_button);
            mBtnAnnotationDeleteLine.setOnClickListener(mBtnAnnotationDeleteLineListener);

            // 下划线
            mBtnAnnotationUnderLine = (Button) mSelectorLayout
                    .findViewById(R.id.reader_reading_mode_txt_selector_text_annotation_under_line_button);
            mBtnAnnotationUnderLine.setOnClickListener(mBtnAnnotationUnderLineListener);

        }

        mCurrentView = mSelectorAnnotationLayout;
        setLayoutPosition(mPosY, false, false);
        setCurrentLayoutVisible();
    }

    /**
     * The int is passed to R2KCKColorAdapter as its type; mSelectorColorListener supplies it from
     * getColorAdapterType.
     */
    public void prepareLayoutSelectorColor(int isHighlightAnnotation) {
        mClickedId = R2KCKMenuClickID.SET_COLOR;

        if (mGridViewContainer == null) {
            mGridViewContainer = (RelativeLayout) mSelectorLayout
                    .findViewById(R.id.reader_reading_mode_txt_selector_layout_gallery_buttons_container);

            Button btnLeftBack = (Button) mSelectorLayout.findViewById(R.id.reader_reading_mode_txt_note_and_annotation_gallery_left_button);
            btnLeftBack.setOnClickListener(mBackButtonListener);

            mGridView = (GridView) mSelectorLayout.findViewById(R.id.reader_reading_mode_txt_note_and_annotation_grid_view);
            mGridView.setOnItemClickListener(mGridViewListener);
        }

        // Builds a new adapter on every call and gives the grid as many columns as there are
        // colors, so all the colors sit in one row.
        mColorAdapter = new R2KCKColorAdapter(mReadingBookActivity.getBaseContext(), isHighlightAnnotation);
        mGridView.setAdapter(mColorAdapter);
        int length = mColorAdapter.getCount();
        mGridView.setNumColumns(length);

        mCurrentView = mGridViewContainer;

        // getPosX measures the grid container here, because it has just become the current panel.
        if (mPosX <= 0) {
            getPosX();
        }
        // Placed with no arrows at the saved top margin.
        setLayoutPosition(mPosX, mPosY, false, false);

        setCurrentLayoutVisible();
    }

    /**
     * Centers the panel horizontally on the screen width. When the panel has no width yet, it
     * assumes 360 scaled pixels: a scaledDensity of 2 gives 720, and a 1080-pixel screen then
     * gives (1080-720)/2 = 180. A panel at least as wide as the screen gets 0.
     */
    private void getPosX() {
        DisplayMetrics dm = mReadingBookActivity.getBaseContext().getResources().getDisplayMetrics();
        int width = 0;
        if (null != mCurrentView) {
            width = mCurrentView.getWidth();
        }

        if (width <= 0) {
            width = (int) (360.0F * dm.scaledDensity);
        }

        int widthBoundary = dm.widthPixels - width;

        if (widthBoundary <= 0) {
            mPosX = 0;
        } else {
            mPosX = widthBoundary / 2;
        }
    }

    /**
     * Out-of-range positions go to the middle for annotation menus and to the nearest edge
     * otherwise; a bottom edge exactly at the view height also counts as out of range. With a view
     * of 1000 and a menu of 80, -30 becomes 460 for an annotation menu, or 0 otherwise.
     */
    private int getCorrectedMenuYPos(int posY, boolean isAnnotationMenu) {
        int menuHeight = getLayoutHeight();
        int viewHeight = getViewHeight();

        if (posY < 0) {
            posY = isAnnotationMenu ? getMiddleMenuPos() : 0;
        } else if (posY + menuHeight >= viewHeight) {
            posY = isAnnotationMenu ? getMiddleMenuPos() : viewHeight - menuHeight;
        }
        return posY;
    }

    private int getMiddleMenuPos() {
        int menuHeight = getLayoutHeight();
        int viewHeight = getViewHeight();

        return (viewHeight - menuHeight) / 2;
    }

    /**
     * Reading view size comes from the activity, or a fixed fallback when no activity is set.
     */
    private int getViewWidth() {
        return (null == mReadingBookActivity) ? LAYOUT_WIDTH : mReadingBookActivity.getViewWidth();
    }

    private int getViewHeight() {
        return (null == mReadingBookActivity) ? LAYOUT_WIDTH : mReadingBookActivity.getViewHeight();
    }

    /**
     * Shows the panel and its container; the extra container follows the panel, hidden for the
     * annotation and weibo panels and shown for all others.
     */
    private void setCurrentLayoutVisible() {
        if (null != mCurrentView) {
            mCurrentView.setVisibility(View.VISIBLE);
        }

        if (null != mSelectorLayoutContainer) {
            mSelectorLayoutContainer.setVisibility(View.VISIBLE);
        }

        if ((mCurrentView == mSelectorAnnotationLayout) || mCurrentView == mWeiboChoicesContainer) {
            if (null != mExtraLayoutContainer) {
                mExtraLayoutContainer.setVisibility(View.GONE);
            }
        } else if (null != mExtraLayoutContainer) {
            mExtraLayoutContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Leaves the container itself visible; hideAll hides it as well.
     */
    private void setCurrentLayoutInvisible() {
        if (null != mCurrentView) {
            mCurrentView.setVisibility(View.GONE);
        }

        if (null != mExtraLayoutContainer) {
            mExtraLayoutContainer.setVisibility(View.GONE);
        }
    }

    /**
     * hideExtraLayout and setExtraLayoutVisible apply the same rule as setCurrentLayoutVisible
     * without touching the panel.
     */
    public void hideExtraLayout() {
        if ((mCurrentView == mSelectorAnnotationLayout) || (mCurrentView == mWeiboChoicesContainer)) {
            if (null != mExtraLayoutContainer) {
                mExtraLayoutContainer.setVisibility(View.GONE);
            }
        }
    }

    public void setExtraLayoutVisible() {
        if ((mCurrentView != mSelectorAnnotationLayout) && (mCurrentView != mWeiboChoicesContainer)) {
            if (null != mExtraLayoutContainer) {
                mExtraLayoutContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Maps the scene's activated annotation type to an adapter type: 2 to underline, 3 to delete
     * line, any other value to highlight.
     */
    private int getColorAdapterType() {
        int colorAdapterType;
        switch (scene.getTypeOfActivatedAnnotation()) {
        case 2:
            colorAdapterType = R2KCKColorAdapter.UNDER_LINE_COLOR_ADAPTER;
            break;
        case 3:
            colorAdapterType = R2KCKColorAdapter.DELETE_LINE_COLOR_ADAPTER;
            break;
        default:
            colorAdapterType = R2KCKColorAdapter.HIGH_LIGHT_LINE_ADAPTER;
            break;
        }
        return colorAdapterType;
    }

    /**
     * Works in two steps: first the scene or activity action for the ID, then hiding the menu
     * through the activity for the annotation, delete, note and search IDs. Copy and select-all do
     * not call hideMenu; their listeners have already hidden the panel. The note ID has no action
     * in the first switch.
     */
    public void onMenuItemClicked(int menuID) {
        switch (menuID) {
        // 浮动
        case R2KCKMenuClickID.LONG_PRESS_NORMAL_TEXT_SEARCH:
            // 查询关键字
            mReadingBookActivity.startSearch(scene.getCurSelectedText());
            mReadingBookActivity.searchLayoutHideInput();
            break;
        case R2KCKMenuClickID.LONG_PRESS_NORMAL_TEXT_COPY:
            // 拷贝
            copy();
            break;
        // 全选
        case R2KCKMenuClickID.LONG_PRESS_NULL_TEXT_SELECT_ALL:
            scene.selectAll();
            break;

        // 荧光笔
        case R2KCKMenuClickID.ANNOTATION_HIGHLIHGT:
            scene.storeAsHighlight();
            break;
        // 下划线
        case R2KCKMenuClickID.ANNOTATION_UNDERLINE:
            scene.storeAsUnderline();
            break;
        // 删除线
        case R2KCKMenuClickID.ANNOTATION_DELETELINE:
            scene.storeAsDeleteline();
            break;
        case R2KCKMenuClickID.DELETE_ANNOTATION:
            scene.deleteAnnotation();
            break;
        default:
            break;
        }

        switch (menuID) {
        case R2KCKMenuClickID.ANNOTATION_HIGHLIHGT:
        case R2KCKMenuClickID.ANNOTATION_UNDERLINE:
        case R2KCKMenuClickID.ANNOTATION_DELETELINE:
        case R2KCKMenuClickID.DELETE_ANNOTATION:
        case R2KCKMenuClickID.LONG_PRESS_NORMAL_TEXT_NOTE:
        case R2KCKMenuClickID.LONG_PRESS_NORMAL_TEXT_SEARCH:
            // 点击这些按钮后浮动菜单消失
            mReadingBookActivity.hideMenu();
            break;
        default:
            break;
        }
    }

    /**
     * Copies the scene's current selection to the clipboard; nothing happens when it is null.
     */
    private void copy() {
        String txt = scene.getCurSelectedText();
        if (null != txt) {
            R2KCKClipboardUtil.setText(mReadingBookActivity, txt);
        }
    }
}
