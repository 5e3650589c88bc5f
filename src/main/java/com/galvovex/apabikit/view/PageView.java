/*
 * Abstract ImageView base for one reader page. It keeps the view size, four margins and the page
 * box derived from them, the page count and number, the rendered page bitmap and a holder for a
 * shared pixel buffer. Concrete views supply coordinate conversion, scale limits, goto state and
 * zeroOffsets. Many navigation, zoom and offset methods here are defaults that do nothing or
 * return false, 0 or null. Only initialize, setMargin or a margin setter called with its update
 * flag true recomputes the box; setViewBox does not. isBegin and isEnd add a toast prompt to the
 * boundary checks.
 */
package com.galvovex.apabikit.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;

import com.galvovex.apabi.r2kClient.R;
import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.domain.Size;
import com.galvovex.apabikit.domain.doc.PageRender;
import com.galvovex.apabikit.domain.settings.SettingsInfo;
import com.galvovex.apabikit.txt.selection.ContentSelector;
import com.galvovex.apabikit.view.common.ZoomTypeCorrectionInfo;
import com.galvovex.apabikit.view.memory.ViewMemHolder;
import com.galvovex.apabikit.view.reusable.ReaderToast;
import com.galvovex.apabikit.view.volume.VolumeView;
import com.galvovex.cebxkit.CxFlowRenderResult;
import com.galvovex.commondef.CommonRect;

public abstract class PageView extends ImageView implements Magnifiable {
	public static final int DEFAULT_PAGE_MARGIN_VALUE = 10;
    public static final int MAX_PAGE_MARGIN = 60;
    public static final int MIN_PAGE_MARGIN = 0;
	public interface RefreshOtherPages
	{
		public void refreshOthersPage();
	}
	/**
	 * Results of ensureMemoryIsReady: a buffer was freshly allocated, an existing buffer is
	 * reused, or the buffer is missing or too small.
	 */
	protected static final int MemoryUpdateState_Updated = 0;
	protected static final int MemoryUpdateState_NoNeedUpdate = 1;
	protected static final int MemoryUpdateState_UpdateFailed = 2;
	/**
	 * Area left for page content: the view size minus left+right or top+bottom margins, so a
	 * 720-wide view with the default margins of 10 and 10 gives 700. Stays 0 until initialize or a
	 * margin update runs.
	 */
	protected int mPageBoxWidth, mPageBoxHeight;
	protected int mLeftMargin = DEFAULT_PAGE_MARGIN_VALUE;
	protected int mRightMargin = DEFAULT_PAGE_MARGIN_VALUE;
	protected int mTopMargin = DEFAULT_PAGE_MARGIN_VALUE;
	protected int mBottomMargin = DEFAULT_PAGE_MARGIN_VALUE;
	protected long mPageCount = 0;//总页数
	protected long mPageNum = 0;//当前页号
	/**
	 * Supplies the shared int pixel buffer that ensureMemoryIsReady checks and getImageInfo reads;
	 * getImageInfo needs it to be set.
	 */
	protected ViewMemHolder mMemHolder = null;
	protected Context mContext = null;
	protected RefreshOtherPages refreshOthersHandler;
	protected boolean mIsGoingToPage = false;
	
	public void setMemHolder(ViewMemHolder memHolder){
		mMemHolder = memHolder;
	}
	
	public CxFlowRenderResult getRenderResult()
	{
		return null;
	}
	public void drawSelectContent(Canvas canvas)
	{
	}
	public void drawReadingData()
	{
	}
	public ContentSelector getContentSelector()
	{
		return null;
	}
	public void setContentSelector(ContentSelector cs)
	{
		return;
	}
	//提供缩放倍数的最大值和最小值。
	abstract public float getMinScale();
	abstract public float getMaxScale();
	/**
	 * 跳转页号是否正在跳转
	 */
	abstract public boolean getGotoPageState();	
	/**
	 * 通过客户坐标转化为文档坐标
	 * @param pt
	 * @return float坐标（加上偏移量、不加边距）
	 */
	abstract public FloatPoint clientToLogic(Point pt);
	/**
	 * 通过客户坐标矩形转化为文档坐标矩形
	 * @param rt
	 */
	abstract public CommonRect clientToLogic(Rect rt);
	public PageView(Context context) {
		super(context);
		mContext=context;
	}
	
	/**
	 * Fixes the layout size to the given width and height and records that as the view size;
	 * margins keep their defaults and the page box is not computed here.
	 */
	public PageView(Context context,long pageCount, int fixWidth,
			int fixHeight) {
		super(context);
		setLayoutParams(new LinearLayout.LayoutParams(fixWidth,
				fixHeight));
		
		this.mContext = context;
		mViewWidth=fixWidth;
		mViewHeight=fixHeight;
		this.mPageCount = pageCount;
	}
	/*
	 * 完成View的初始化
	 * 需要初始化的东西，主要是可能情况下各项View的外在视图属性
	*/
	public void initialize(PageViewInitParam param){
		// Uses whatever margins are current, so margins set before this call are kept in the new
		// box.
		mViewWidth=param.viewWidth;
		mViewHeight=param.viewHeight;
		mPageBoxWidth = mViewWidth - getHorizontalBlankLength();
		mPageBoxHeight = mViewHeight - getVerticalBlankLength();
		return;
	}
	/*
	 * PageView 内存刷新用
	 * 取出当前的PageView初始化参数
	*/
	public PageViewInitParam getInitParam(){
		PageViewInitParam param=new PageViewInitParam();
		getInitParam(param);
		return param;
	}
	/**
	 * Fills the given object in place with only the base view size.
	 */
	public void getInitParam(PageViewInitParam param){
		//基础参数
		param.viewWidth=mViewWidth;
		param.viewHeight=mViewHeight;
	}
	abstract public Point logicToClient(FloatPoint pt);
	abstract public Rect logicToClient(CommonRect rt);
	/**
	 * Integer document coordinates are widened to a FloatPoint and converted by the concrete
	 * logicToClient; the result is copied into dst and true is returned in every case.
	 */
	public boolean docToClient(int x, int y, Point dst)
	{
		Point pt = logicToClient(new FloatPoint(x, y));
		dst.x = pt.x;
		dst.y = pt.y;
		return true;
	}
    /*逻辑坐标转换到剪裁后页面位置,单位像素（pixel）,没有加入左上边距
     * */
	public Point logicToPage(FloatPoint pt){
		return null;
	};
	/**
	 * Truncates toward zero with no scaling: 3.7 gives 3 and -3.7 gives -3.
	 */
	public int logicToClient(float f)
	{
         return (int)f;
	}
    public ReadingViewHandler.MovableState checkMovable(int dx, int dy){
    	return ReadingViewHandler.MovableState.E_UNSUPPORTEDOPERATION;
    }
	public boolean isPendingState()
	{
		return false;
	}
	public void setPendingState()
	{
	}
	public void clearPendingState()
	{
	}
	public boolean movePage(int dx, int dy){
		return false;
	}
	/*逻辑坐标转换到剪裁后页面位置,单位像素（pixel）,没有加入左上边距
     * */
	public Point logicToClientNoMargin(FloatPoint pt){
		return null;
	};
	public void onMovePageFinished(){}
	public int getLeftMargin(){
		return mLeftMargin;
	}
    public int getRightMargin(){
    	return mRightMargin;
    }
    public int getTopMargin(){
    	return mTopMargin;
    }
    public int getBottomMargin(){
    	return mBottomMargin;
    }
    protected int getHorizontalBlankLength() {
		return mLeftMargin + mRightMargin;
	}

	protected int getVerticalBlankLength() {
		return mTopMargin + mBottomMargin;
	}
	/**
	 * Each setter is told not to update, so the box is recomputed once at the end from all four
	 * margins. A negative value is dropped by its setter and the old margin stays in the sum.
	 * Example: a 720x1280 view with margins 20, 20, 30, 30 gives a 680x1220 box.
	 */
	public void setMargin(int left, int right, int top, int bottom) {
		setLeftMargin(left, false);
		setRightMargin(right, false);
		setTopMargin(top, false);
		setBottomMargin(bottom, false);
		mPageBoxWidth = mViewWidth - (mLeftMargin + mRightMargin);
		mPageBoxHeight = mViewHeight - (mTopMargin + mBottomMargin);
	}
	public void setLeftMargin(int left, boolean updateWidth) {
		// Only the lower bound MIN_PAGE_MARGIN is checked; a negative value leaves both the margin
		// and the box unchanged.
		if (left >= MIN_PAGE_MARGIN) {
			mLeftMargin = left;

			if (updateWidth) {
				mPageBoxWidth = mViewWidth - (mLeftMargin + mRightMargin);
			}
		}
	}
	public void setRightMargin(int right, boolean updateWidth) {
		if (right >= MIN_PAGE_MARGIN) {
			mRightMargin = right;

			if (updateWidth) {
				mPageBoxWidth = mViewWidth - (mLeftMargin + mRightMargin);
			}
		}
	}
	public void setTopMargin(int top, boolean updateHeight) {
		if (top >= MIN_PAGE_MARGIN) {
			mTopMargin = top;

			if (updateHeight) {
				mPageBoxHeight = mViewHeight - (mTopMargin + mBottomMargin);
			}
		}
	}
	//用半透明黑色覆盖画布以降低亮度
	protected final void setBrightness(Canvas canvas, int bright) {
		Paint paint = new Paint();
		paint.setColor(0xFF000000);
		int brightness = 255 - bright;
		paint.setAlpha(brightness);
		canvas.drawPaint(paint);
	}
	public void setBottomMargin(int bottom, boolean updateHeight) {
		if (bottom >= MIN_PAGE_MARGIN) {
			mBottomMargin = bottom;
			if (updateHeight) {
				mPageBoxHeight = mViewHeight - (mTopMargin + mBottomMargin);
			}
		}
	}
	
	/*
	 * PageView 内存占用调整			
	*/
	public void releaseSharedMemory(){
		//Not implemented
		return;
	}
	protected VolumeView mVolumeView = null;
	protected ViewExtraDrawer mExtraDrawer = null;
	public void setExtraDrawer(ViewExtraDrawer extraDrawer){
		mExtraDrawer=extraDrawer;
	};
	
	public int getViewType()
	{
		return 0;
	}

    /**
     * 设置PageView的显示窗口大小
     * @param viewWidth
     * @param viewHeight
     */
	public void setViewBox(int viewWidth,int viewHeight){
		mViewWidth=viewWidth;
		mViewHeight=viewHeight;
	}
	/**
	 * 获得PageView的显示窗口大小
	 * 为了考虑内存刷新，不应当仍旧获取PageViewWidth,PageViewHeight是会在内存刷新前后变化的
	 * 获取PageView会随着缩放而变化的cache尺寸，而获取视图尺寸，应当取得该尺寸
	 */
	public Size getViewBox(){
		return new Size(mViewWidth,mViewHeight);
	}
	
	public void adjustZoomFactorToValidRange()
	{
	}
	
	public abstract void zeroOffsets();
	
	public long getCurPage()
	{
		return 0;
	};


	public void setCurPage(long pageNo)
	{
	}
	public boolean isBeginReached()
	{
		return false;
	}
	public  boolean isEndReached()
	{
		return false;
	}
	
	public int getPromptIdForBeginReached()
	{
		// Type 1 selects the fixed-layout prompt and any other type the reflow prompt; with the
		// default getViewType of 0 the reflow text is used.
		return ((getViewType() == 1) ? R.string.prompt_fixed_prevPage : R.string.prompt_reflow_prevPage);
	}
	
	public int getPromptIdForEndReached()
	{
		return ((getViewType() == 1) ? R.string.prompt_fixed_nextPage : R.string.prompt_reflow_nextPage);
	}
	
	protected void showToast(int promptId)
	{
		ReaderToast.getInstance().show(getContext(), promptId,false);
	}
	
	/**
	 * Shows the begin prompt as a side effect whenever the start is reached, then returns the same
	 * result as isBeginReached.
	 */
	public boolean isBegin()
	{
		boolean isBegin = isBeginReached();
		if (isBegin)
		{
			showToast(getPromptIdForBeginReached());
		}
		return isBegin;
	}
	
	public boolean isEnd()
	{
		boolean isEnd = isEndReached();
		if (isEnd)
		{
			showToast(getPromptIdForEndReached());
		}
		return isEnd;
	}
	
	public void prevPage(boolean mRstoreKernelPosition)
	{
	}
	
	public void nextPage(boolean mRstoreKernelPosition)
	{
	}
	
	public void gotoPage(long pageNum)
	{
	}
	
	public boolean correctZoomType(ZoomTypeCorrectionInfo ztci)
	{
		return false;
	}
	public void onPageZoomOut()
	{
	}
	public void onPageZoomIn()
	{
	}
	
	public boolean isMaxScale()
	{
		return false;
	}

	public boolean isMinScale()
	{
		return false;
	}

	public float getScale()
	{
		return 1.0f;
	}
	public boolean setScale(float newFontScale){
		return false;
	}

	public int getZoomType()
	{
		return 0;
	}
	
	public void setZoomType(int newZoomType)
	{
	}
	public float getOffsetX()
	{
		return 0;
	}

	public void setOffsetX(float offsetX)
	{
	}

	public float getOffsetY()
	{
		return 0;
	}

	public void setOffsetY(float offsetY)
	{
	}
  public   void setBasePosY(double BasePosY){
		
	}
	public double getBasePosY(){
	    return 0;
	}
	
	public void setParaIndex(int ParaIndex){
		
	}
	public int getParaIndex(){
	     return 0;
     } 
	
	public int getNextParaIndex(){ 
	     return 0;
    	}
	
	public void setElemIndex(int ElemIndex){
		
	}
	public int getElemIndex(){
	     return 0;
     } 
	
	public int getNextElemIndex()
	{
		return 0;
	}

    public void OnFontChanged(){
    }
    public boolean drawCurPage(boolean bHistory, boolean bInvalidate, boolean bPrompt)
    {
     return false;
    }
	//记录总行数
    public void setRowCount(int RowCount)
    {
    	
    }
    //返回PageView的总行数
    public int getRowCount()
    {
    	return 0;
    }
    
    public int getPageViewWidth()
    {
    	return 0;
    }
    
    public int getPageViewHeight()
    {
    	return 0;
    }
    
    public void setPageViewHeight(int height)
    {
    }
    
    public void setPageViewWidth(int width)
    {
    }
	
    public boolean mIsDone=false;
    protected boolean mIsCanZoom = false; // 未进入缩放
    
    private Bitmap mParchmentBmp=null;
    /**
     * Repaints mPageData in place. Any theme other than the parchment one clears it to
     * transparent; the parchment theme tiles a resource bitmap from the top-left corner across the
     * whole page.
     */
    protected void switchThemeBackground(){
    	// Nothing is painted when no bitmap is attached or it has already been recycled.
    	if(mPageData==null||mPageData.isRecycled()) return;
		//非羊皮纸主题时清空为透明
		if(SettingsInfo.REFLOW_THEME_LAMBSKIN!=SettingsInfo.getInstance().getCommonSettings().getTheme())
		{
			
			mPageData.eraseColor(0x00000000);
		}
		else
		{
			//用羊皮纸图片平铺整个页面
	   		Bitmap b = BitmapFactory.decodeResource(
					getResources(),
					R.drawable.reader_settings_theme_parcherment_bitmap_middle);
	   		int bmpWidth  = b.getWidth();
	   		int bmpHeight = b.getHeight();
	   		int vheight =  mPageData.getHeight();
	   		int vwidth =   mPageData.getWidth();
	   		// Rows and columns are ceiling divisions, so partial tiles cover the edges: a
	   		// 1000-pixel-high page with 300-pixel tiles gives 1000/300 + 1 = 4 rows, and the last
	   		// row is clipped at the bitmap edge.
	   		int tileCols = 0;
	   		int tileRows = 0;
	   		
	   		//行
			if(vheight%b.getHeight() == 0){
				tileRows = vheight/bmpHeight;
			}
			else{
				tileRows = vheight/bmpHeight +1;
			}
			//列
			if(vwidth%b.getWidth() == 0){
				tileCols = vwidth/bmpWidth;
			}
			else{
				tileCols = vwidth/bmpWidth +1;
			}
			
			
			int bmWidth = b.getWidth();
			int bmHeight = b.getHeight();
			//画图
			Canvas canvas = new Canvas(mPageData);
			for(int i=0; i<tileRows; i++){
				for(int j=0; j<tileCols; j++){
					
					// Tile (i, j) has its top-left corner at (j times tile width, i times tile
					// height).
					int l = j * bmWidth;
					int t = i * bmHeight;
					
					Paint p = new Paint();
					canvas.drawBitmap(b, l, t, p);	
				}
			}
			
		}
    };
	protected Bitmap mPageData = null;
	protected int[] mPageDataFiexd = null;
	/**
	 * Shifts the current page image into the configured margins. It copies the top-left region
	 * that fits inside them, repaints the background, then draws that copy offset by the left and
	 * top margins. Example: a 720x1280 bitmap with left 10, right 10, top 20 and bottom 20 copies
	 * a 700x1240 region and draws it at (10, 20).
	 */
	protected void fixPageData(){
		
		int leftM = SettingsInfo.getInstance()
		.getPageMarginSettings().getLeft();
		int topM = SettingsInfo.getInstance()
		.getPageMarginSettings().getTop();
		int rightM = SettingsInfo.getInstance()
		.getPageMarginSettings().getRight();
		int bottomM = SettingsInfo.getInstance()
				.getPageMarginSettings().getBottom();
		if(mPageData==null||mPageData.isRecycled())
			return;
			// The copy must be taken before switchThemeBackground overwrites mPageData, or the
			// content is lost. The margin sums must stay below the bitmap size, because
			// Bitmap.createBitmap rejects a non-positive width or height.
			Bitmap tmp=Bitmap.createBitmap(mPageData, 0, 0, mPageData.getWidth()-(leftM+rightM),mPageData.getHeight()-(topM+bottomM));
			switchThemeBackground();
			Canvas tempCan = new Canvas(mPageData);
			
			tempCan.drawBitmap(tmp, leftM, topM, new Paint());
		
	};
	
	protected int mViewWidth,mViewHeight;
	
	protected float mDocUnitToDots=0.0f;
	
	protected boolean mDocUnitToDotsGot=false;
	/**
	 * 确认视图内存是否可用
	 * @return MemoryUpdateState_Updated 新分配了内存，MemoryUpdateState_NoNeedUpdate 无需更新，
	 * MemoryUpdateState_UpdateFailed 内存不可用
	 */
	protected int ensureMemoryIsReady(){
		if(mMemHolder!=null)
		{
			ViewMemHolder.AllocInfo allocInfo=new ViewMemHolder.AllocInfo();
			int dataCache[]=mMemHolder.getMemory(allocInfo);
			int needSize=mViewWidth*mViewHeight;
			if(dataCache==null||dataCache.length<needSize) return MemoryUpdateState_UpdateFailed;
			return allocInfo.isAllocated?MemoryUpdateState_Updated:MemoryUpdateState_NoNeedUpdate;
		}
		return MemoryUpdateState_UpdateFailed;
	}
	public boolean onViewTouchEvent(MotionEvent event){
		return false;
	};
	
	public boolean isCanZoom() {
		return this.mIsCanZoom;
	}
	
	
	
	public void setContentBox(boolean IsContentBox)
	{
		
	}

	public void setIsMinPage(boolean isMinPage)
	{
	}
	//将传入的PageView的内容复制到目标内容里
	public void cloneContent(PageView pv)
	{
		
	}
	
	public void cloneContent(CxFlowRenderResult renderResult)
	{
		
	}
	public int getFontSize()
	{
		return 0;
	}

	public boolean getContentBox()
	{
		return false;
	}

	/**
	 * Equals mViewWidth only when the box was last recomputed from the current view width and
	 * margins.
	 */
	protected int getViewWidth()
	{
		return mPageBoxWidth + getHorizontalBlankLength();
	}

	protected int getViewHeight()
	{
		return mPageBoxHeight + getVerticalBlankLength();
	}
	
    public boolean updateScales()
    {
    	return false;
    }
	
	public boolean getMaxPageRect(Rect pageRect)
	{
		return false;
	}

	//以给定点为视口中心更新偏移量
	public boolean updateOffsetWhenCenteredAs(Point newCenter, boolean is_prefer_keep_offset)
	{
		return false;
	}
    
    ////////////////////////////////////////Magnifier///////////////////////////////////////////////
    public int getContentHeigth()
    {
    	return 0;
    }
    public int getContentWidth()
    {
    	return 0;
    }
    /**
     * Requires mMemHolder to be set. Hands out the whole shared buffer by reference, with the page
     * box size rather than the full view size as its dimensions, and returns false only when the
     * holder has no buffer.
     */
    public boolean getImageInfo(ImageInfo result)
    {
		int dataCache[]=mMemHolder.getMemory();
		if(dataCache==null)
			return false;
		
		result.buffer = dataCache;        
		result.width = mPageBoxWidth;     
		result.height = mPageBoxHeight;  
		
		return true;
    }
    
    /**
     * Returns null when there is no context or no resources. The raw stream opened first is closed
     * unread, and the returned bitmap is decoded separately with decodeResource.
     */
    public Bitmap getBackgroundImage()
    {
    	Bitmap bitmap = null;
    	if ( mContext != null )
    	{
	    	Resources res = mContext.getResources();
	    	if ( res != null )
	    	{
		    	TypedValue tv = new TypedValue();
		    	InputStream is = res.openRawResource(R.drawable.magnifier, tv);
		    	try {
		    		is.close();
		    	} catch (IOException e) {
		    	}
		    	bitmap = BitmapFactory.decodeResource(res, R.drawable.magnifier);
	    	}
    	}
    	
    	return bitmap;
    }
    ///////////////////////////////////////////////end Magnifier///////////////////////////////////////
	/**
	 * 取得当前页面的总页数
	 */
    
    public int getPageCount() {
        // Narrows the long count to int, so counts above Integer.MAX_VALUE would wrap.
        return (int)mPageCount;
    }
    
    public PageRender getPageRender(){
    	return null;
    }
    public void drawVideoImage()
    {
    }
    
    public boolean isDocBegin()
    {
    	return false;
    }
    public boolean isDocEnd()
    {
    	return false;
    }
    public void postTranslate(Matrix matrix)
    {
    	
    }
    
    public void setRefreshOtherHandler(RefreshOtherPages refreshOtherHandler)
    {
    	refreshOthersHandler = refreshOtherHandler;
    }
  
    public void destroy()
    {
    		
    } 
    
    public Bitmap getPageBitmapData()
    {
    	return mPageData;
    }
    
    /**
     * Stores the reference without copying; switchThemeBackground and fixPageData later draw into
     * this same bitmap.
     */
    public void setPageData(Bitmap bitmap)
    {
     	mPageData=bitmap;	
    }
    public int[] getPageBitmapDataFixed()
    {
     	return mPageDataFiexd;	
    }
    
    public long getPageNum() {
		return mPageNum;
    }

    public void setPageNum(long mPageNum) {
		this.mPageNum = mPageNum;
    }
    protected int getDensityDpi() {
		return getContext().getResources().getDisplayMetrics().densityDpi;
	}
}
