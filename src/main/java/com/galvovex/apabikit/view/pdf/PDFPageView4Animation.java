/*
 * A PDF page view for page-turn animation that forwards nearly all paging, zoom, offset,
 * pending-state and coordinate-conversion calls to a FixedTypePageView4Animation built over a
 * PDFPageRender for the same document. Its own work is drawing. onDraw sizes a content box to the
 * smaller of the view and the shared page data's page size, centres and clips to it, then draws
 * the shared fuzzy bitmap and this view's page bitmap with the page data's matrices.
 * drawSelectContent draws the delegate's selection layer and then the reading-data layer, both
 * shifted by the negative offsets when the page-animation setting is 3. setPageData keeps the
 * bitmap both here and in the delegate.
 */
package com.galvovex.apabikit.view.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.domain.Size;
import com.galvovex.apabikit.domain.doc.PageRender;
import com.galvovex.apabikit.domain.doc.pdf.PDFPageRender;
import com.galvovex.apabikit.domain.settings.SettingsInfo;
import com.galvovex.apabikit.readingdata.ReadingDataUIMgr;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.view.CustomViewConfig;
import com.galvovex.apabikit.view.FixedTypePageView4Animation;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.apabikit.view.ReadingViewHandler;
import com.galvovex.apabikit.view.ViewExtraDrawer;
import com.galvovex.apabikit.view.cebx.FixedflowRender;
import com.galvovex.apabikit.view.common.Offset;
import com.galvovex.apabikit.view.common.ZoomTypeCorrectionInfo;
import com.galvovex.apabikit.view.pdf.readingdata.PDFReadingDataUIMgr;
import com.galvovex.apabikit.view.render.PageDatasDeal;
import com.galvovex.apabikit.view.volume.VolumeView;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.commondef.CommonRect;
import com.galvovex.pdfkit.PDFDocWrapper;

/**
 * 仿真翻页的PDF页面
 * <br> 1.负责仿真内容画图时图片比例位置获取
 */
public class PDFPageView4Animation extends PDFPageViewParent implements FixedflowRender
{
	/**
	 * 定容型页面视图实现类
	 */
	private FixedTypePageView4Animation mFixedTypePageViewImp = null;
	/**
	 * 阅读数据界面管理类
	 */
	private PDFReadingDataUIMgr mReadingDataUIMgr = null;
	/**
	 * Recomputed by getContentWH on each onDraw and drawSelectContent call.
	 */
	int mContentHeight = 0;
	int mContentWidth = 0;

	public PDFPageView4Animation(Context context, PDFDocWrapper docWrapper, long pageCount, VolumeView volume,
			int viewWidth, int viewHeight, CustomViewConfig customConfig)
	{
		// The delegate is created with the same view size, page count and config that the parent
		// receives.
		super(context, docWrapper, pageCount, viewWidth, viewHeight, customConfig);
		//定容型页面管理对象 PDFPageRender
		mFixedTypePageViewImp = new FixedTypePageView4Animation(context, new PDFPageRender(docWrapper), pageCount,
				viewWidth, viewHeight, customConfig, true);
		mVolumeView = volume;
		
		// Built with this view; it is initialized later, on each getReadingDataUIMgr call.
		mReadingDataUIMgr = new PDFReadingDataUIMgr( context, this );
	}
	
	/**
	 * 设置图片
	 * @param pageData 当前BitMap	
	 */
	@Override
	public void setPageData( Bitmap pageData )
	{
		// The same bitmap reference is held here for onDraw through getPageBitmapData, and is also
		// passed to the delegate.
		this.mPageData = pageData;
		mFixedTypePageViewImp.setPageData( pageData );
	}
	
	@Override
	public PageRender getPageRender()
	{
		return mFixedTypePageViewImp.getPageRender();
	}

	@Override
	public void setExtraDrawer( ViewExtraDrawer drawer )
	{
		// The drawer is handed to the delegate; this class's onDraw never calls it itself.
		mFixedTypePageViewImp.setExtraDrawer( drawer );
	}

	@Override
	public void setViewBox(int viewWidth, int viewHeight)
	{
		mFixedTypePageViewImp.setViewBox( viewWidth, viewHeight );
	}

	@Override
	public Size getViewBox()
	{
		return mFixedTypePageViewImp.getViewBox();
	}

	@Override
	public boolean isPendingState()
	{
		return mFixedTypePageViewImp.isPendingState();
	}

	@Override
	public void setPendingState()
	{
		mFixedTypePageViewImp.setPendingState();
	}

	@Override
	public void clearPendingState()
	{
		mFixedTypePageViewImp.clearPendingState();
	}

	@Override
	public int getViewType()
	{
		return 1;
	}

	@Override
	public long getCurPage()
	{
		return mFixedTypePageViewImp.getCurPage();
	}

	@Override
	public void setCurPage(long curPage)
	{
		mFixedTypePageViewImp.setCurPage( curPage );
	}

	@Override
	public float getScale()
	{
		return mFixedTypePageViewImp.getScale();
	}

	@Override
	public boolean isMaxScale()
	{
		return mFixedTypePageViewImp.isMaxScale();
	}

	@Override
	public boolean isMinScale()
	{
		return mFixedTypePageViewImp.isMinScale();
	}

	@Override
	public float getMaxScale()
	{
		return mFixedTypePageViewImp.getMaxScale();
	}

	@Override
	public float getMinScale()
	{
		return mFixedTypePageViewImp.getMinScale();
	}

	@Override
	public void adjustZoomFactorToValidRange()
	{
		mFixedTypePageViewImp.adjustZoomFactorToValidRange();
	}

	@Override
	public boolean setScale(float scale)
	{
		//在缩放发生变化时，调用定容页面视图的缩放方法
		return mFixedTypePageViewImp.setScale( scale );
	}

	@Override
	public int getZoomType()
	{
		return mFixedTypePageViewImp.getZoomType();
	}

	@Override
	public void setZoomType(int zoomType)
	{
		setZoomType( zoomType, false );
	}
	
	@Override
	public void setZoomType(int zoomType, boolean posCorrection)
	{
		mFixedTypePageViewImp.setZoomType( zoomType, posCorrection );
	}

	@Override
	public void setZoomTypeWichCorrection(int zoomType, ZoomTypeCorrectionInfo correction)
	{
		mFixedTypePageViewImp.setZoomTypeWichCorrection( zoomType, correction );
	}

	@Override
	public boolean correctZoomType( ZoomTypeCorrectionInfo dest )
	{
		return mFixedTypePageViewImp.correctZoomType( dest );
	}

	@Override
	public float getOffsetX()
	{
		return mFixedTypePageViewImp.getOffsetX();
	}

	@Override
	public void setOffsetX(float offsetX)
	{
		mFixedTypePageViewImp.setOffsetX( offsetX );
	}

	@Override
	public float getOffsetY()
	{
		return mFixedTypePageViewImp.getOffsetY();
	}

	@Override
	public void setOffsetY(float offsetY)
	{
		mFixedTypePageViewImp.setOffsetY( offsetY );
	}

	@Override
	public void cloneContent(PageView view)
	{
		ReaderLog.e( "PDFFixedView", "not implemented" );
	}

	@Override
	public boolean isBegin()
	{
		return mFixedTypePageViewImp.isBegin();
	}

	@Override
	public boolean isEnd()
	{
		return mFixedTypePageViewImp.isEnd();
	}

	@Override
	public void prevPage(boolean preserveScalePosition)
	{
		//当前页之前的页
		mFixedTypePageViewImp.prevPage( preserveScalePosition );
		// Invalidating after the delegate changes page makes onDraw repaint with the new page.
		invalidate();
	}

	@Override
	public void nextPage(boolean preserveScalePosition)
	{
		//当前页之后的页
		mFixedTypePageViewImp.nextPage( preserveScalePosition );
		invalidate();
	}

	@Override
	public boolean flipScreen(int direction, boolean omitOnBound)
	{
		return mFixedTypePageViewImp.flipScreen( direction, omitOnBound );
	}

	@Override
	public boolean isSideReached(int direction)
	{
		return mFixedTypePageViewImp.isSideReached( direction );
	}

	@Override
	public void gotoPage(long pageNum)
	{
		// The page number is also kept in the parent's field before delegating.
		mPageNum = pageNum;
		//跳转到指定的数字页数
		mFixedTypePageViewImp.gotoPage( mPageNum );
	}

	@Override
	public void onPageZoomOut()
	{
		//缩小页面
		mFixedTypePageViewImp.onPageZoomOut();
	}

	@Override
	public void onPageZoomIn()
	{
		//放大页面
		mFixedTypePageViewImp.onPageZoomIn();
	}

	@Override
	public boolean drawCurPage(boolean preserveScrollBarDrawTime, boolean notifyInvalidate, boolean isToast)
	{
		return mFixedTypePageViewImp.drawCurPage( preserveScrollBarDrawTime, notifyInvalidate, isToast );
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		getContentWH();
		
		canvas.save();
		// This centres the content box with integer division. For example, a 1080x1920 view with a
		// 1600-pixel-high page gives a 1080x1600 box and a translation of (0, 160).
		canvas.translate( (mViewWidth-mContentWidth)/2,(mViewHeight-mContentHeight)/2 );
		// The clip keeps both bitmaps inside the content box.
		canvas.clipRect(0, 0, mContentWidth, mContentHeight);
		drawFixedZoomInedPage( canvas );
		canvas.restore();
	}
	
	private void drawFixedZoomInedPage( Canvas canvas )
	{
		PageDatasDeal pageDatas = ReadingViewHandler.getPageDatas();
		
		// The fuzzy bitmap is drawn first as the background, and the clear page bitmap is drawn
		// over it; a missing or recycled page bitmap is skipped.
		if ( pageDatas.mFuzzyBitmap != null )
			canvas.drawBitmap(pageDatas.mFuzzyBitmap, pageDatas.mFuzzyMatrix, null );
		if(getPageBitmapData() != null && !getPageBitmapData().isRecycled())
		{
			canvas.drawBitmap(getPageBitmapData(), pageDatas.mClearMatrix, null );
		}
	}

	/**
	 * 设置Content区域的宽和高
	 */
	private void getContentWH()
	{
		PageDatasDeal pageDatas = ReadingViewHandler.getPageDatas();
		if(pageDatas != null && pageDatas.mCurPage != null)
		{
			//设置当前页面视图的放大缩小
			setScale(pageDatas.mCurPage.getScale());
		}
		
		// Each content side is the smaller of the view and page sizes. With a view 1920 high, a
		// page 1600 high gives 1600, while a page 2000 high gives 1920.
		if(mViewHeight > pageDatas.getPageViewHeight())
			mContentHeight = pageDatas.getPageViewHeight();
		else
			mContentHeight = mViewHeight;
		
		if(mViewWidth > pageDatas.getPageViewWidth())
			mContentWidth = pageDatas.getPageViewWidth();
		else
			mContentWidth = mViewWidth;
	}
	 
	@Override
	public ReadingViewHandler.MovableState checkMovable(int xDirection, int yDirection)
	{
		return mFixedTypePageViewImp.checkMovable( xDirection, yDirection );
	}

	@Override
	public boolean movePage(int xDirection, int yDirection)
	{
		boolean ret = mFixedTypePageViewImp.movePage( xDirection, yDirection );
		return ret;
	}

	@Override
	public void setContentBox(boolean toBitmapSize)
	{
		mFixedTypePageViewImp.setContentBox( toBitmapSize );
	}

	@Override
	public boolean getContentBox()
	{
		return mFixedTypePageViewImp.getContentBox();
	}

	@Override
	public Rect logicToClient(CommonRect docRect)
	{
		return mFixedTypePageViewImp.logicToClient( docRect );
	}

	@Override
	public CommonRect clientToLogic( Rect clientRt )
	{
		return mFixedTypePageViewImp.clientToLogic( clientRt );
	}

	@Override
	public Point logicToClient(FloatPoint docPt)
	{
		return mFixedTypePageViewImp.logicToClient( docPt );
	}

	@Override
	public int logicToClient( float docLen )
	{
		return  mFixedTypePageViewImp.logicToClient( docLen );
	}

	@Override
	public FloatPoint clientToLogic(Point clientPt)
	{
		return mFixedTypePageViewImp.clientToLogic( clientPt );
	}
	
	@Override
	public int pageToLogic( int length )
	{
		return mFixedTypePageViewImp.pageToLogic( length );
	}
	
	@Override
	public CommonRect pageToLogic( Rect pageRect )
	{
		return mFixedTypePageViewImp.pageToLogic( pageRect );
	}

	@Override
	public void zeroOffsets()
	{
		mFixedTypePageViewImp.zeroOffsets();
	}

	@Override
	public boolean updateOffsetWhenCenteredAs(Point basePt, boolean gotoPrevOrNext)
	{
		return mFixedTypePageViewImp.updateOffsetWhenCenteredAs( basePt, gotoPrevOrNext );
	}

	@Override
	public Point logicToPage(FloatPoint docPt)
	{
		return mFixedTypePageViewImp.logicToPage( docPt );
	}

	@Override
	public boolean updateScales()
	{
		return mFixedTypePageViewImp.updateScales();
	}

	@Override
	public float getFitWidthScale()
	{
		return mFixedTypePageViewImp.getFitWidthScale();
	}

	@Override
	public boolean getGotoPageState()
	{
		return mFixedTypePageViewImp.getGotoPageState();
	}

	@Override
	public boolean haveSameCoordsSystems()
	{
		// Always false: client and logic coordinates differ here, so conversions go through the
		// delegate.
		return false;
	}
	
	@Override
	public boolean getOffsetFromClientToImage( Offset dest )
	{
		return mFixedTypePageViewImp.getOffsetFromClientToImage( dest );
	}
	
	@Override
	public void destroy()
	{
		super.destroy();
	}

	@Override
	public int getPageViewWidth()
	{
		return mFixedTypePageViewImp.getPageViewWidth();
	}

	@Override
	public int getPageViewHeight()
	{
		return mFixedTypePageViewImp.getPageViewHeight();
	}
	
	@Override
	public void setPageViewHeight( int pageHeight )
	{
		mFixedTypePageViewImp.setPageViewHeight( pageHeight );
	}
	
	@Override
	public void setPageViewWidth( int pageWidth )
	{
		mFixedTypePageViewImp.setPageViewWidth( pageWidth );
	}

	@Override
	public Bitmap getPageBitmapData()
	{
		return mPageData;
	}
	
	/**
	 * 绘制图片，系统在移动或缩放时调用
	 * @param canvas
	 */
	@Override
	public void drawSelectContent(Canvas canvas) 
	{
		canvas.save();
		// Only when the page-animation setting equals 3 is the canvas shifted before the delegate
		// draws its selection.
		if(SettingsInfo.getInstance().getCommonSettings().getPageAnimation() == 3)
			this.translateCanvasBySize( canvas );
		mFixedTypePageViewImp.drawSelectContent(canvas);
		canvas.restore();
		
		if(this.mReadingDataUIMgr != null)
		{ 
			// The content size is refreshed before the reading-data layer is drawn, inside its own
			// save.
			getContentWH();
			canvas.save();
			if(SettingsInfo.getInstance().getCommonSettings().getPageAnimation() == 3)
				this.translateCanvasBySize( canvas );
		}
		this.mReadingDataUIMgr.drawSelectContent(canvas, this);
		canvas.restore();
	}

	@Override
	public int getContentWidth()
	{
		// The delegate's page rectangle, in logic units, is converted to page pixels to give the
		// width; this is 0 when there is no page rectangle.
		CommonRect rt = this.mFixedTypePageViewImp.getPageRect();
		if( rt == null )
		{
			return 0;
		}
		else
		{
			Rect pageRt = mFixedTypePageViewImp.logicToPage( rt );
			return pageRt.width();
		}
	}

	@Override
	public int getContentHeigth()
	{
		// Same as getContentWidth, but taking the height of the converted page rectangle.
		CommonRect rt = this.mFixedTypePageViewImp.getPageRect();
		if( rt == null )
		{
			return 0;
		}
		else
		{
			Rect pageRt = mFixedTypePageViewImp.logicToPage( rt );
			return pageRt.height();
		}
	}

	/**
	 * 根据系统的左右水平方向的滑动，来判断系统滑动画图相对位置
	 * @param canvas 当前画布
	 */
	public void translateCanvasBySize( Canvas canvas )
	{
		float offsetx = 0;
		float offsety = 0;
		// Only negative offsets are applied. For example, offsets of -120 and 40 give
		// translate(-120, 0).
		if(getOffsetX()<0)
			offsetx = getOffsetX();
		if(getOffsetY()<0)	
			offsety = getOffsetY();
		
		canvas.translate( offsetx, offsety );
	}

	@Override
	public int getCurPageNo()
	{
		// The long page number from the delegate is narrowed to int.
		return (int)this.getCurPage();
	}

	@Override
	public float getCurScale()
	{
		return this.getScale();
	}

	@Override
	public CEBXDocWrapper getDocWrapper()
	{
		// No CEBX document wrapper exists for this PDF view.
		return null;
	}

	@Override
	public boolean getLeftTopPoint( FloatPoint dest )
	{
		// Always false, and dest is left unchanged; getRightBottomPoint behaves the same.
		return false;
	}

	@Override
	public boolean getRightBottomPoint( FloatPoint dest )
	{
		return false;
	}
	
	/**
	 * 获取阅读数据ui管理对象
	 * <br> mReadingDataUIMgr.initialize==false,直接返回null
	 * <br> mReadingDataUIMgr.initialize==true,直接返回mReadingDataUIMgr
	 * <br> 
	 * @return ReadingDataUIMgr 阅读数据ui管理对象
	 */
	public ReadingDataUIMgr getReadingDataUIMgr()
	{
		// initialize runs on every call with this view and the delegate; if it returns false the
		// caller gets null.
		return (!mReadingDataUIMgr.initialize( this, this.mFixedTypePageViewImp )) ? null : mReadingDataUIMgr;
	}

	@Override
	public boolean getMaxPageRect(Rect rect) {
		return mFixedTypePageViewImp.getMaxPageRect(rect);
	}

	@Override
	public void setIsMinPage(boolean min) {
		mFixedTypePageViewImp.setIsMinPage(min);
	}
	
}
