/*
 * Runs on a worker thread that drains a queue of page rendering tasks, which other threads append
 * through addTask, and sleeps on the queue's monitor while the queue is empty. Each pass takes the
 * head task, trims surplus tasks, renders it into the shared main or fuzzy bitmap under
 * RENDER_LOCK, records reflow results and text selection data in static maps keyed by page number,
 * and reports through RenderCallBack. Task type 0 ends the loop and releases the bitmaps, type 1
 * resets the queue when added, type 5 renders without reporting, type 6 targets the fuzzy bitmap
 * and type 8 is reported without rendering. setRenderBitmap and setRenderCallBack should be called
 * before tasks arrive, since run draws into and reports through them.
 */
package com.galvovex.apabikit.view.render;

import android.graphics.Bitmap;

import com.galvovex.apabikit.txt.selection.ContentSelector;
import com.galvovex.cebxkit.CxFlowRenderResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RenderPagesTask implements Runnable
{
    /**
     * Set when a type 0 task is added.
     */
    public boolean mIsStoping = false;
    private int minTaksNum = 3;  //任务队列中存的最小任务数 
    
    /**
     * Guarded by its own monitor; that monitor is also what the worker waits on while the queue is
     * empty.
     */
    private List<PageTaskInfo> mPageTasks = new ArrayList<PageTaskInfo>();      //任务队列
    private RenderCallBack mCallBack =  null;             //调用公用类回调
    /**
     * Passed into each render as the previous result, then replaced by the task's own result in
     * reflow mode.
     */
    private CxFlowRenderResult mRenderResult = null;   //可变内核渲染结果实例
    
    /**
     * Together with the flags below, remembers the document boundaries seen on the most recently
     * rendered page; taskIsInvalid reads them to skip pages beyond either end.
     */
    private long mBeginPageNum = 0;      //文档开始的页码（重排时记录）
    private long mEndPageNum = 0;   //文档结束的页码   (重排时记录)
    private boolean mIsDocBegin = false; //判断是否是文档开始
    private boolean mIsDocEnd = false;   //判断是否是文档结束
    private boolean mIsReflowType ; 
    
    private Bitmap mRenderBitmap= null;    //绘制的bitmap
    /**
     * How many renders have been drawn into mRenderBitmap, counted under RENDER_LOCK. A posted
     * result is still in the bitmap only while the count is the one it was posted with.
     */
    private volatile int mRenderCount = 0;
    private Bitmap mFuzzyBitmap = null;
    
    public static final Object RENDER_LOCK = new Object();
    
    /**
     * Static, so the maps are shared by every instance; a type 0 or type 1 task clears all three.
     */
    public static Map<Long,CxFlowRenderResult> mRenderResultMap = new HashMap<Long,CxFlowRenderResult>();
    public static Map<Long,ContentSelector>  mContentSelectorMap = new HashMap<Long, ContentSelector>();
    public static Map<Long,String> bookMarkMap = new HashMap<Long,String>();
    
    /**
     * Reflow mode keeps at least 8 queued tasks before trimming instead of 3.
     */
    public  void init( boolean isReflowType ){
        this.mIsReflowType = isReflowType ;
        
        if(this.mIsReflowType){
            this.minTaksNum = 8 ;
        }
    }
    /*切换FixedPage和Text类型*/
    public void setIsReflowType(boolean isReflowType){
        this.mIsReflowType = isReflowType ;
    }
    
    public void run()
    {
        while (true)
        {
            if ( mPageTasks.size() > 0 )
            {
                //任务队列中存在停止任务时，停止当前任务队列
                if ( stopTasks() )
                {
                    mCallBack.stopTasks() ;
                    recycle();
                    break ;
                }
                PageTaskInfo pageTask = getTask() ;
                
                // Type 8 skips trimming and rendering: after the page-rect call it leaves the
                // queue and is reported at once.
                if ( pageTask.getTaskType() == 8 )
                {
                    pageTask.getMaxPageReact() ;
                    removeHeadTask(pageTask);
                    mCallBack.rendered(pageTask);
                    continue ;
                }
                
                // 是否要回收掉多余任务
                boolean isReady = checkTask() ;
                if( !isReady ){
                   continue ;
                }
                
                // Removal happens only now, after trimming, so the task stays visible to addTask
                // and needCallBack until it is actually processed.
                removeHeadTask( pageTask ) ;
                
                //任务是否失效
                if( taskIsInvalid( pageTask )  || !mIsReflowType ){
                    if ( pageTask.getTaskType() != 0 ){
                        if ( pageTask.getTaskType() == 1 ){
                            // A type 1 task only marks a reset; it carries nothing to render.
                            continue ;
                        }else{
                            // Holding RENDER_LOCK keeps readers of the bitmaps from seeing a
                            // half-drawn frame.
                            synchronized (RENDER_LOCK) {
                                if(pageTask.getTaskType() == 6){
                                    pageTask.render(mFuzzyBitmap,mRenderResult);
                                }else{
                                    // Bumped before drawing, so a reader that saw the old count
                                    // knows its earlier result has been overwritten.
                                    mRenderCount++;
                                    pageTask.render(mRenderBitmap,mRenderResult);
                                }
                            }
                            // Type 5 renders into the bitmap but leaves saved results, boundary
                            // flags and callbacks unchanged.
                            if ( pageTask.getTaskType() != 5  ){
                                if(mIsReflowType){
                                    synchronized ( mPageTasks ) {
                                        mRenderResult = pageTask.getRenderResult();   //保存渲染结果
                                        mRenderResultMap.put(pageTask.getPageNum(), mRenderResult) ;
                                        saveTxtContenSelect(pageTask);
                                    }
                                }
                                 
                                // A page that is not itself the boundary clears the flag, so a
                                // boundary is remembered only while the last rendered page is on
                                // it.
                                if ( pageTask.isDocBegin() && mIsReflowType ){//如果是文档开始
                                    this.mIsDocBegin = true ;
                                    this.mBeginPageNum = pageTask.getPageNum() ;
                                }else{
                                    this.mIsDocBegin = false ;
                                }
                                if ( pageTask.isDocEnd() && mIsReflowType ){//如果是文档结束
                                    this.mIsDocEnd = true ;
                                    this.mEndPageNum = pageTask.getPageNum();
                                }else{
                                    this.mIsDocEnd = false ;
                                }
                                 
                                //判断任务队列是否还存在fixed带渲染主任务
                                if ( needCallBack() )
                                {
                                    mCallBack.rendered( pageTask );
                                }
                                try
                                {
                                    // Pauses 100 ms after each reported render before taking the
                                    // next task.
                                    Thread.sleep( 100 );
                                }
                                catch ( InterruptedException e )
                                {
                                    e.printStackTrace();
                                }
                            }
                         }
                     }else
                     {
                    	 break ;
                     }
                }
                else
                {
                    continue;
                }
            } //end: if ( mPageTasks.size() > 0 )
            
            else
            {
                // The size is checked again under the lock, so a task added between the outer
                // check and wait is not missed.
                synchronized ( mPageTasks )
                {
                    try
                    {
                        if ( mPageTasks.size() == 0 )
                        {
                            // addTask calls notify while holding this monitor, so the worker wakes
                            // only after the new task is in the list.
                            mPageTasks.wait();
                        }
                    }
                    catch ( InterruptedException e )
                    {
                        e.printStackTrace();
                    }
                }
            }
        }//end:while（true）
    }
    
    /**
     * 保存当前文档TXT章节的加载的循环节点
     * @param pageTask
     */
    private void saveTxtContenSelect(PageTaskInfo pageTask){
        // Only text tasks carry a bookmark and content selector; after storing them, entries far
        // from this page are pruned.
        if(pageTask.isTxtTask()){
            bookMarkMap.put( pageTask.getPageNum(), pageTask.getBookMarkContent() );
            mContentSelectorMap.put(pageTask.getPageNum(), pageTask.getContentSelector());
            deleteOutRangeContentSelect(pageTask.getPageNum());
        }
    }
    /**
     * 回收存储区域外的relection对象
     * @param renderNum
     */
    private void deleteOutRangeContentSelect(long renderNum){
        synchronized (mContentSelectorMap)
        {
            Iterator<Map.Entry<Long, ContentSelector>> iterator = mContentSelectorMap
                .entrySet().iterator();
            while ( iterator.hasNext() )
            {
                Map.Entry<Long, ContentSelector> entry = iterator.next();
                long pageNo = entry.getKey();

                if ( pageNo <= renderNum + 2 && pageNo >= renderNum - 2 )
                {
                    continue;
                }
                else
                {
                    iterator.remove();
                    bookMarkMap.remove(pageNo);
                }
            }
        }
    }
    
    /**
     * 添加任务到任务列表
     * @param taskInfo  任务
     */
    public void addTask(PageTaskInfo taskInfo)
    {
        synchronized ( mPageTasks )
        {
            mPageTasks.notify();
            if( taskInfo.getTaskType() == 0  || taskInfo.getTaskType() == 1){
                mPageTasks.clear();
                mRenderResultMap.clear() ;
                synchronized (mContentSelectorMap) {
                    mContentSelectorMap.clear() ;
                    bookMarkMap.clear() ;
                }
                if( taskInfo.getTaskType() == 0 ){
                    mIsStoping = true ;
                }
            }
            mPageTasks.add( taskInfo );
        }
    }
    /**
     * 删除任务列表中的任务
     */
    public void removeTask()
    {
        synchronized ( mPageTasks )
        {
            mPageTasks.remove( 0 );
        }
    }
    /**
     * Removes the head only if it is still the task being processed; addTask may have cleared and
     * refilled the queue meanwhile, and removing index 0 blindly would drop the new task.
     */
    private void removeHeadTask( PageTaskInfo pageTask )
    {
        synchronized ( mPageTasks )
        {
            if ( !mPageTasks.isEmpty() && mPageTasks.get( 0 ) == pageTask )
            {
                mPageTasks.remove( 0 );
            }
        }
    }
    /**
     * 获取任务列表中的任务
     * @return 任务
     */
    public PageTaskInfo getTask(){
        // run calls this only after seeing a non-empty queue; on an empty list get(0) throws.
        synchronized ( mPageTasks )
        {
            return mPageTasks.get( 0 );
        }
    }
    /**
     * 设置绘制的bitmap
     * @param bitmap
     */
    public void setRenderBitmap(Bitmap bitmap)
    {
        // The main target for all rendering except type 6; it is recycled when a type 0 task stops
        // the worker.
        this.mRenderBitmap = bitmap;
    }
    /**
     * 获取绘制的bitmap
     */
    public Bitmap getRenderBitmap(){
        return mRenderBitmap ;
    }
    /**
     * Read together with the bitmap to tell whether a result drawn earlier is still what the
     * bitmap holds.
     */
    public int getRenderCount(){
        return mRenderCount ;
    }
    /**
     * 获取渲染的类型
     */
    public boolean isReflowType(){
        return mIsReflowType ;
    }
    
    /**
     * Despite its name, true means the task should be rendered. For example, with the end flag set
     * at page 20 in reflow mode, page 21 returns false and page 15 returns true.
     */
    public boolean taskIsInvalid( PageTaskInfo pageTask ){
        if( ( this.mIsDocEnd && this.mIsReflowType ) && ( pageTask.getPageNum() > this.mEndPageNum ) ){
            return false;
        }else if( ( this.mIsDocBegin && this.mIsReflowType ) && ( pageTask.getPageNum() < this.mBeginPageNum ) ){
            return false;
        }else{
            return true;
        }
    }
    
    /**
     * 根据任务列表中存在的最小任务数，对多余的任务进行收回操作
     */
    public boolean checkTask(){
        // Removed tasks are discarded without rendering or callback.
        synchronized ( mPageTasks )
        {
            int i;
            boolean ret = true ;
            // This trims only when the queue exceeds minTaksNum. For example, 10 tasks in reflow
            // mode allows up to 2 head removals. It stops at the first valid task, marks it as
            // restored and returns true only if no task was removed before it.
            int num = mPageTasks.size() - minTaksNum;
            if ( num > 0)
            {
                for( i = 0;i < num;i++  )
                {
                    PageTaskInfo pageTask = mPageTasks.get( 0 ); 
                    if( pageTask.getTaskIsValid() ){   //如果当前任务有效，则跳出
                        pageTask.setIsRestoreTask( true ) ;
                        return ret ;
                    }
                    mPageTasks.remove( 0 );
                    ret = false ;
                }
            }
            return ret;
        }
    }
    
    
    
    
    public void repairTaskType(){
        if( this.isReflowType() ){
            synchronized (mPageTasks){
                int taskNum = mPageTasks.size();
                int getPageTaskNum = 0 ;
                for ( int i = taskNum-1 ;i >= 0 ;i-- )
                {
                    PageTaskInfo pageTask = mPageTasks.get( i );
                    if( pageTask.getTaskType() != 5 ){
                        getPageTaskNum++;
                    }
                }
            }
        }
    }

    
    /**
     * 判断任务队列是否还存在fixed带渲染主任务,存在，就不要回调
     * @return true-没有主任务,false-存在跳页任务
     */
    private boolean needCallBack()
    {
        // Scans the whole queue, including the task being processed, for a pending type 0 or type
        // 1 task.
        synchronized ( mPageTasks )
        {
            boolean ret = true;
            for ( PageTaskInfo task : mPageTasks )
            {
            	if( task!= null ){
            		 if ( task.getTaskType() == 1 || task.getTaskType() == 0 )
                     {
                         ret = false;
                         break;
                     }
            	}
            }
            return ret;
        }
    }
    
    /**
     * 判断是否停止任务队列
     * @return true-停止当前任务队列，false-继续执行
     */
    private boolean stopTasks(){
    	// Any type 0 task anywhere in the queue ends the worker, not only one at the head.
    	synchronized (mPageTasks)
    	{
    		for( PageTaskInfo task: mPageTasks )
    		{
    			if( task != null ){
    				if( task.getTaskType() == 0 )
    				{
    					return true ;
    				}
    			}
    		}
    		return false ;
    	}
    }
    
    /**
     * Called once on stop, after the stop callback; the bitmaps are unusable afterwards and the
     * callback is dropped.
     */
    private void recycle(){
        this.mCallBack = null;
        this.mRenderBitmap.recycle() ; 
        this.mRenderBitmap = null;
        if(this.mFuzzyBitmap != null){
            this.mFuzzyBitmap.recycle() ; 
            this.mFuzzyBitmap = null;
        }
        mPageTasks.clear() ;     
        System.gc() ;
    }

    /**
     * 绘制完成的回调
     */
    public static interface RenderCallBack
    {
        /**
         * 渲染工作完成
         */
        public void rendered(PageTaskInfo pageTask);
        /**
         * Invoked on the worker thread just before it releases its bitmaps and exits; rendered is
         * also called on the worker thread.
         */
        public void stopTasks();
    }
    /**
     * 设置渲染完成回调
     * @param callBack 回调
     */
    public void setRenderCallBack(RenderCallBack callBack)
    {
        mCallBack = callBack;
    }
    
    /**
     * Target only for type 6 tasks; it is recycled on stop if set.
     */
    public void setmFuzzyBitmap(Bitmap mFuzzyBitmap) {
        this.mFuzzyBitmap = mFuzzyBitmap;
    }
    
    public Bitmap getmFuzzyBitmap() {
        return mFuzzyBitmap;
    }
}
