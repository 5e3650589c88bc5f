/*
 * Downloads a remote file in fixed-size blocks with several worker threads and writes the bytes
 * into a local ".pcf" data file. Progress is recorded in an R2KCKAsyncFileInfo that is shared per
 * local path. Each worker takes a block number from taskQueue, which requestData fills, or else
 * from the file info's next blank block. It claims the block in taskDoing under this object's
 * monitor, fetches it by HTTP byte range and records it with addBlock. Readers blocked in waitFor
 * are woken by the notifyAll that follows every attempt. Call start after construction, and call
 * close to stop the workers and release the shared info.
 */
package com.galvovex.apabi.r2kClient.download;

import com.galvovex.apabi.r2kutils.HttpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public class R2KCKAsyncFileDownloader {
	/**
	 * Number of threads each call to start launches; it is read at that moment.
	 */
	public static int WORKER_COUNT = 2;
	/**
	 * Holds up to 512 pending requests; put in requestData blocks while the queue is full.
	 */
	BlockingQueue<Integer> taskQueue = new ArrayBlockingQueue<Integer>(512);
	/**
	 * Blocks currently being fetched; guarded by synchronized (this) in run.
	 */
	ArrayList<Integer> taskDoing = new ArrayList<Integer>();
	RandomAccessFile asyncFile = null;
	R2KCKAsyncFileInfo asyncFileInfo;
	private boolean running;

	public R2KCKAsyncFileDownloader(String localFile, String url)
			throws IOException {
		asyncFileInfo = R2KCKAsyncFileInfoFactory.createAsyncFileInfo(localFile, url);
		// Bytes are stored at slot positions (index number times block size), not at their offset
		// in the remote file.
		String fileName = asyncFileInfo.getLocalFile() + "." + "pcf";
		asyncFile = new RandomAccessFile(fileName, "rw");
	}

	public void start() {
		running = true;
		for (int i = 0; i < WORKER_COUNT; i++) {
			Thread t = new Thread() {
				public void run() {
					R2KCKAsyncFileDownloader.this.run();
				}
			};
			t.start();
		}
	}

	public void stop() {
		running = false;
	}

	public void close() {
		stop();
		try {
			asyncFile.close();
			R2KCKAsyncFileInfoFactory.closeAsyncFileInfo(asyncFileInfo);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Later calls to writeFile on this downloader would fail after this.
		asyncFile = null;
	}

	/**
	 * Worker loop. It ends when stop clears running or when the file info reports no blank block.
	 */
	protected void run() {
		while (running) {
			// Non-blocking, so explicit requests are served before the background fill.
			Integer blockNo = taskQueue.poll();
			if (blockNo == null) {
				blockNo = asyncFileInfo.getBlankBlockNo();
				if (blockNo == null) {
					break;
				}
			}
			// The check and the claim happen under one lock, so two workers never fetch the same
			// block at once. A block that is already claimed or stored is skipped.
			synchronized (this) {
				if (taskDoing.contains(blockNo) || asyncFileInfo.hasBlock(blockNo)) {
					continue;
				} else {
					taskDoing.add(blockNo);
				}
			}
			// Up to three attempts, cut short by stop. If every attempt fails, the block stays
			// absent, and a later request or scan can pick it again.
			for (int i = 0; i < 3 && running; i++) {
				try {
					download(blockNo);
					break;
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					System.out.println("AsyncFileDownloader exception");
					e.printStackTrace();
				}
			}
			// The claim is released on success and failure alike, and notifyAll wakes any reader
			// waiting in waitFor.
			synchronized (this) {
				taskDoing.remove(blockNo);
				notifyAll();
			}
		}
		System.out.println(asyncFileInfo.getUrl() + " 线程结束！");
	}

	/**
	 * Synchronized so that the seek and the write from one worker are never interleaved with
	 * another worker's.
	 */
	protected synchronized void writeFile(byte[] buf, long startPos, int len)
			throws IOException {
		asyncFile.seek(startPos);
		asyncFile.write(buf, 0, len);
	}

	/**
	 * Requests bytes blockNo*blockSize through that plus blockSize-1. For example, with 65536 and
	 * block 10 that is 655360 to 720895. The Content-Range total updates the file size, which also
	 * recomputes the block count. addBlock runs only after the stream has been read to its end. If
	 * the response is null, nothing is stored and the count logged is 0.
	 */
	protected void download(int blockNo) throws IOException {
		long count = 0;
		long startPos = asyncFileInfo.getBlockSize() * blockNo;
		long endPos = asyncFileInfo.getBlockSize() + startPos - 1;
		HttpResponse httpResponse = HttpUtils.getDataRange2(asyncFileInfo
				.getUrl(), startPos, endPos);
		if (httpResponse != null) {
			Header header = httpResponse.getFirstHeader("Content-Range");
			ContentRange contentRange = new ContentRange(header.getValue());
			asyncFileInfo.setFileSize(contentRange.totalLength);

			byte[] buf = new byte[8192];
			InputStream inputStream = httpResponse.getEntity().getContent();
			int indexNo;
			try {
				// A retry of the same block gets the slot it was first given, so it overwrites
				// that slot.
				indexNo = asyncFileInfo.allocIndex(blockNo);
				while (true) {
					int n = inputStream.read(buf);
					if (-1 == n) {
						break;
					}
					final long bufStartPos = indexNo * asyncFileInfo.getBlockSize()
							+ count;
					writeFile(buf, bufStartPos, n);
					count += n;
				}
			} finally {
				inputStream.close();
			}
			asyncFileInfo.addBlock(blockNo, indexNo);

		}
		System.out.println(String.format("%s 下载数据块%d，长度%d",
				asyncFileInfo.getUrl(), blockNo, count));
	}

	/**
	 * Does nothing if the block is queued, in progress or stored. Otherwise it queues the block
	 * and moves the blank-block scan to start after it, so background work follows the reader's
	 * position.
	 */
	public void requestData(int blockNo) throws InterruptedException {
		if (taskQueue.contains(blockNo) || taskDoing.contains(blockNo)
				|| asyncFileInfo.hasBlock(blockNo)) {
			return;
		}
		taskQueue.put(blockNo);
		asyncFileInfo.evalNextBlock(blockNo);
		System.out.println(asyncFileInfo.getLocalFile() + "request block " + blockNo);
	}

	public R2KCKAsyncFileInfo getFileinfo() {
		return asyncFileInfo;
	}

	/**
	 * Returns after a notifyAll from a finished block attempt or after the timeout.
	 */
	public synchronized void waitFor(long timeout) throws InterruptedException {
		wait(timeout);
	}

	public static void main(String[] args) throws InterruptedException,
			IOException {
		String s = "a";
		synchronized (s) {
			s.wait(1000);
		}
	}

	/**
	 * Parses a header such as "bytes 0-65535/1000000". Splitting on space, dash or slash gives
	 * "bytes", "0", "65535" and "1000000", so count is 65536.
	 */
	class ContentRange {
		public long start = 0;
		public long end = 0;
		public long count = 0;
		public long totalLength = 0;

		public ContentRange(String content) {
			String[] v = content.split("[ -/]");
			start = Integer.parseInt(v[1]);
			end = Integer.parseInt(v[2]);
			totalLength = Integer.parseInt(v[3]);
			count = end - start + 1;
		}
	}

}
