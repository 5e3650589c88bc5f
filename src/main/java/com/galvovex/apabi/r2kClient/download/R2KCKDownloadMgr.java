/*
 * Keeps one shared download manager that queues book download tasks and drains them on worker
 * threads. addDownloader queues a task only if it is not already queued, then calls start, which
 * sets running and launches WORKER_COUNT threads that each loop in run(). Each loop polls the
 * queue and claims the task in taskDoing under the manager's lock, so a task already being handled
 * is skipped. It then calls the book's DownloadCebxBook. On the success string the task leaves
 * taskDoing, the callback gets the book ID and waiting threads are woken. stop clears running, so
 * loops end after their current task.
 */
package com.galvovex.apabi.r2kClient.download;

import android.content.Context;
import android.util.Log;

import com.galvovex.apabi.r2kClient.download.book.R2KCKDownloadBook;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class R2KCKDownloadMgr {
	/**
	 * start() launches this many threads every time it is called, and addDownloader calls start
	 * for each newly queued task.
	 */
	public static int WORKER_COUNT = 2;// 启动的下载线程，

	protected static R2KCKDownloadMgr downloadMgr = null;// 下载管理器类

	/**
	 * Capacity is 512; ArrayBlockingQueue.add throws IllegalStateException when it is full.
	 */
	BlockingQueue<R2KCKDownloadBook> taskQueue = new ArrayBlockingQueue<R2KCKDownloadBook>(
			512);// 保存要下载的对象
	/**
	 * Tasks claimed by a worker; read and changed only inside synchronized(this) blocks.
	 */
	ArrayList<R2KCKDownloadBook> taskDoing = new ArrayList<R2KCKDownloadBook>();// 正在下载的对象
	RandomAccessFile asyncFile = null;
	private boolean running;// 下载的状态，开启，关闭
	protected Context context = null;// 设备的id等信息
	protected int failedCount = 0;// 下载失败的次数
	private DownloadMgrCallback callback = null;

	public R2KCKDownloadMgr(Context context) {
		this.context = context;
	}

	/**
	 * Lazily creates a single instance; the context from the first call is kept and later contexts
	 * are ignored.
	 */
	public static R2KCKDownloadMgr getDownloadMgr(Context context) {// 获得下载类的实例
		if (downloadMgr == null) {
			downloadMgr = new R2KCKDownloadMgr(context);
		}
		return downloadMgr;
	}

	/**
	 * 下载线程开始
	 */
	public void start() {
		running = true;
		for (int i = 0; i < WORKER_COUNT; i++) {
			new Thread() {
				public void run() {
					R2KCKDownloadMgr.this.run();
				}
			}.start();
		}
	}

	/**
	 * 下载停止，正在下载的继续完成
	 */
	public void stop() {
		running = false;
	}

	public void close() {
		stop();
	}

	/**
	 * 下载由这个方法才正式开始,首先取出一个任务，判断是不是正在处于下载中
	 */
	protected void run() {
		// A worker exits as soon as the queue is empty at this check, so new work needs another
		// start(), which addDownloader provides.
		while (true == running && taskQueue.size() > 0) {
			R2KCKDownloadBook willDownload = null;
			try {
				// May return null after the one-second wait if another worker took the last task
				// between the size check and the poll.
				willDownload = taskQueue.poll(1, TimeUnit.SECONDS);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			if (willDownload != null) {
				synchronized (this) {
					// R2KCKDownloadBook does not override equals, so this matches only the same
					// task object.
					if (true == taskDoing.contains(willDownload)) {
						continue;
					}
					taskDoing.add(willDownload);
				}
				// Stays empty when download throws, so the check below takes the failure branch.
				String downloadResult = "";
				try {
					downloadResult = download(willDownload);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					// Only non-IO exceptions reach the failure counter; IOException is just
					// printed.
					downloadException(willDownload, e.getMessage());
					e.printStackTrace();
				}
				synchronized (this) {
					// Only this exact status counts as success; both callback arguments are the
					// book ID.
					if (downloadResult.equals("DownloadCebxSucceeded")) {
						taskDoing.remove(willDownload);
						if (null != callback) {
							callback.finishDownload(willDownload.getBookID(),
									willDownload.getBookID());
						}
						notifyAll();
					} else {
						Log.d("MTDownload", "下载失败的原因是: " + downloadResult);
					}
				}
			}
		}
	}

	/**
	 * 下载开始
	 * 
	 * @param willDownloadObject
	 * @return String
	 * @throws IOException
	 */
	private String download(R2KCKDownloadBook willDownloadObject)
			throws IOException {
		return willDownloadObject.DownloadCebxBook();// 发送请求cebx的返回值 下载状态
	}

	/**
	 * Synchronized so that the seek and write pairs from different threads cannot interleave on
	 * the shared file.
	 */
	public synchronized void writeFile(byte[] buf, long startPos, int len)
			throws IOException {
		asyncFile.seek(startPos);
		asyncFile.write(buf, 0, len);
	}

	/**
	 * 加入一个任务到下载队列
	 * 
	 * @param _bookObject
	 */
	public synchronized void addDownloader(R2KCKDownloadBook _bookObject) {
		if (false == taskQueue.contains(_bookObject)) {
			taskQueue.add(_bookObject);
			this.start();
		}

	}

	public void downloadException(Object willDownload, String message) {
		// Counts only failures whose exception carries a non-empty message.
		if (null != message && message.length() > 0) {
			this.failedCount++;
		}

	}

	public DownloadMgrCallback getCallback() {
		return callback;
	}

	public void setCallback(DownloadMgrCallback callback) {
		this.callback = callback;
	}

	public interface DownloadMgrCallback {
		public void finishDownload(String downloadId, String downloadRL);
	}

	class ContentRange {// 封装开始位置，结束位置，下载长度，总长度
		public long start = 0;
		public long end = 0;
		public long count = 0;
		public long totalLength = 0;

		public ContentRange(String content) {
			// Splits on space, hyphen or slash, e.g. "bytes 0-499/1234" gives start 0, end 499,
			// totalLength 1234 and count 500; values beyond int range make parseInt throw.
			String[] datas = content.split("[ -/]");
			start = Integer.parseInt(datas[1]);
			end = Integer.parseInt(datas[2]);
			totalLength = Integer.parseInt(datas[3]);
			count = end - start + 1;
		}
	}

}
