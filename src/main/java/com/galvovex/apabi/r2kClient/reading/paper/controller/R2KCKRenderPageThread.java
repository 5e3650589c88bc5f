package com.galvovex.apabi.r2kClient.reading.paper.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galvovex.apabi.r2kClient.reading.paper.view.fixed.R2KCKFixedViewerTaskInfo;

import java.util.ArrayList;
import java.util.List;

/** 
 * <p>图片渲染线程.</p>
 * <p>不停判断是否有任务到来,并进行任务处理</p>
 */
public class R2KCKRenderPageThread implements Runnable {

	/** 渲染锁，用于监视. */
	public static final Object RENDER_LOCK = new Object();
	/** 数据任务列表. */
	private List<R2KCKTaskInfo> tasks = new ArrayList<R2KCKTaskInfo>();
	/** 下载任务列表. */
	private List<R2KCKTaskInfo> downloadTasks = new ArrayList<R2KCKTaskInfo>();
	/** 最小任务数量. */
	private int minTaksNum = 3;
	/** 上下文. */
	private Context context;
	/** 渲染器Handler，用于发送信息到UI. */
	private Handler handler = null;
	/** 当前任务*/
	private R2KCKFixedViewerTaskInfo task;
	/** 当前下载任务. */
	private R2KCKFixedViewerTaskInfo downloadTask;
	/** 渲染宽度. */
	private int width;
	/** 渲染高度. */
	private int height;
	/** 是否为双页显示.*/
	private boolean doublePage;
	/** 刊物ID.*/
	private String resId;
	/** 图片加载器.*/
	private R2KCKFileLoader fileLoader;
	/** 从哪进入阅读器.*/
	private int from;
	/** dat的文件路径.*/
	private String dirPath;

	/** 停止信号.*/
	private boolean stop;

	/** 
	 * 构造函数.<br />
	 * 初始化渲染的宽度,高度.<br />
	 *
	 * @param context 上下文
	 * @param renderHandler 渲染器Handler，用于发送信息到UI
	 * @param width 屏幕宽
	 * @param heigth 屏幕高
	 * @param type 加载器类型
	 * @param resId 刊物ID
	 * @param doublePage 是否双页显示
	 */
	public R2KCKRenderPageThread(Context context, Handler renderHandler, int width, int heigth, int type, String resId,
			boolean doublePage) {
		// Each page gets half the width in double-page mode, and twice as many tasks are kept
		// queued since one sheet needs two tasks.
		super();
		handler = renderHandler;
		this.doublePage = doublePage;
		if (doublePage) {
			this.width = width / 2;
			minTaksNum = 6;
		} else {
			this.width = width;
			minTaksNum = 3;
		}

		this.height = heigth;
		this.context = context;
		this.resId = resId;
		createFileLoader(type);

		new Thread(new DownloadThread()).start();
	}

	/** 
	 * 构造函数.<br />
	 * 初始化渲染的宽度,高度.<br />
	 *
	 * @param context 上下文
	 * @param renderHandler 渲染器Handler，用于发送信息到UI
	 * @param width 屏幕宽
	 * @param heigth 屏幕高
	 * @param type 加载器类型
	 * @param resId 刊物ID
	 * @param doublePage 是否双页显示
	 * @param from 从哪进入阅读器
	 * @param dirPath dat的文件路径
	 */
	public R2KCKRenderPageThread(Context context, Handler renderHandler, int width, int heigth, int type, String resId,
			boolean doublePage, int from, String dirPath) {
		super();
		handler = renderHandler;
		this.doublePage = doublePage;
		if (doublePage) {
			this.width = width / 2;
			minTaksNum = 6;
		} else {
			this.width = width;
			// Unlike the other constructor, this one keeps only 2 single-page tasks.
			minTaksNum = 2;
		}

		this.height = heigth;
		this.context = context;
		this.resId = resId;
		this.from = from;
		this.dirPath = dirPath;
		createFileLoader(type);

		new Thread(new DownloadThread()).start();
	}

	/**
	 * 通过类型创建下载器.
	 * @param type 类型.
	 */
	private void createFileLoader(int type) {
		// Any type other than DATA_TYPE_PAPER leaves fileLoader null.
		switch (type) {
		case R2KCKFileLoader.DATA_TYPE_PAPER:
			fileLoader = new R2KCKPaperLoader();
			break;
		default:
			break;
		}
	}

	@Override
	public void run() {
		// 一直循环显示，等待任务的添加
		try {

			while (true) {

				// 渲染执行
				if (tasks.size() > 0) {

					// 检查数组
					if (!checkTask()) {
						// checkTask dropped the oldest tasks; the loop checks the queue again
						// before taking one.
						continue;
					}

					// 取出第一个任务
					synchronized (tasks) {
						if (tasks.isEmpty()) {
							continue;
						}
						// Taken from the head, where REFRESH tasks were put.
						task = (R2KCKFixedViewerTaskInfo) tasks.get(0);
						tasks.remove(0);
					}

					if (task != null) {
						if (task.getTaskType() == R2KCKFixedViewerTaskInfo.STOP) {
							// 关闭加载器
							fileLoader.close();
							break;
						}

						if (!stop) {
							// 加载数据
							if (loadPageData(task)) {
								if (!stop) {
									// 发送消息
									postMsg(task);
								} else {
									break;
								}
							} else {
								// Pages not on disk go to the download thread, so rendering of
								// other pages is not held up by network access.
								addDownloadTask(task);
							}
						} else {
							break;
						}
					}

				} else {

					synchronized (tasks) {
						// 挂起状态
						try {
							if (tasks.size() == 0) {
								// addTask calls notify while holding the same lock, so a task
								// added between the size check and wait still wakes this thread.
								tasks.wait();
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					}
				}

			}
		} catch (Exception ex) {
			System.out.println("线程异常退出" + ex.toString());
		}
	}

	/**
	 * 发送消息.
	 * @param task 任务信息.
	 */
	private void postMsg(R2KCKFixedViewerTaskInfo task) {
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putSerializable("pageTask", task);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	/**
	 * 添加任务.
	 * @param task 任务信息.
	 */
	public void addTask(R2KCKTaskInfo task) {
		synchronized (tasks) {
			// Any task other than RENDER or REFRESH first empties the pending render queue.
			if (R2KCKFixedViewerTaskInfo.RENDER != task.getTaskType()
					&& R2KCKFixedViewerTaskInfo.REFRESH != task.getTaskType()) {
				tasks.clear();
			}

			// 清空
			if (task.getTaskType() == R2KCKFixedViewerTaskInfo.STOP) {
				stop = true;
				tasks.clear();
				synchronized (downloadTasks) {
					downloadTasks.notify();
				}

				if (downloadTask != null) {
					downloadTask.stop();
				}
			}

			if (R2KCKFixedViewerTaskInfo.CLEAR == task.getTaskType()) {
				// 停止下载线程
				if (downloadTask != null) {
					downloadTask.stop();
				}

				tasks.clear();
				synchronized (downloadTasks) {
					downloadTasks.clear();
				}
			} else {

				// 通知关闭挂起状态
				tasks.notify();

				// 添加
				if (R2KCKFixedViewerTaskInfo.REFRESH == task.getTaskType()) {
					tasks.add(0, task);
				} else {
					tasks.add(task);
				}

			}

		}
	}

	/**
	 * 设置最小渲染数据数.
	 * @param minTaksNum 设置的值.
	 */
	public void setMinTaksNum(int minTaksNum) {
		this.minTaksNum = minTaksNum;
	}

	/**
	 * 得到最小渲染数据数.
	 * @return 得到最小渲染数据数.
	 */
	public int getMinTaksNum() {
		return minTaksNum;
	}

	/**
	 * 渲染指定位置的页数.
	 * @param task 渲染的位置号.
	 * @return true:成功,false:失败
	 */
	private boolean loadPageData(R2KCKFixedViewerTaskInfo task) {
		// 挂起300毫秒，保证不需要的页不会被下载
		try {
			// The pause lets tasks from fast page turning pile up, so checkTask drops stale pages
			// before they are loaded.
			Thread.sleep(300);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		// 加载本地文件
		return fileLoader.loadFile(context, task, width, height, doublePage, from, dirPath);
	}

	/**
	 * 检查任务数，保证均衡.
	 * @return true 不用等待，返回.
	 */
	public boolean checkTask() {
		synchronized (tasks) {
			// 超出最小任务数的个数
			int outRangeNum = tasks.size() - minTaksNum;

			if (outRangeNum > 0) {
				// 删除超出范围的数据
				for (int i = 0; i < outRangeNum; ++i) {
					tasks.remove(0);
				}
				return false;
			}
		}
		return true;
	}

	/**
	 * 检查任务数，保证均衡.
	 * @return true 不用等待，返回.
	 */
	public boolean checkDownloadTask() {
		synchronized (downloadTasks) {
			// 超出最小任务数的个数
			int outRangeNum = downloadTasks.size() - minTaksNum;

			if (outRangeNum > 0) {
				// 删除超出范围的数据
				for (int i = 0; i < outRangeNum; ++i) {
					downloadTasks.remove(0);
				}
				return false;
			}
		}
		return true;
	}

	/**
	 * 下载指定位置的页数.
	 * @param task 渲染的位置号.
	 * @return true:成功,false:失败
	 */
	private boolean downloadPageData(R2KCKFixedViewerTaskInfo task) {
		// 下载文件
		return fileLoader.downLoadFile(context, task, width, height, doublePage, from, dirPath);

	}

	/**
	 * 添加下载任务.
	 * @param task 任务
	 */
	private void addDownloadTask(R2KCKFixedViewerTaskInfo task) {
		synchronized (downloadTasks) {
			// When the backlog is past the limit, the running download is stopped so newer pages
			// are reached sooner.
			if (downloadTasks.size() > minTaksNum) {
				downloadTask.stop();
			}

			// 通知关闭挂起状态
			downloadTasks.notify();

			// 添加
			downloadTasks.add(task);
		}
	}

	/**
	 * 得到当前的文件加载器.
	 * @return 返回当前的文件加载器.
	 */
	public R2KCKFileLoader getFileLoader() {
		return fileLoader;
	}

	/** 下载线程.*/
	private class DownloadThread implements Runnable {
		@Override
		public void run() {
			// 一直循环显示，等待任务的添加
			while (true) {

				// 下载执行
				if (downloadTasks.size() > 0) {

					// 检查数组
					if (!checkDownloadTask()) {
						continue;
					}

					// 取出第一个下载任务
					synchronized (downloadTasks) {
						if (downloadTasks.isEmpty()) {
							continue;
						}
						// This field is also read by addTask and addDownloadTask to stop the
						// running download.
						downloadTask = (R2KCKFixedViewerTaskInfo) downloadTasks.get(0);
						downloadTasks.remove(0);
					}

					if (downloadTask != null) {
						if (downloadTask.getTaskType() == R2KCKFixedViewerTaskInfo.STOP) {
							break;
						}

						if (!stop) {
							// 下载数据
							downloadPageData(downloadTask);

							if (!stop) {
								// 发送消息
								postMsg(downloadTask);
							} else {
								break;
							}

						} else {
							break;
						}
					}

				} else {

					synchronized (downloadTasks) {
						if (stop) {
							break;
						}
						// 挂起状态
						try {
							if (downloadTasks.size() == 0) {
								downloadTasks.wait();
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					}
				}

			}
		}
	}

}
