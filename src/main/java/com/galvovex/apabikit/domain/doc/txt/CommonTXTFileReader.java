package com.galvovex.apabikit.domain.doc.txt;

import com.galvovex.apabikit.domain.doc.txt.charset.ComplexFileEncodingGetter;
import com.galvovex.apabikit.util.ReaderLog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

/**
 * Reads a text file block by block in its own encoding. Offsets are byte offsets in the file; the
 * text starts after the byte order mark, if any. A block never ends inside a character.
 */
public class CommonTXTFileReader {
	private static final String tag = "CommonTXTFileReader";
	private static final int BLOCK_SIZE = 32 * 1024;

	protected RandomAccessFile mFile = null;
	protected String mCharset = null;
	private long mFileSize = 0;
	private long mFileStartPos = 0;
	private long mCurrentOffset = 0;

	/**
	 * An empty or null charset is detected from the file.
	 */
	public boolean openFile(String filePath, String charset) {
		closeFile();
		try {
			File file = new File(filePath);
			mFile = new RandomAccessFile(file, "r");
			mFileSize = mFile.length();
			byte[] head = new byte[(int) Math.min(3, mFileSize)];
			mFile.readFully(head);
			mFileStartPos = ComplexFileEncodingGetter.getBomLength(head);
			mCharset = (charset == null || charset.length() == 0)
					? new ComplexFileEncodingGetter().getFilecharset(file) : charset;
			mCurrentOffset = mFileStartPos;
			return true;
		} catch (IOException e) {
			ReaderLog.e(tag, "open failed: " + filePath);
			closeFile();
			return false;
		}
	}

	public void closeFile() {
		if (mFile != null) {
			try {
				mFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mFile = null;
		}
	}

	public String getCharset() {
		return mCharset;
	}

	/**
	 * Length of the text in bytes of the file's encoding, without a byte order mark.
	 */
	public long computeLenOfString(String text) {
		try {
			return text.getBytes(mCharset).length;
		} catch (UnsupportedEncodingException e) {
			return text.length();
		}
	}

	public long getCurrentOffset() {
		return mCurrentOffset;
	}

	public void setCurrentOffset(long offset) {
		mCurrentOffset = offset;
	}

	public long getFileSize() {
		return mFileSize;
	}

	public long getFileStartPos() {
		return mFileStartPos;
	}

	public boolean isFileEndReached() {
		return mCurrentOffset >= mFileSize;
	}

	/**
	 * Decodes the next block from the current offset and moves the offset past the bytes used. A
	 * character cut by the block end is left for the next block. Returns null when nothing can be
	 * read.
	 */
	public String readNextBlockData() {
		if (mFile == null || isFileEndReached()) {
			return null;
		}
		try {
			int len = (int) Math.min(BLOCK_SIZE, mFileSize - mCurrentOffset);
			byte[] bytes = new byte[len];
			mFile.seek(mCurrentOffset);
			mFile.readFully(bytes);
			boolean lastBlock = mCurrentOffset + len >= mFileSize;
			CharsetDecoder decoder = Charset.forName(mCharset).newDecoder()
					.onMalformedInput(CodingErrorAction.REPLACE)
					.onUnmappableCharacter(CodingErrorAction.REPLACE);
			ByteBuffer in = ByteBuffer.wrap(bytes);
			CharBuffer out = CharBuffer.allocate(len + 1);
			decoder.decode(in, out, lastBlock);
			if (lastBlock) {
				decoder.flush(out);
			}
			mCurrentOffset += in.position();
			out.flip();
			return out.toString();
		} catch (IOException e) {
			ReaderLog.e(tag, "read failed at " + mCurrentOffset);
			return null;
		}
	}
}
