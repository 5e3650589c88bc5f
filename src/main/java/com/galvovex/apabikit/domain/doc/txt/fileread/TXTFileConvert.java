package com.galvovex.apabikit.domain.doc.txt.fileread;

import android.content.Context;

import com.galvovex.apabikit.domain.doc.txt.CommonTXTFileReader;
import com.galvovex.apabikit.domain.doc.txt.charset.ComplexFileEncodingGetter;
import com.galvovex.apabikit.util.ReaderLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Gives the TXT kit a file it can read: UTF-8 without a byte order mark. Any other file is
 * converted into a UTF-8 copy in the application's cache, and the copy's path is returned.
 */
public class TXTFileConvert {
	private static final String tag = "TXTFileConvert";
	private static final String CONVERT_DIR = "txtconvert";

	private Context mContext;

	public TXTFileConvert(Context context) {
		mContext = context;
	}

	/**
	 * Returns the path to open: the file itself when it is already plain UTF-8, otherwise its
	 * converted copy. When the conversion fails, the original path is returned.
	 */
	public String onConvert(String filePath) {
		CommonTXTFileReader reader = new CommonTXTFileReader();
		if (!reader.openFile(filePath, "")) {
			return filePath;
		}
		try {
			if (ComplexFileEncodingGetter.UTF_8.equals(reader.getCharset()) && reader.getFileStartPos() == 0) {
				return filePath;
			}
			File source = new File(filePath);
			File dir = new File(mContext.getCacheDir(), CONVERT_DIR);
			dir.mkdirs();
			// The path's hash keeps files of the same name in different folders apart.
			File dest = new File(dir, Integer.toHexString(source.getAbsolutePath().hashCode()) + "_" + source.getName());
			if (dest.exists() && dest.lastModified() >= source.lastModified()) {
				return dest.getAbsolutePath();
			}
			Writer writer = new OutputStreamWriter(new FileOutputStream(dest), "UTF-8");
			try {
				try {
					String block;
					while ((block = reader.readNextBlockData()) != null) {
						writer.write(block);
					}
				} finally {
					writer.close();
				}
			} catch (IOException e) {
				dest.delete();
				throw e;
			}
			return dest.getAbsolutePath();
		} catch (IOException e) {
			ReaderLog.e(tag, "convert failed: " + filePath);
			return filePath;
		} finally {
			reader.closeFile();
		}
	}
}
