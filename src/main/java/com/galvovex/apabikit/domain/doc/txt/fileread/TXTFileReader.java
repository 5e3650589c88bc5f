package com.galvovex.apabikit.domain.doc.txt.fileread;

import com.galvovex.apabikit.domain.doc.txt.CommonTXTFileReader;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * A text file reader that also hands out raw bytes and counts the characters they hold.
 */
public class TXTFileReader extends CommonTXTFileReader {

	/**
	 * Reads up to len bytes at offset into buffer. Returns the number of bytes read, or -1.
	 */
	public int getBytes(byte[] buffer, long offset, int len) {
		if (mFile == null) {
			return -1;
		}
		try {
			mFile.seek(offset);
			int read = 0;
			while (read < len) {
				int n = mFile.read(buffer, read, len - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			return read;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Number of characters that bytes[from, to) decode to in the file's encoding.
	 */
	public int computeLenOfBytes(byte[] bytes, int from, int to) {
		try {
			return new String(bytes, from, to - from, mCharset).length();
		} catch (UnsupportedEncodingException e) {
			return to - from;
		}
	}
}
