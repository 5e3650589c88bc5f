package com.galvovex.apabikit.domain.doc.txt;

import com.galvovex.apabikit.domain.doc.DocInfoParser;
import com.galvovex.apabikit.domain.doc.info.FileInfo;
import com.galvovex.apabikit.util.FileUtil;

import java.io.File;

/**
 * TXT parser. A text file has no embedded title, author, cover or protection: the title is the
 * file name and the author is the default one.
 */
public class TXTDocInfoParser extends DocInfoParser {

	public static final String CAPITAL_TXT_FILE_EXTENTION = "TXT";

	@Override
	public boolean open(String filePath, String voucherPath, String workingDir,
						String resDir, String drmWorkingDir) {
		super.init(resDir, workingDir, drmWorkingDir);
		this.mFilePath = filePath;
		// Only a readable file opens.
		return filePath != null && new File(filePath).canRead();
	}

	@Override
	public void close() {
	}

	@Override
	public FileInfo getBookInfo() {
		FileInfo fileInfo = new FileInfo(mFilePath);
		fileInfo.setTitle(getTitle());
		fileInfo.setAuthor(mDefaultAuthor);
		fileInfo.setFilePath(mFilePath);
		fileInfo.setFileFormat(FileUtil.getFileExt(mFilePath));
		fileInfo.setIsSecurity(false);
		fileInfo.setFileSourceId(0);
		fileInfo.setFileSize((int) FileUtil.getFileSize(mFilePath));
		return fileInfo;
	}

	@Override
	protected String getConcreteExtension() {
		return CAPITAL_TXT_FILE_EXTENTION;
	}

	@Override
	public int getDocSecurityType() {
		return DocType_NoSecurity;
	}
}
