/*
 * Presents the sparse ".pcf" data as a file read at offsets of the remote file. For each missing
 * block, read asks the downloader for it and waits. It keeps going until the buffer is full, the
 * data ends, or READ_TIME_OUT (300000 ms, five minutes) passes since the call began. The data file
 * is opened read-only with the buffered subclass on first read.
 */
package com.galvovex.apabi.r2kClient.download;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class R2KCKAsyncFileReader {
	RandomAccessFile asyncFile = null;
	private long offset = 0;
	private R2KCKAsyncFileDownloader asyncFileLoader;
	private R2KCKAsyncFileInfo asyncFileInfo;
	public final static long READ_TIME_OUT = 300000;

	public R2KCKAsyncFileReader(R2KCKAsyncFileDownloader loader) {
		asyncFileLoader = loader;
		asyncFileInfo = loader.getFileinfo();
	}

	public long length(){
		return asyncFileInfo.getFileSize();
	}
	
	public long getPos() {
		return offset;
	}

	/**
	 * Only records the offset; mode is ignored and 0 is returned.
	 */
	public long seek(long offset, int mode){
		this.offset = offset;
		return 0;
	}

	/**
	 * May return fewer than len bytes, including 0, when the timeout is reached.
	 */
	public int read(byte[] buf, int len) throws IOException, InterruptedException {
		if (asyncFile == null) {
			openFile();
			if (asyncFile == null){
				return -1;
			}
		}
		int count = 0;
		long startTime = System.currentTimeMillis();
		while (count < len) {
			Long indexOffset = asyncFileInfo.block2Index(offset);
			if (indexOffset != null){
				int n = readFile(indexOffset, buf, count, len - count);
				if (n != -1){
					offset += n;
					count += n; 			
				}else{
					break;
				}
			}else {
				// The block holding the wanted offset; requestData ignores blocks already queued,
				// in progress or stored.
				int blockNo = (int) (offset / asyncFileInfo.getBlockSize());
				asyncFileLoader.requestData(blockNo);
				// Wakes when any block attempt finishes, then retries the mapping.
				asyncFileLoader.waitFor(1000);
				
				if (System.currentTimeMillis() - startTime > READ_TIME_OUT){
					break;
				}
			}
		}

		return count;
	}

	public void close(){
		if (asyncFile != null) {
			try {
				asyncFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		asyncFile = null;	
	}

	public R2KCKAsyncFileDownloader getFileDownloader() {
		return asyncFileLoader;
	}

	protected void openFile() throws FileNotFoundException {
		String fileName = asyncFileInfo.getLocalFile() + "." + "pcf";
		asyncFile = new R2KCKBufferedRandomAccessFile(fileName, "r");
	}

	/**
	 * Limits the read to the end of the current slot, since the next slot may hold an unrelated
	 * block. For example, with 65536 and indexOffset 201072, the remainder is 4464, so at most
	 * 61072 bytes are read.
	 */
	protected int readFile(long indexOffset, byte[] buf, int offset, int len)
			throws IOException {
		int count = (int) (asyncFileInfo.getBlockSize() - (indexOffset %
				asyncFileInfo.getBlockSize()));
		if (count > len) {
			count = len;
		}
		asyncFile.seek(indexOffset);
		return asyncFile.read(buf, offset, count);
	}

	public static void main(String[] args) throws IOException,
			InterruptedException {
		// Demo: starts a download, asks for block 10, waits, then copies the whole file through a
		// reader.
		R2KCKAsyncFileDownloader dn = new R2KCKAsyncFileDownloader(
				"d:/temp.dat",
				System.getProperty("r2k.server", "http://downloads.example/") + "soft/version/android/1.5.2/1.5.2.apk");
		dn.start();
		dn.requestData(10);
		dn.waitFor(100000);
		R2KCKAsyncFileReader rd = new R2KCKAsyncFileReader(dn);

		byte[] buf = new byte[8192];
		RandomAccessFile file = new RandomAccessFile("d:/temp.zip", "rw");
		int n;
		int count = 0;
		while (count < rd.length() && (n = rd.read(buf, buf.length)) != -1) {
			file.write(buf, 0, n);
			count += n;
		}
		file.close();
	}
}
