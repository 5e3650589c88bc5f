/*
 * Maps a file path to a type code by its extension alone, compared case-insensitively, so
 * "Book.PDF" gives TYPE_PDF. Only txt, cebx, pdf and epub are recognised. Any other extension, or
 * a null one from FileUtil, gives TYPE_UNSUPPORTED, and this method never returns TYPE_FIXED or
 * TYPE_REFLOW.
 */
package com.galvovex.apabikit.domain;

import com.galvovex.apabikit.util.FileUtil;

public class FileTypeRecognizer {
    public static final int TYPE_UNSUPPORTED = -1;
    public static final int TYPE_TXT = 1;
    public static final int TYPE_CEBX = 2;
    public static final int TYPE_PDF = 3;
    public static final int TYPE_EPUB = 4;
    public static final int TYPE_FIXED = 5;
    public static final int TYPE_REFLOW = 6;

    public int getFileType(String srcFilePath) {
        int filetype = TYPE_UNSUPPORTED;
        String fileExt = FileUtil.getFileExt(srcFilePath);
        if (fileExt != null) {
            if (fileExt.equalsIgnoreCase("cebx")) {
                filetype = TYPE_CEBX;
            } else if (fileExt.equalsIgnoreCase("txt")) {
                filetype = TYPE_TXT;
            } else if (fileExt.equalsIgnoreCase("pdf")) {
                filetype = TYPE_PDF;
            } else if (fileExt.equalsIgnoreCase("epub")) {
                filetype = TYPE_EPUB;
            }
        }
        return filetype;
    }
}
