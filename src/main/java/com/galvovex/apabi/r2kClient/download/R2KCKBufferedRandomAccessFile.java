package com.galvovex.apabi.r2kClient.download;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * {@link RandomAccessFile} 应用程序缓存
 * 
 */
public class R2KCKBufferedRandomAccessFile extends RandomAccessFile {

	/**
	 * 构造方法
	 * 
	 * @param file
	 *            文件
	 * @param mode
	 *            读写模式
	 * @throws FileNotFoundException
	 *             文件异常
	 */
	public R2KCKBufferedRandomAccessFile(File file, String mode)
			throws FileNotFoundException {
		super(file, mode);
	}

	/**
	 * 构造方法
	 * 
	 * @param name
	 *            文件名
	 * @param mode
	 *            读写模式
	 * @throws FileNotFoundException
	 *             文件异常
	 */
	public R2KCKBufferedRandomAccessFile(String name, String mode)
			throws FileNotFoundException {
		super(name, mode);
	}

	/**
	 * Buffer rules: start is the file position of buf[0], offset is the current position within
	 * buf, and end is the number of valid bytes read into it.
	 */
	private int bufSize = 4096;

	private long start; // 缓存起始位置

	private int offset; // 缓存累计使用量

	private int end; // 缓存内真实数据量

	protected volatile byte[] buf = new byte[bufSize];

	private boolean needWrite; // 缓存内的数据需要写入文件，说明有过写入缓存动作

	/**
	 * 填充缓存
	 * 
	 * @exception IOException
	 *                IO异常
	 */
	private void fill() throws IOException {
		// Pending writes are flushed before the buffer is overwritten, so they are not lost.
		flush();
		start = super.getFilePointer();
		int len = super.read(buf, 0, bufSize);
		offset = 0;
		if (len >= 0) {
			end = len;
		} else {
			end = 0;
		}
	}

	/**
	 * 重置缓存
	 * 
	 * @exception IOException
	 *                IO异常
	 */
	private void reset() throws IOException {
		flush();
		start = super.getFilePointer();
		end = 0;
		offset = 0;
	}

	/**
	 * 读取起始位置
	 * 
	 */
	public void seek(long pos) throws IOException {
		// A position inside the buffered data only moves offset when no writes are pending. Any other
		// case flushes, moves the real pointer and empties the buffer.
		if (!needWrite && pos > start && pos < start + end) {
			offset = (int) (pos - start);
		} else {
			flush();
			super.seek(pos);
			reset();
		}
	}

	/**
	 * 读取一个字节
	 */
	public int read() throws IOException {
		if (offset >= end) {
			fill();
			if (offset >= end)
				return -1;
		}
		return buf[offset++] & 0xFF; // & 0xFF主要是处理二进制数据成负数
	}

	/**
	 * 读取指定长度的字节块
	 */
	public int read(byte[] b, int off, int len) throws IOException {
		int ncp;
		if (offset > end) {
			fill();
		}
		// Buffered bytes are copied first. The rest comes from a refill if it fits in one buffer,
		// otherwise straight from the file.
		if (offset + len > end) {
			ncp = end - offset;
		} else {
			ncp = len;
		}
		System.arraycopy(buf, offset, b, off, ncp);
		offset += ncp;
		if (len > ncp) {
			if (len - ncp <= bufSize) {
				fill();
				if (offset < end) {
					int n = read(b, off + ncp, len - ncp);
					if (n > 0) {
						ncp += n;
					}
				}
			} else {
				int n = super.read(b, off + ncp, len - ncp);
				if (n > 0) {
					ncp += n;
					offset += n;
				}
			}
		}
		return (ncp == 0 && len > 0) ? -1 : ncp;
	}

	/**
	 * 读取指定长度的字节块
	 */
	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	/**
	 * 写入一个字节
	 */
	public void write(int b) throws IOException {
		if (offset >= bufSize) {
			fill(); // 填满
		}
		buf[offset++] = (byte) b;
		needWrite = true;
	}

	/**
	 * 写入指定长度的字节块
	 */
	public void write(byte[] b, int off, int len) throws IOException {
		// Small writes go into the buffer. Larger ones flush, write directly at the logical
		// position, and restart the buffer after them.
		if (offset + len <= bufSize) {
			System.arraycopy(b, off, buf, offset, len);
			offset += len;
			needWrite = true;
		} else {
			flush();
			super.seek(getFilePointer());
			super.write(b, off, len);
			reset(); // 刷新
		}
	}

	/**
	 * 写入指定字节块
	 */
	public void write(byte[] b) throws IOException {
		write(b, 0, b.length);
	}

	/**
	 * 获取文件指针
	 */
	public long getFilePointer() throws IOException {
		// Returns the logical position, which can differ from the real pointer while data sits in
		// the buffer.
		return start + offset;
	}

	/**
	 * 关闭文件
	 */
	public void close() throws IOException {
		flush();
		super.close();
	}

	/**
	 * 刷新缓存
	 * 
	 * @exception IOException
	 *                IO异常
	 */
	private void flush() throws IOException {
		if (needWrite) { // 有数据需要写入
			super.seek(start); // 移动到起始位置，准备写入
			// Writes buf[0..offset) back at start, so bytes past offset that were only read stay
			// untouched.
			super.write(buf, 0, offset); // 数据替换
			needWrite = false;
		}
	}

	/**
	 * 测试
	 * 
	 * @param args
	 *            参数
	 * @throws NumberFormatException
	 *             数字转换异常
	 * @throws IOException
	 *             IO异常
	 */
	public static void main(String[] args) throws NumberFormatException,
			IOException {
		RandomAccessFile rf = new R2KCKBufferedRandomAccessFile(
				"d:/rtest.dat", "rw");

		int i;
		for (i = 0; i < 64; i++) {
			rf.write(i + 0x30);
		}
		rf.seek(0);

		for (i = 0; i < 60; i++) {
			System.out.println(rf.read());
		}
		String s = "0123456789abcdefg";
		rf.write(s.getBytes());
		rf.write(s.getBytes());
		rf.seek(20);
		byte b[] = new byte[20];

		System.out.println(rf.read());
		rf.read(b);
		for (i = 0; i < b.length; i++) {
			System.out.print(b[i] + " ");
		}
		System.out.println();
		System.out.println(rf.read());
		rf.close();
	}
}
