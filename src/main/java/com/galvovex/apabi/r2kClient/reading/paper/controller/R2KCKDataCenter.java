/*
 * Keeps the reading position of a paged viewer and turns each page move into render tasks on an
 * R2KCKRenderPageThread that start creates. Each task carries the link, id and page item picked
 * from the page list by position and by a left/right index. Rendered tasks come back through
 * RenderHander and are classed against curNum as current, previous or next. Tasks in one of those
 * three places go to the UiUpdater, and all others are destroyed. start must run before doNext,
 * doPre, refreshOnePage, gotoPage or getFileLoader, because those use renderPageThread. The
 * UiUpdater must be set before the first result arrives.
 */
package com.galvovex.apabi.r2kClient.reading.paper.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.galvovex.apabi.r2kClient.model.paper.R2KCKPage;
import com.galvovex.apabi.r2kClient.reading.paper.view.fixed.R2KCKFixedViewerTaskInfo;

import java.util.List;

/**
 * Shared through getInstance, so every caller sees the same position, page list and render thread
 * until onDestory drops the instance.
 */
public class R2KCKDataCenter {
	/** 单例.*/
	private static R2KCKDataCenter instance = null;

	/** 渲染当前页的工作线程.*/
	private R2KCKRenderPageThread renderPageThread = null;

	/** 当前显示的页号(对于双页显示,首页为0).*/
	private int curNum = 0;

	/** 总页数.*/
	private int totalPageNum = 0;

	/** 总数据个数.*/
	private int totalNum = 0;

	/** 缓存数据个数.*/
	private int cachDataNum = 3;

	/** 是否为双页显示.*/
	private boolean doublePage = false;

	/** 渲染页的Hander.*/
	private Handler renderHandler = new RenderHander();

	/** 页面数据 .*/
	private List<R2KCKPage> pages = null;

	/** 阅读种类.*/
	private int style;

	private String dirPath;

	private int from;

	/**
	 * 渲染后通知中心
	 */
	private UiUpdater uiUpdater = null;

	/**
	 * 得到单例.
	 */
	public static R2KCKDataCenter getInstance() {
		// The instance is created lazily on the first call. After onDestory sets it to null, the
		// next call builds a fresh center that has not been started.
		if (instance == null) {
			instance = new R2KCKDataCenter();
		}
		return instance;
	}

	/**
	 * 创建渲染器并启动.
	 * @param context 上下文
	 * @param pos 上次阅读的位置
	 * @param pageDatas 页面数据
	 * @param width 每页的宽度
	 * @param heigth 每页的高度
	 * @param style 阅读种类
	 * @param doublePage 是否为双页显示
	 */
	public void start(Context context, int pos, List<R2KCKPage> pageDatas, int width, int heigth, int style, boolean doublePage) {
		this.doublePage = doublePage;
		pages = pageDatas;
		curNum = pos;
		this.style = style;

		// totalPageNum counts list items, while totalNum counts display positions. In double-page
		// mode each position holds two items, rounded up: 7 items give 3 + 1 = 4 spreads, and 6
		// items give 3.
		totalPageNum = pageDatas.size();
		if (doublePage) {
			// 计算总张数
			if (totalPageNum % 2 == 0) {
				totalNum = totalPageNum / 2;
			} else {
				totalNum = (totalPageNum / 2) + 1;
			}
		} else {
			// 计算总张数
			totalNum = totalPageNum;
		}

		// 新建渲染器
		renderPageThread = new R2KCKRenderPageThread(context, renderHandler, width, heigth, style,
				pageDatas.get(pos).id, doublePage);
		// The first tasks are queued before the thread starts, so run finds them waiting instead
		// of blocking on an empty list.
		Thread renderThread = new Thread(renderPageThread);

		// 添加第一个对象
		initTaskInfo();

		// 启动线程
		renderThread.start();
	}

	/**
	 * 更新的页面数据Item的数据
	 * @param pageDatas 页面数据
	 */
	public void updatePageDatas(List<R2KCKPage> pageDatas) {
		// Only the list and totals change here. curNum and any tasks already queued keep the
		// positions and items they captured.
		pages = pageDatas;

		totalPageNum = pageDatas.size();
		if (doublePage) {
			// 计算总张数
			if (totalPageNum % 2 == 0) {
				totalNum = totalPageNum / 2;
			} else {
				totalNum = (totalPageNum / 2) + 1;
			}
		} else {
			// 计算总张数
			totalNum = totalPageNum;
		}
	}

	/**
	 * 向下翻页.
	 */
	public void doNext() {
		// 计数
		curNum++;

		// 加入任务
		if (!isLastPage()) {

			// After the counter moves, the new next position is prefetched. For example, in
			// double-page mode with curNum now 2, the left item 6 of spread 3 is queued.
			R2KCKTaskInfo task = new R2KCKFixedViewerTaskInfo(getFileDownladUrl(curNum + 1, 0),
					R2KCKFixedViewerTaskInfo.RENDER, curNum + 1, 0, getFileDownladId(curNum + 1, 0),
					getItemInfo(curNum + 1, 0));
			renderPageThread.addTask(task);

			if (doublePage) {
				// This queues the right item only if it exists. With 7 items, spread 3 would need
				// item 7, and since 7 < 7 is false it is skipped.
				if (((curNum + 1) * 2 + 1) < totalPageNum) {
					R2KCKTaskInfo nextRightTask = new R2KCKFixedViewerTaskInfo(getFileDownladUrl(curNum + 1, 1),
							R2KCKFixedViewerTaskInfo.RENDER, curNum + 1, 1, getFileDownladId(curNum + 1, 1),
							getItemInfo(curNum + 1, 1));
					renderPageThread.addTask(nextRightTask);
				}
			}
		}
	}

	/**
	 * 向上翻页.
	 */
	public void doPre() {
		// The new previous position is prefetched. In double-page mode its right item is queued
		// ahead of the left, and the render queue runs first in, first out.
		curNum--;

		// 加入任务
		if (!isFirstPage()) {

			if (doublePage) {
				R2KCKTaskInfo prevRightTask = new R2KCKFixedViewerTaskInfo(getFileDownladUrl(curNum - 1, 1),
						R2KCKFixedViewerTaskInfo.RENDER, curNum - 1, 1, getFileDownladId(curNum - 1, 1),
						getItemInfo(curNum - 1, 1));
				renderPageThread.addTask(prevRightTask);
			}

			R2KCKTaskInfo task = new R2KCKFixedViewerTaskInfo(getFileDownladUrl(curNum - 1, 0),
					R2KCKFixedViewerTaskInfo.RENDER, curNum - 1, 0, getFileDownladId(curNum - 1, 0),
					getItemInfo(curNum - 1, 0));
			renderPageThread.addTask(task);
		}
	}

	/**
	 * 渲染指定页.
	 * @param pageNum 指定的页号(从0开始)
	 * @param index 页数内偏移倍率，0为左页，1为右页.
	 */
	public void refreshOnePage(int pageNum, int index) {
		// addTask puts REFRESH tasks at the head of the queue, so a refreshed page is rendered
		// ahead of pending prefetches.
		R2KCKTaskInfo task = new R2KCKFixedViewerTaskInfo(getFileDownladUrl(pageNum, index),
				R2KCKFixedViewerTaskInfo.REFRESH, pageNum, index, getFileDownladId(pageNum, index),
				getItemInfo(pageNum, index));
		renderPageThread.addTask(task);
	}

	/** 关闭并结束线程. */
	public void stop() {
		if (renderPageThread != null) {
			// addTask handles STOP by clearing pending tasks, setting the stop flag and stopping
			// the current download. The render loop then closes the loader and exits.
			R2KCKTaskInfo task = new R2KCKFixedViewerTaskInfo("", R2KCKFixedViewerTaskInfo.STOP, 0, 1, "", null);
			renderPageThread.addTask(task);
		}
	}

	/**
	 * This queues the left item of the current, next and previous positions, in that order.
	 * Neighbours that fall outside the first or last position are left out.
	 */
	private void initTaskInfo() {
		R2KCKTaskInfo task = new R2KCKFixedViewerTaskInfo(getFileDownladUrl(curNum, 0),
				R2KCKFixedViewerTaskInfo.RENDER, curNum, 0, getFileDownladId(curNum, 0), getItemInfo(curNum, 0));
		renderPageThread.addTask(task);

		// 加入任务
		if (!isLastPage()) {

			R2KCKTaskInfo nextTask = new R2KCKFixedViewerTaskInfo(getFileDownladUrl(curNum + 1, 0),
					R2KCKFixedViewerTaskInfo.RENDER, curNum + 1, 0, getFileDownladId(curNum + 1, 0),
					getItemInfo(curNum + 1, 0));
			renderPageThread.addTask(nextTask);
		}

		if (!isFirstPage()) {
			R2KCKTaskInfo prevTask = new R2KCKFixedViewerTaskInfo(getFileDownladUrl(curNum - 1, 0),
					R2KCKFixedViewerTaskInfo.RENDER, curNum - 1, 0, getFileDownladId(curNum - 1, 0),
					getItemInfo(curNum - 1, 0));
			renderPageThread.addTask(prevTask);
		}
	}

	/**
	 * 直接跳转到*页，原有的队列作废
	 * @param pageNo 指定页数.
	 */
	public void gotoPage(int pageNo) {
		// CLEAR must go in before the new tasks. addTask discards queued render and download tasks
		// and stops the running download, and only after that do tasks for the new page get
		// queued.
		R2KCKTaskInfo task = new R2KCKFixedViewerTaskInfo("", R2KCKFixedViewerTaskInfo.CLEAR, 0, 1, "", null);
		renderPageThread.addTask(task);
		curNum = pageNo;
		initTaskInfo();
	}

	/**
	 * 设置当前页号(对于双页显示,首页为0).
	 * @param curNum the curNum to set
	 */
	public void setCurNum(int curNum) {
		this.curNum = curNum;
	}

	/**
	 * 得到当前页号(对于双页显示,首页为0).
	 * @return the curNum
	 */
	public int getCurNum() {
		return curNum;
	}

	/**
	 * 设置是否双页.
	 * @param doublePage the doublePage to set
	 */
	public void setDoublePage(boolean doublePage) {
		this.doublePage = doublePage;
	}

	/**
	 * 是否双页.
	 * @return the doublePage
	 */
	public boolean isDoublePage() {
		return doublePage;
	}

	/**
	 * 设置缓存的数据个数.
	 * @param cachDataNum the cachDataNum to set
	 */
	public void setCachDataNum(int cachDataNum) {
		this.cachDataNum = cachDataNum;
	}

	/**
	 * 得到缓存的数据个数.
	 * @return the cachDataNum
	 */
	public int getCachDataNum() {
		return cachDataNum;
	}

	/**
	 * 设置渲染后通知中心.
	 * @param uiUpdater the uiUpdater to set
	 */
	public void setUiUpdater(UiUpdater uiUpdater) {
		this.uiUpdater = uiUpdater;
	}

	/**
	 * 得到渲染后通知中心.
	 * @return the uiUpdater
	 */
	public UiUpdater getUiUpdater() {
		return uiUpdater;
	}

	/**
	 * 通过当前显示位置号来判断任务的类型.
	 * 
	 * @param task 页面渲染任务
	 * 
	 * @return 返回任务的类型.
	 */
	public int getPagePosType(R2KCKFixedViewerTaskInfo task) {
		// The result is judged against curNum when it arrives, not when it was queued. With curNum
		// 5, position 4 gives PRE, 6 gives NEXT and 7 gives NONE.
		if (curNum == task.getPosition())
			return R2KCKFixedViewerTaskInfo.CUR;

		if ((curNum - 1) == task.getPosition())
			return R2KCKFixedViewerTaskInfo.PRE;

		if ((curNum + 1) == task.getPosition())
			return R2KCKFixedViewerTaskInfo.NEXT;

		return R2KCKFixedViewerTaskInfo.NONE;

	}

	/**
	 * 判断是否为第一页.
	 * @return 如果当前显示位置等于0则返回真.
	 * @see R2KCKDataCenter#curNum
	 */
	private boolean isFirstPage() {
		if (curNum == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 当前是否为最后一页.
	 * @return 最后页返回真,否则返回假.
	 */
	private boolean isLastPage() {
		// totalNum counts spreads in double-page mode, so the last position there is the last
		// spread, not the last item.
		if (curNum == totalNum - 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 程序销毁事件.
	 */
	public void onDestory() {
		// The instance is dropped after queuing STOP, so a later getInstance cannot reuse the
		// stopped render thread.
		stop();
		instance = null;
	}

	/**
	 * 接收渲染完成的任务,并通知更新显示层.
	 */
	private class RenderHander extends Handler {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// The key matches the one the render thread's postMsg writes into the Bundle.
			R2KCKFixedViewerTaskInfo task = (R2KCKFixedViewerTaskInfo) msg.getData().getSerializable("pageTask");

			if (task != null) {
				// 如果不需要显示，跳过
				int type = R2KCKDataCenter.this.getPagePosType(task);

				// A page that is no longer current, previous or next is destroyed rather than
				// shown.
				if (type == R2KCKFixedViewerTaskInfo.NONE) {
					task.destory();
				} else {
					task.setTaskType(type);
					// 刷新显示层
					uiUpdater.refreshUi(task, doublePage, style);
				}
			}
		}
	}

	/** 渲染成功后，通知更新Ui.*/
	public interface UiUpdater {
		/**
		 * 刷新Ui内容.
		 * @param task 任务信息.
		 * @param doublePage 是否双页.
		 * @param style 阅读的种类
		 */
		void refreshUi(R2KCKFixedViewerTaskInfo task, boolean doublePage, int style);
	}

	/**
	 * 通过页码获取下载链接.
	 * 
	 * @param position 指定的位置.
	 * @param index 页数内偏移倍率，0为左页，1为右页.
	 * @return 返回下载的链接.
	 */
	private String getFileDownladUrl(int position, int index) {
		// In double-page mode the item index is 2 × position + index, so position 3 with index 1
		// gives item 7. In single-page mode the index is ignored. An index beyond the list gives
		// an empty string.
		int location = 2 * position + index;

		if (!doublePage)
			location = position;

		if (pages != null && pages.size() > location) {
			return pages.get(location).link;
		}
		return "";
	}

	/**
	 * 通过页码获取页面ID.
	 * 
	 * @param position 指定的位置.
	 * @param index 页数内偏移倍率，0为左页，1为右页.
	 * @return 返回页面ID.
	 */
	private String getFileDownladId(int position, int index) {
		int location = 2 * position + index;
		if (!doublePage)
			location = position;

		// This uses the same item mapping as getFileDownladUrl, giving an empty string when the
		// item is out of range.
		if (pages != null && pages.size() > location) {
			return pages.get(location).id;
		}
		return "";
	}

	/**
	 * 通过页码获取该位置对应的页面数据.
	 * 
	 * @param position 指定的位置.
	 * @param index 页数内偏移倍率，0为左页，1为右页.
	 * @return 返回页面数据,不存在时返回null.
	 */
	private R2KCKPage getItemInfo(int position, int index) {
		int location = 2 * position + index;
		if (!doublePage)
			location = position;
		// This uses the same item mapping, but an out-of-range item gives null, so tasks for
		// missing items carry no page data.
		if (pages != null && pages.size() > location) {
			return pages.get(location);
		}
		return null;
	}

	/**
	 * 得到页面详细信息加载的通道.
	 * 
	 * @return 返回通道.
	 */
	public R2KCKFileLoader getFileLoader() {
		// This throws if start has not yet created renderPageThread.
		return renderPageThread.getFileLoader();
	}

}
