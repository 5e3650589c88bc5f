/*
 * Checks that CommonTXTFileReader detects the encoding of a TXT book. Reading blocks through
 * readNextBlockData until it returns null must rebuild the exact text. The same file, passed to
 * TXTFileConvert.onConvert, comes back as a new UTF-8 file with the same content. One case uses
 * GBK. The other uses UTF-16LE with a byte order mark, and checks where reading starts and how
 * string lengths are measured in bytes.
 */
package com.galvovex.apabikit.domain.doc.txt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.galvovex.apabikit.domain.doc.txt.fileread.TXTFileConvert;

/** A TXT book in another encoding than UTF-8 must read back as the same text. */
@RunWith(RobolectricTestRunner.class)
public class TXTEncodingTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Both tests use the fixed name "book.txt", so this may run only once per test;
	 * TemporaryFolder.newFile fails when the file already exists.
	 */
	private File write(byte[] bytes) throws Exception {
		File f = tmp.newFile("book.txt");
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(bytes);
		}
		return f;
	}

	/**
	 * The concatenation equals the source only if no block splits a character.
	 */
	private static String readAll(CommonTXTFileReader reader) {
		StringBuilder sb = new StringBuilder();
		String block;
		while ((block = reader.readNextBlockData()) != null) {
			sb.append(block);
		}
		return sb.toString();
	}

	@Test
	public void gbkBookReadsBackAndConvertsToTheSameText() throws Exception {
		// Long enough that blocks end inside two-byte characters.
		StringBuilder sb = new StringBuilder();
		// Each line costs 31 GBK bytes at i = 0 (ten two-byte characters plus "0", a space and a
		// newline), which makes about 90 KB in total.
		for (int i = 0; i < 3000; i++) {
			sb.append("第").append(i).append("章 春眠不觉晓，处处闻啼鸟。\n");
		}
		String text = sb.toString();
		File gbk = write(text.getBytes(Charset.forName("GBK")));

		CommonTXTFileReader reader = new CommonTXTFileReader();
		reader.openFile(gbk.getPath(), "");
		assertEquals("GBK", reader.getCharset());
		assertEquals(text, readAll(reader));
		reader.closeFile();

		// onConvert returns the path of the converted copy, which must differ from the source
		// path.
		String converted = new TXTFileConvert(RuntimeEnvironment.getApplication()).onConvert(gbk.getPath());
		assertNotEquals(gbk.getPath(), converted);
		assertEquals(text, new String(Files.readAllBytes(new File(converted).toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void utf16BookSkipsItsByteOrderMark() throws Exception {
		String text = "书名\n正文";
		byte[] body = text.getBytes(StandardCharsets.UTF_16LE);
		byte[] bytes = new byte[body.length + 2];
		// 0xFF 0xFE is the UTF-16 little-endian byte order mark.
		bytes[0] = (byte) 0xFF;
		bytes[1] = (byte) 0xFE;
		System.arraycopy(body, 0, bytes, 2, body.length);
		File f = write(bytes);

		CommonTXTFileReader reader = new CommonTXTFileReader();
		reader.openFile(f.getPath(), null);
		// Reading starts after the two mark bytes.
		assertEquals(2, reader.getFileStartPos());
		assertEquals(text, readAll(reader));
		// The byte length excludes the mark: five characters at two bytes each give 10.
		assertEquals(body.length, reader.computeLenOfString(text));
		reader.closeFile();
	}
}
