/*
 * Holds one page-image load task: the data address, the memory cache key, the file path and scale
 * factors, a bitmap, and the page it belongs to. A caller can mark the task as abandoned through
 * stop(), which only sets a flag that isStopLoad() reads back, and can release any held bitmap
 * with destory().
 */
package com.galvovex.apabi.r2kClient.reading.paper.view.fixed;

import android.graphics.Bitmap;

import com.galvovex.apabi.r2kClient.model.paper.R2KCKPage;
import com.galvovex.apabi.r2kClient.reading.paper.controller.R2KCKTaskInfo;

import java.io.Serializable;

public class R2KCKFixedViewerTaskInfo implements R2KCKTaskInfo, Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * dataUrl是加载该页的数据地址，ImageKey为内存hash键
     */
    private String dataUrl;
    private String imageKey;
    /**
     * 任务的基础信息  id、position
     */
    private String id;
    private int position;

    /**
     * Only released here, in destory(); no method in this class assigns it.
     */
    private Bitmap bmpData;
    
    private float hscale;
    private float wscale;
    private String filePath;

    /**
     * 任务的类型
     */
    private int taskType;
    // index是第几个页数
    private int index;
    // 停止加载图片消息
    private boolean stopLoad;
    
    private R2KCKPage itemInfo;
    
    /**
     * imageKey, filePath and both scale factors are not set here; they stay null or 0 until their
     * setters run.
     */
    public R2KCKFixedViewerTaskInfo(String dataUrl, int taskType, int position, int index, String id, R2KCKPage itemInfo) {
        this.taskType = taskType;
        this.position = position;
        this.index = index;
        this.dataUrl = dataUrl;
        this.id = id;
        setItemInfo(itemInfo);
    }
   
    /**
     * @return the position
     */
    public int getPosition() {
        return position;
    }

    /**
     * @param position the position to set
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * @return the index
     */
    public int getIndex() {
        return index;
    }

    /**
     * @param index the index to set
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public void setImageKey(String imageKey) {
        this.imageKey = imageKey;
    }

    public String getImageKey() {
        return imageKey;
    }

    public int getTaskType() {
        return taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public void setWscale(float wscale) {
        this.wscale = wscale;
    }

    public float getWscale() {
        return wscale;
    }

    public void setHscale(float hscale) {
        this.hscale = hscale;
    }

    public float getHscale() {
        return hscale;
    }

    /**
     * Recycles the bitmap only when it is present and not already recycled, then drops the
     * reference and requests a collection, so a second call does nothing.
     */
    public void destory() {
        if (bmpData != null && !bmpData.isRecycled()) {
            bmpData.recycle();
            bmpData = null;
            System.gc();
        }
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getDataUrl() {
        return dataUrl;
    }

    public void setDataUrl(String dataUrl) {
        this.dataUrl = dataUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * One-way: no method here clears the flag, so a stopped task stays stopped.
     */
    public void stop() {
        stopLoad = true;
    }

    public boolean isStopLoad() {
        return stopLoad;
    }

	/**
	 * @param itemInfo the itemInfo to set
	 */
	public void setItemInfo(R2KCKPage itemInfo) {
		this.itemInfo = itemInfo;
	}

	/**
	 * @return the itemInfo
	 */
	public R2KCKPage getItemInfo() {
		return itemInfo;
	}

}
