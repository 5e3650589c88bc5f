/*
 * Keeps the index for a block-wise download. The index lives in localFile + ".idx" as header
 * lines, then a blank line, then one "blockNo:indexNo" line per stored block. initData loads both
 * parts and derives the next free slot from the size of the ".pcf" data file. While downloading,
 * allocIndex gives each block a slot and addBlock records the finished block and appends it to the
 * index. getBlankBlockNo chooses the next block to fetch. block2Index turns an offset in the
 * remote file into a position in the ".pcf" file.
 */
package com.galvovex.apabi.r2kClient.download;

import android.annotation.SuppressLint;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

public class R2KCKAsyncFileInfo {
	/**
	 * 每一个数据块大小 Block Size
	 */
	private long blockSize = DEFAULT_SIZE;
	/**
	 * 文件头的版本号
	 */
	private String version = "1.0";
	/**
	 * 该文件的大小
	 */
	private long fileSize = 0;
	/**
	 * 分成的数据块的总数目
	 */
	private int blockCount = 0;
	/**
	 * 下一个索引项
	 */
	private int nextIndex = 0;
	/**
	 * Position of the blank-block scan; -1 makes the first forward scan start at block 0.
	 */
	private int lastBlock = -1;
	private RandomAccessFile file = null;

	/**
	 * Completed blocks, mapped to their slot in the ".pcf" file; loaded from and appended to the
	 * index file.
	 */
	@SuppressLint("UseSparseArrays")
	private Map<Integer, Integer> blockMap = new HashMap<Integer, Integer>();

	/**
	 * Slots handed out in this session, including blocks not yet finished; it is not loaded from
	 * disk.
	 */
	@SuppressLint("UseSparseArrays")
	private Map<Integer, Integer> indexMap = new HashMap<Integer, Integer>();

	private String localFile;
	private String url;

	/**
	 * 65536 bytes per block unless the index header sets BlockSize.
	 */
	public static long DEFAULT_SIZE = 0x10000;          //2^16

	public class FileHead {
		public static final String VERSION = "Version";
		public static final String FILENAME = "FileName";
		public static final String FILESIZE = "FileSize";
		public static final String BLOCKSIZE = "BlockSize";
		public static final String URL = "URL";

		public static final String FLAG_LINE = "\r\n";
		public static final String FLAG_TOKEN = ":";
	}

	protected R2KCKAsyncFileInfo(String localFile, String url) throws IOException {
		this.localFile = localFile;
		this.url = url;
		initData();
	}

	/**
	 * 获取每一个数据块大小 Block Size
	 * 
	 * @return 每一个数据块大小 Block Size
	 */
	public long getBlockSize() {
		return blockSize;
	}

	/**
	 * Does not recompute blockCount; that happens in setFileSize.
	 */
	public void setBlockSize(int blockSize) {
		this.blockSize = blockSize;
	}

	public String getLocalFile() {
		return localFile;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * 关闭索引文件
	 */
	public void close() throws IOException {
		file.close();
	}

	/**
	 * 初始化数据
	 */
	protected void initData() throws IOException {
		String line;
		file = new RandomAccessFile(localFile + ".idx", "rw");
		// The header ends at the first empty line or at end of file.
		while ((line = file.readLine()) != null && line.length() > 0) {
			String s[] = splitLine(line);
			if (s.length >= 2) {
				if (s[0].equalsIgnoreCase(FileHead.FILENAME)) {
					localFile = s[1];
				} else if (s[0].equalsIgnoreCase(FileHead.FILESIZE)) {
					fileSize = Integer.parseInt(s[1]);
				} else if (s[0].equalsIgnoreCase(FileHead.URL)) {
					url = s[1];
				} else if (s[0].equalsIgnoreCase(FileHead.VERSION)) {
					version = s[1];
				} else if (s[0].equalsIgnoreCase(FileHead.BLOCKSIZE)) {
					blockSize = Integer.parseInt(s[1]);
				}
			}
		}
		setFileSize(fileSize);
		// Each line after the header maps a block to its slot; a later line for the same block
		// overwrites the earlier one.
		while ((line = file.readLine()) != null) {
			String s[] = line.split(":");
			if (s.length >= 2) {
				blockMap.put(Integer.parseInt(s[0]), Integer.parseInt(s[1]));
			}
		}

		String fileName = localFile + "." + "pcf";
		long fileLength = new File(fileName).length();
		// Ceiling of the data length over the block size. For example, 150000 bytes with 65536
		// gives 2 with a remainder, so 3, and new slots append after the existing data.
		nextIndex = (int) (fileLength / blockSize);
		if (fileLength % blockSize > 0) {
			nextIndex++;
		}
	}

	private String[] splitLine(String line) {
		int pos = line.indexOf(FileHead.FLAG_TOKEN);
		String[] s;
		if (pos != -1) {
			s = new String[] { line.substring(0, pos),
					line.substring(pos + FileHead.FLAG_TOKEN.length()) };
		} else {
			s = new String[] { line };
		}
		return s;
	}

	/**
	 * 换行
	 * 
	 * @exception IOException
	 *                IO异常
	 */
	private void writeLine() throws IOException {
		file.write(FileHead.FLAG_LINE.getBytes("iso-8859-1"));
	}

	/**
	 * 写入一行键值
	 * 
	 * @exception IOException
	 *                IO异常
	 */
	private void writeLine(String key, long value) throws IOException {
		writeLine(key, Long.toString(value));
	}

	/**
	 * 写入一行键值
	 * 
	 * @exception IOException
	 *                IO异常
	 */
	private void writeLine(long key, long value) throws IOException {
		writeLine(Long.toString(key), Long.toString(value));
	}

	/**
	 * 写入一行键值
	 * 
	 * @exception IOException
	 *                IO异常
	 */
	private void writeLine(String key, String value) throws IOException {
		file.write((key + ":" + value + FileHead.FLAG_LINE)
				.getBytes("iso-8859-1"));
	}

	/**
	 * Writes at the current file pointer, which after initData is past the lines already read, so
	 * entries are appended.
	 */
	public synchronized void addBlock(int blockNo, int indexNo)
			throws IOException {
		blockMap.put(blockNo, indexNo);

		// 索引文件为空时先写入文件头和已有的全部数据块
		if (file.getFilePointer() == 0) {
			writeLine(FileHead.VERSION, version);
			writeLine(FileHead.URL, url);
			writeLine(FileHead.FILENAME, localFile);
			writeLine(FileHead.FILESIZE, fileSize);
			writeLine(FileHead.BLOCKSIZE, blockSize);
			writeLine();
			for (Integer no : blockMap.keySet()) {
				writeLine(no, blockMap.get(no));
			}
		} else {
			writeLine(blockNo, indexNo);
		}
	}

	/**
	 * Scans forward from lastBlock+1 to the first block not in blockMap. If that passes
	 * blockCount, it scans backward from lastBlock-1. For example, with 5 blocks, lastBlock 2 and
	 * blocks 3 and 4 stored, the forward scan reaches 5 and the backward scan returns 1. Blocks in
	 * progress are not excluded here; the downloader checks those.
	 */
	public synchronized Integer getBlankBlockNo() {
		int blockNo = lastBlock;
		Integer re = null;

		if (blockCount == 0) {
			// With the size still unknown, block 0 is fetched; its Content-Range sets the size.
			re = 0;
		} else {
			while (blockMap.containsKey(++blockNo))
				;
			if (blockNo >= blockCount) {
				blockNo = lastBlock;

				while (blockMap.containsKey(--blockNo))
					;
			}
			// null means the scan left the range of blocks, which ends the calling worker.
			if (blockNo < blockCount && blockNo >= 0) {
				re = blockNo;
				lastBlock = blockNo;
			}
		}
		return re;
	}

	public void evalNextBlock(int blockNo) {
		lastBlock = blockNo;
	}

	/**
	 * 分配二进制文件的数据索引号，dataOffset = 数据索引号 * 数据块大小
	 * 
	 * @param blockNo
	 *            数据块号
	 * @return 数据索引号
	 */
	public synchronized int allocIndex(int blockNo) {
		int indexNo;
		if (indexMap.containsKey(blockNo)) {
			indexNo = indexMap.get(blockNo);
		} else {
			indexNo = nextIndex++;
			indexMap.put(blockNo, indexNo);
		}
		return indexNo;
	}

	/**
	 * 判断当前数据块已经下载
	 * 
	 * @param blockNo
	 *            当前数据块
	 * @return true 已经下载完毕
	 */
	public synchronized boolean hasBlock(int blockNo) {
		return blockMap.containsKey(blockNo);
	}

	/**
	 * 获取文件大小
	 * 
	 * @return 文件大小
	 */
	public synchronized long getFileSize() {
		return fileSize;
	}

	/**
	 * blockCount is the ceiling of size over block size. For example, 200000 over 65536 gives 3
	 * with a remainder, so 4.
	 */
	public synchronized void setFileSize(long fileSize) {
		this.fileSize = fileSize;
		blockCount = (int) (this.fileSize / blockSize);
		if (this.fileSize % blockSize > 0) {
			blockCount++;
		}
	}

	public synchronized int getBlockCount() {
		return blockCount;
	}

	/**
	 * For example, with blockSize 65536 and offset 70000 the block is 1. If block 1 is in slot 3,
	 * the result is 196608 + 4464 = 201072. It returns null if the block is not stored.
	 */
	public Long block2Index(long offset) {
		int blockNo = (int) (offset / blockSize);
		if (blockMap.containsKey(blockNo)) {
			return (long) (blockMap.get(blockNo) * blockSize + offset
					% blockSize);
		}
		return null;
	}

}
