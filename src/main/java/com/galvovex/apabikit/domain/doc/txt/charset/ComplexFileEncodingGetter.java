package com.galvovex.apabikit.domain.doc.txt.charset;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

/**
 * Tells the text encoding of a file: a byte order mark gives UTF-8, UTF-16LE or UTF-16BE;
 * otherwise the head of the file is checked as UTF-8, and text that is not valid UTF-8 is taken
 * as GBK, the usual encoding of Chinese text files.
 */
public class ComplexFileEncodingGetter {
	public static final String UTF_8 = "UTF-8";
	public static final String UTF_16LE = "UTF-16LE";
	public static final String UTF_16BE = "UTF-16BE";
	public static final String GBK = "GBK";

	// 检查的文件头长度
	private static final int CHECK_LENGTH = 64 * 1024;

	public String getFilecharset(File file) throws IOException {
		byte[] head = readHead(file);
		if (getBomLength(head) > 0) {
			if (head[0] == (byte) 0xEF) {
				return UTF_8;
			}
			return head[0] == (byte) 0xFF ? UTF_16LE : UTF_16BE;
		}
		return isUtf8(head, file.length() <= head.length) ? UTF_8 : GBK;
	}

	/**
	 * Length of the byte order mark at the start of the bytes, 0 when there is none.
	 */
	public static int getBomLength(byte[] head) {
		if (head.length >= 3 && head[0] == (byte) 0xEF && head[1] == (byte) 0xBB && head[2] == (byte) 0xBF) {
			return 3;
		}
		if (head.length >= 2 && ((head[0] == (byte) 0xFF && head[1] == (byte) 0xFE)
				|| (head[0] == (byte) 0xFE && head[1] == (byte) 0xFF))) {
			return 2;
		}
		return 0;
	}

	private byte[] readHead(File file) throws IOException {
		int len = (int) Math.min(file.length(), CHECK_LENGTH);
		byte[] head = new byte[len];
		InputStream in = new FileInputStream(file);
		try {
			int read = 0;
			while (read < len) {
				int n = in.read(head, read, len - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
		} finally {
			in.close();
		}
		return head;
	}

	/**
	 * A character cut off at the end of a head that is not the whole file does not count
	 * against UTF-8.
	 */
	private boolean isUtf8(byte[] bytes, boolean wholeFile) {
		CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder()
				.onMalformedInput(CodingErrorAction.REPORT)
				.onUnmappableCharacter(CodingErrorAction.REPORT);
		ByteBuffer in = ByteBuffer.wrap(bytes);
		CharBuffer out = CharBuffer.allocate(bytes.length + 1);
		CoderResult result = decoder.decode(in, out, wholeFile);
		if (result.isError()) {
			return false;
		}
		// Only the last, unfinished character (at most 3 bytes) of a cut head may be left over.
		return wholeFile || in.remaining() < 4;
	}
}
