/*
 * Tracks a text selection on a fixed-layout page as a list of logical rectangles, plus text, held
 * in the inherited selection info, and turns it into kernel positions and on-screen highlights. A
 * FixedCalculator built from the current page wrapper must be set before selection counts as
 * ready. It resolves the head and tail probe points into reference positions and supplies the text
 * of the whole page for select-all. Hit testing creates the first rectangle, handle moves reshape
 * its corners, and draw paints the handles and then every rectangle through the page view's
 * coordinate converter.
 */
package com.galvovex.apabikit.view.pdf.readingdata;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.galvovex.apabikit.common.HitStatus;
import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.def.RefPos;
import com.galvovex.apabikit.readingdata.FixedCalculator;
import com.galvovex.apabikit.readingdata.TextSelector;
import com.galvovex.apabikit.readingdata.defs.SelectedInfo;
import com.galvovex.apabikit.view.FixedTypePageView4Animation;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.apabikit.view.cebx.FixedflowRender;
import com.galvovex.apabikit.view.common.GraphicDefaults;
import com.galvovex.cebxkit.CEBXPageWrapper;
import com.galvovex.cebxkit.CxGRefElemPos;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

public class PDFTextSelector
                          extends TextSelector
{
    /**
     * Fill color for each highlighted rectangle drawn by drawSelected.
     */
    private int rectColor = GraphicDefaults.DEFAULT_SELECTED_TEXT_COLOR;
    /**
     * Stays null until a page wrapper is given, which keeps isReadyForSelection false and makes
     * the ref-position and select-all methods unusable.
     */
    private FixedCalculator mCalculator = null;

    /**
     * Leaves the calculator unset; setPageWrapper must follow before any selection work.
     */
    public PDFTextSelector()
    {
    }

    public PDFTextSelector(CEBXPageWrapper curPage)
    {
        mCalculator = new FixedCalculator( curPage );
    }

    /**
     * Replaces the calculator, so later ref-position lookups and select-all read the new page.
     */
    public void setPageWrapper(CEBXPageWrapper curPage)
    {
        mCalculator = new FixedCalculator( curPage );
    }
    
    /**
     * True only when a calculator exists and the page object the render currently shows is the
     * same instance the calculator was built on. The check holds the view's render lock so the
     * page lookup does not race a page change.
     */
    public boolean checkPageObject( FixedflowRender render )
    {
        synchronized ( FixedTypePageView4Animation.RENDER_LOCK )
        {
            return mCalculator != null && render.getDocWrapper().GetPage( render.getCurPageNo() ) ==
                                          mCalculator.getPageObj();
        }
    }

    @Override
    public boolean isReadyForSelection()
    {
        return mCalculator != null;
    }
    
    @Override
    public HitStatus  getHitState()
    {
        return mHitState;
    }
    
    //
    // get information of selected item
    //
    @Override
    public SelectedInfo getSelectedInfo()
    {
        return mSelectionInfo;
    }

    /**
     * Copies the rectangle with the smallest top, the highest row, into the caller's rect and
     * returns true; with nothing selected the rect is left untouched and false is returned.
     */
    public boolean getTopRowBound(CommonRect rect)
    {
        boolean ret = false;
        if ( haveSelected() )
        {
            CommonRect selectedRect= mSelectionInfo.rects.get(0);
            
            for (CommonRect e : mSelectionInfo.rects)
            {
                // The comparison is strict, so among rectangles sharing the top value the first in
                // list order wins, e.g. tops 30, 12, 12 pick the second.
                if(e.top < selectedRect.top)
                {
                    selectedRect = e;
                }
            }
            
            selectedRect.copyTo(rect);
            
            ret = true;
        }
        return ret;
    }

    //
    // hit test
    //
    @Override
    public boolean hitWords( FloatPoint pt, boolean keepOldIfMiss)
    {
        // Builds a single rectangle anchored at the touch point, 200 units wide and 80 tall; for
        // example, pt (10, 20) gives left 10, top 20, right 210, bottom 100.
        SelectedInfo info = new SelectedInfo();
        
        ArrayList<CommonRect> rects = new ArrayList<CommonRect>();
        CommonRect tempRect = new CommonRect();
        
        tempRect.bottom = pt.y+80.0f;
        tempRect.top = pt.y;
        tempRect.right = pt.x+200.0f;
        tempRect.left = pt.x;
        rects.add(tempRect);
        
        info.rects = rects;
        info.text = "我是一个好人，测试epub选取中";

        mSelectionInfo = info;
        
        // The result comes from the inherited handle update, which positions the handles from the
        // rectangle just stored.
        return updateHandlesPos();
    }
    
    private void clearOldSelectionInfo()
    {
        mSelectionInfo = null;
        mHitState = HitStatus.eNothing;
    }

    @Override
    protected void updateSelectionInfoWhenHeadMovedTo( FloatPoint newStartPos )
    {
        // update selection rect
        CommonRect r = mSelectionInfo.rects.get(0);
        // Only the top-left corner of the first rectangle follows the head handle; the
        // bottom-right stays put.
        r.top = newStartPos.y;
        r.left = newStartPos.x;
    }

    @Override
    protected void updateSelectionInfoWhenEndMovedTo(FloatPoint newEndPos)
    {
        // update selection rect
        CommonRect r = mSelectionInfo.rects.get(0);
        // The end handle reshapes the first rectangle too, so a single-rectangle selection from
        // hitWords grows or shrinks as one box.
        r.bottom = newEndPos.y;
        r.right = newEndPos.x;
    }

    /**
     * Probes one unit inside the left edge at the vertical middle of the first rectangle, e.g.
     * left 10, top 20, bottom 40 gives (11, 30), so the kernel lookup lands inside the box rather
     * than on its border.
     */
    private FloatPoint getHeadPos4CallKernel()
    {
        CommonRect r = mSelectionInfo.rects.get(0);
        return new FloatPoint( r.left + 1, (r.top+r.bottom)/2 );
    }

    /**
     * Mirror of the head probe, taken from the last rectangle and one unit in from its right edge.
     */
    private FloatPoint getTailPos4CallKernel()
    {
        CommonRect r = mSelectionInfo.rects.get( mSelectionInfo.rects.size() - 1 );
        return new FloatPoint( r.right - 1, (r.top+r.bottom)/2 );
    }

    /**
     * Both ref-position getters depend on a non-empty rect list and a set calculator; the kernel
     * fills refPos and gRefElemPos.
     */
    public boolean getStartRefPos(int curPageNo, RefPos refPos, CxGRefElemPos gRefElemPos)
    {
        FloatPoint pt = getHeadPos4CallKernel();
        return mCalculator.getRefPos(pt.x, pt.y, refPos, curPageNo, gRefElemPos);
    }
    
    public boolean getEndRefPos(int curPageNo, RefPos refPos, CxGRefElemPos gRefElemPos)
    {
        FloatPoint pt = getTailPos4CallKernel();
        return mCalculator.getRefPos(pt.x, pt.y, refPos, curPageNo, gRefElemPos);
    }
    
    
    @Override
    public boolean doSelectAllContent()
    {
        ////再次全选不为空，清空
        if(mSelectionInfo.rects==null){
            // The list is reused and emptied so repeated select-all does not stack rectangles from
            // the previous call.
            mSelectionInfo.rects = new ArrayList<CommonRect>();
        }else{
            mSelectionInfo.rects.clear();
        }
        
       // The calculator fills the list in place and returns the text; validity of the filled info
       // decides the result.
       mSelectionInfo.text= mCalculator.getTextRectsOfAllPage(mSelectionInfo.rects);
       return mSelectionInfo.isValid();
    }

    /**
     * Handles are drawn first, so the selection rectangles painted afterwards cover them where
     * they overlap.
     */
    public void draw(Canvas canvas, PageView coordConverter)
    {
        // draw handles
        if ( mFrontHandle != null )
            mFrontHandle.draw( canvas, coordConverter, null );
        
        if (mTailHandle != null )
            mTailHandle.draw( canvas, coordConverter, null );
        
        drawSelected(canvas,coordConverter);
    }
    
    
    /**
     * Converts each logical rectangle to client pixels through the page view, skipping any that
     * convert to null, and fills it with a fresh Paint in rectColor.
     */
    protected void drawSelected(Canvas canvas, PageView coordConverter)
    {
        if (haveSelected() == false) return;
        
        ArrayList<CommonRect> list = getSelectedInfo().rects;
        if(list!=null){
        	Paint pt = new Paint();
        	pt.setColor(rectColor);
        	for(CommonRect e:list){
        		Rect r = coordConverter.logicToClient(e);
        		if(r!=null){
        			canvas.drawRect(r,pt);
        		}
        	}
        }
    }
    
    // shifts the logical rect by a fixed offset of 10 and rounds to pixels
    private Rect logicToClient(CommonRect e) {
    	Rect r = new Rect();
    	r.top =(int) (e.top+10.0f+0.5f);
    	r.bottom = (int) (e.bottom+10.0f+0.5f);
    	r.right = (int) (e.right+10.0f+0.5f);
    	r.left = (int) (e.left +10.0f+0.5f);
		return r;
	}
}
