/*
 * Presents a CEBX document as a fixed-layout paged view by forwarding nearly every paging, zoom,
 * offset and coordinate call to one FixedTypePageView delegate, which renders through a
 * CEBXPageRender built on the same document wrapper. The view itself mostly adds redraws:
 * navigation, zoom and move calls run the delegate first and then invalidate so the new state is
 * painted. A ReadingDataUIMgr4Fixedflow overlay manager shares the delegate. It is initialized
 * with the delegate on each access and is told about layout changes when the current page is set.
 * Margins are reported as zero, and the view declares that its coordinate system differs from the
 * image's.
 */
package com.galvovex.apabikit.view.cebx;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.domain.Size;
import com.galvovex.apabikit.domain.doc.cebx.CEBXPageRender;
import com.galvovex.apabikit.readingdata.ReadingDataUIMgr;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.view.CustomViewConfig;
import com.galvovex.apabikit.view.FixedTypePageView;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.apabikit.view.ReadingViewHandler;
import com.galvovex.apabikit.view.ViewExtraDrawer;
import com.galvovex.apabikit.view.cebx.readingdata.ReadingDataUIMgr4Fixedflow;
import com.galvovex.apabikit.view.common.Offset;
import com.galvovex.apabikit.view.common.ZoomTypeCorrectionInfo;
import com.galvovex.apabikit.view.memory.ViewMemHolder;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.commondef.CommonRect;

public class CEBXFixedViewParent extends CEBXPageView implements
FixedflowRender{

	/**
	 * Built in the constructor but only initialized against the delegate inside
	 * getReadingDataUIMgr, so callers should reach it through that method.
	 */
	protected ReadingDataUIMgr4Fixedflow mReadingDataUIMgr = null;
	/**
	 * The delegate that holds page, scale, zoom type and offset state, and does the logic/client
	 * coordinate mapping.
	 */
	protected FixedTypePageView mFixedTypePageViewImp = null;
	
	/**
	 * Calls the superclass constructor first, then the overlay manager bound to this view, then
	 * the delegate, which gets its own CEBXPageRender over the same docWrapper along with the same
	 * page count, size and config.
	 */
	public CEBXFixedViewParent(Context context, CEBXDocWrapper docWrapper, long pageCount, int viewWidth, int viewHeight,CustomViewConfig customViewConfig) {
		super(context, docWrapper, pageCount, viewWidth, viewHeight);

		mReadingDataUIMgr = new ReadingDataUIMgr4Fixedflow(context, this);
		mFixedTypePageViewImp = new FixedTypePageView(context, new CEBXPageRender(docWrapper), pageCount, viewWidth, viewHeight, customViewConfig);
	}
	
	/**
	 * Forwards only when the delegate exists; otherwise it logs the illegal state and drops the
	 * holder.
	 */
	public void setMemHolder(ViewMemHolder memHolder) {
		if (null == mFixedTypePageViewImp) {
			ReaderLog.e("CEBXFixedView", "Illegal state.");
		}
		else {
			mFixedTypePageViewImp.setMemHolder(memHolder);
		}
	}
	
	public void setExtraDrawer(ViewExtraDrawer extraDrawer) {
		mFixedTypePageViewImp.setExtraDrawer(extraDrawer);
	}
	
	public void setViewBox(int viewWidth, int viewHeight) {
		mFixedTypePageViewImp.setViewBox(viewWidth, viewHeight);
	}
	
	public Size getViewBox() {
		return mFixedTypePageViewImp.getViewBox();
	}
	
	public boolean isPendingState() {
		return mFixedTypePageViewImp.isPendingState();
	}
	
	public void setPendingState() {
		mFixedTypePageViewImp.setPendingState();
	}
	
	public void clearPendingState() {
		mFixedTypePageViewImp.clearPendingState();
	}
	
	@Override
	public ReadingDataUIMgr getReadingDataUIMgr() {
		// Runs initialize with this view and the delegate on every call and returns the manager
		// only when that succeeds; on failure the caller gets null, so it must check.
		return mReadingDataUIMgr.initialize(this,mFixedTypePageViewImp) ? mReadingDataUIMgr : null;
	}

	public int getViewType() {
		return 1;
	}

	
	@Override
	public long getCurPage() {
		return mFixedTypePageViewImp.getCurPage();
	}
	
	@Override
	public void setCurPage(long curPage) {
		// The page is changed on the delegate first, so the overlay manager's onLayoutChanged sees
		// the new page when it recomputes.
		mFixedTypePageViewImp.setCurPage(curPage);
		mReadingDataUIMgr.onLayoutChanged();
	}

	@Override
	public float getScale() {
		return mFixedTypePageViewImp.getScale();
	}

	@Override
	public boolean isMaxScale() {
		return mFixedTypePageViewImp.isMaxScale();
	}

	@Override
	public boolean isMinScale() {
		return mFixedTypePageViewImp.isMinScale();
	}

	@Override
	public float getMaxScale() {
		return mFixedTypePageViewImp.getMaxScale();
	}

	@Override
	public float getMinScale() {
		return mFixedTypePageViewImp.getMinScale();
	}

	@Override
	public void adjustZoomFactorToValidRange() {
		mFixedTypePageViewImp.adjustZoomFactorToValidRange();
	}

	@Override
	public boolean setScale(float scale) {
		return mFixedTypePageViewImp.setScale(scale);
	}

	@Override
	public int getZoomType() {
		return mFixedTypePageViewImp.getZoomType();
	}

	@Override
	public void setZoomType(int zoomType) {
		// The single-argument override always skips correction; use the two-argument form to
		// request it.
		setZoomType(zoomType, false);
	}
	
	public void setZoomType(int zoomType, boolean doCorrection) {
		mFixedTypePageViewImp.setZoomType(zoomType, doCorrection);
	}
	
	public void setZoomTypeWichCorrection(int zoomType,
			ZoomTypeCorrectionInfo dest) {
		mFixedTypePageViewImp.setZoomTypeWichCorrection(zoomType, dest);
	}

	public boolean correctZoomType(ZoomTypeCorrectionInfo dest) {
		return mFixedTypePageViewImp.correctZoomType(dest);
	}

	@Override
	public float getOffsetX() {
		return mFixedTypePageViewImp.getOffsetX();
	}

	@Override
	public void setOffsetX(float offsetX) {
		mFixedTypePageViewImp.setOffsetX(offsetX);
	}

	@Override
	public float getOffsetY() {
		return mFixedTypePageViewImp.getOffsetY();
	}

	@Override
	public void setOffsetY(float offsetY) {
		mFixedTypePageViewImp.setOffsetY(offsetY);
	}

	@Override
	public void cloneContent(PageView pageView){
		ReaderLog.e("CEBXFixedView", "not implemented");
	}

	@Override
	public boolean isBeginReached(){
		return mFixedTypePageViewImp.isBeginReached();
	}

	@Override
	public boolean isEndReached(){
		return mFixedTypePageViewImp.isEndReached();
	}

	@Override
	public void prevPage(boolean mRstoreKernelPosition) {
		// The delegate only updates its state here; the invalidate that follows is what schedules
		// a repaint of the new page.
		mFixedTypePageViewImp.prevPage(mRstoreKernelPosition);
		invalidate();
	}

	@Override
	public void nextPage(boolean mRstoreKernelPosition) {
		mFixedTypePageViewImp.nextPage(mRstoreKernelPosition);
		invalidate();
	}

	@Override
	public boolean flipScreen(int vkcode,
			boolean moveToPrevPageIfSideReached) {
		// Unlike the page-turn methods this does not invalidate, so the caller must trigger the
		// repaint.
		return mFixedTypePageViewImp.flipScreen(vkcode, moveToPrevPageIfSideReached);
	}

	@Override
	public boolean isSideReached(int vkcode) {
		return mFixedTypePageViewImp.isSideReached(vkcode);
	}

	@Override
	public void gotoPage(long pageNum) {
		mFixedTypePageViewImp.gotoPage(pageNum);
		invalidate();
	}

	@Override
	public void onPageZoomOut() {
		mFixedTypePageViewImp.onPageZoomOut();
		invalidate();
	}

	@Override
	public void onPageZoomIn() {
		mFixedTypePageViewImp.onPageZoomIn();
		invalidate();
	}

	@Override
	public void OnFontChanged() {
		mFixedTypePageViewImp.OnFontChanged();
	}

	@Override
	public boolean drawCurPage(boolean bHistory, boolean bInvalidate,
			boolean bPompt) {
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	@Override
	public ReadingViewHandler.MovableState checkMovable(int orientation, int pixel){
		return mFixedTypePageViewImp.checkMovable(orientation, pixel);
	}

	@Override
	public boolean movePage(int orientation, int pixel) {
		// The result is captured before invalidating so that a repaint is requested even when the
		// move fails.
		boolean ret = mFixedTypePageViewImp.movePage(orientation, pixel);
		invalidate();
		return ret;
	}

	@Override
	public void setContentBox(boolean contentBox){
		mFixedTypePageViewImp.setContentBox(contentBox);
	}

	public boolean getContentBox(){
		return mFixedTypePageViewImp.getContentBox();
	}

	public Rect logicToClient(CommonRect rc){
		return mFixedTypePageViewImp.logicToClient(rc);
	}

	public CommonRect clientToLogic(Rect rc){
		return mFixedTypePageViewImp.clientToLogic(rc);
	}

	public Point logicToClient(FloatPoint point){
		return mFixedTypePageViewImp.logicToClient(point);
	}

	public Point logicToClientNoMargin(FloatPoint point){
		return mFixedTypePageViewImp.logicToClient(point);
	}

	public int logicToClient(float len){
		return mFixedTypePageViewImp.logicToClient(len);
	}

	public FloatPoint clientToLogic(Point point){
		return mFixedTypePageViewImp.clientToLogic(point);
	}

	public int pageToLogic(int num){
		return mFixedTypePageViewImp.pageToLogic(num);
	}
	
	public CommonRect pageToLogic(Rect rect){
		return mFixedTypePageViewImp.pageToLogic(rect);
	}
	
	@Override
	public void zeroOffsets(){
		mFixedTypePageViewImp.zeroOffsets();
	}

	public boolean updateOffsetWhenCenteredAs(Point point, boolean check){
		return mFixedTypePageViewImp.updateOffsetWhenCenteredAs(point, check);
	}
	
	public Point logicToPage(FloatPoint point){
		return mFixedTypePageViewImp.logicToPage(point);
	}
	
	
	@Override
	public boolean updateScales(){
		return mFixedTypePageViewImp.updateScales();
	}
	
	public float getFitWidthScale(){
		return mFixedTypePageViewImp.getFitWidthScale();
	}
	
	@Override
	public boolean getGotoPageState()
	{
		return mFixedTypePageViewImp.getGotoPageState();
	}

	@Override
	public int getCurPageNo()
	{
		return (int) mFixedTypePageViewImp.getCurPage();
	}

	@Override
	public float getCurScale()
	{
		return mFixedTypePageViewImp.getCurScale();
	}

	@Override
	public CEBXDocWrapper getDocWrapper()
	{
		return mDocWrapper;
	}
	
	@Override
	public boolean getRightBottomPoint(FloatPoint point)   
	   {
		    CommonRect rtPage=new CommonRect();
	    	if(!mFixedTypePageViewImp.getPageBox(getCurPage(), 2, rtPage))  	    
	    	   return false;    		
	    		   
	         point.x=rtPage.right;
	         point.y=rtPage.bottom;   
	         
	         return true;
	   }
	
    @Override
	public boolean getLeftTopPoint(FloatPoint point)
	 {
		    CommonRect rtPage=new CommonRect();
	    	if(!mFixedTypePageViewImp.getPageBox(getCurPage(), 2, rtPage))  	    
	    	   return false;    			
	    		   
	         point.x = rtPage.left ;
	         point.y = rtPage.top;              
	         return true;
	  }

    @Override
	protected int getHorizontalBlankLength() {
		return 0;
	}
    
    @Override
	protected int getVerticalBlankLength() {
		return 0;
	}
    
    @Override
	public void setMargin(int left, int right, int top, int bottom) {
		super.setMargin(left, right, top, bottom);
	}
   
    @Override
	public void setLeftMargin(int left, boolean updatePageWidth) {
	}
    
    @Override
	public void setRightMargin(int right, boolean updatePageWidth) {
	}
    
    @Override
	public void setTopMargin(int top, boolean updatePageHeight) {
	}

    @Override
	public void setBottomMargin(int bottom, boolean updatePageHeight) {
	}

    @Override
	public int getLeftMargin() {
		return 0;
	}
    
    @Override
	public int getRightMargin() {
		return 0;
	}
    
    @Override
	public int getTopMargin() {
		return 0;
	}

    @Override
	public int getBottomMargin() {
		return 0;
	}
	
	@Override
	public boolean haveSameCoordsSystems()
	{
		return false;
	}
	
	@Override
	public boolean getOffsetFromClientToImage(Offset offsetOfClient)
	{
		return mFixedTypePageViewImp.getOffsetFromClientToImage(offsetOfClient);	
	}
}
