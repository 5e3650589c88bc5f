/*
 * Abstract base for document parsers that supply metadata, a catalog, cover bitmaps and page
 * rendering. Subclasses must implement open/close, getBookInfo, getConcreteExtension and
 * getDocSecurityType. They may override getCoverData, getFirstCover, getCatalog, getPageCount and
 * getPageData, whose defaults here return null or 0. Directories and the device id are stored
 * through init and initDeviceId and read back through protected getters. getCover decodes embedded
 * cover bytes, downsampled toward the requested size, or otherwise falls back to getFirstCover.
 */
package com.galvovex.apabikit.domain.doc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galvovex.apabikit.def.CatalogData;
import com.galvovex.apabikit.domain.doc.info.FileInfo;
import com.galvovex.apabikit.util.FileUtil;
import com.galvovex.apabikit.util.PathConnector;
import com.galvovex.apabikit.util.StringUtil;
import com.galvovex.cebxkit.CEBXCBFileOP;
import com.galvovex.commondef.CommonRect;

import java.io.File;

public abstract class DocInfoParser
{
    protected static final String tag = "DocInfoParser";

    /**
     * Life cycle.
     **/
    public abstract boolean open(final String docPath, String coverCacheDir, final String resDir, final String workingDir, final String deviceId);

    public abstract void close();

    private String resDir = null;

    private String workingDir = null;

    private String drmWorkingDir = null;

    private String deviceId = null;

    public void init(final String res_Dir, final String work_Dir, final String drmWorkingDir)
    {
        this.resDir = res_Dir;
        this.workingDir = work_Dir;
        this.drmWorkingDir = drmWorkingDir;
    }

    public void initDeviceId(final String deviceId_)
    {
        this.deviceId = deviceId_;
    }

    protected CEBXCBFileOP fileOPCallback;

    public boolean hasFileOP()
    {
        return fileOPCallback != null;
    }

    public void setFileOPCallback(CEBXCBFileOP callback)
    {
        fileOPCallback = callback;
    }

    protected String getResDir()
    {
        return resDir;
    }

    protected String getWorkingDir()
    {
        return this.workingDir;
    }

    protected String getDRMWorkingDir()
    {
        return this.drmWorkingDir;
    }

    protected String getDeviceId()
    {
        return this.deviceId;
    }

    /**
     * For label info.
     **/
    public abstract FileInfo getBookInfo();

    public CatalogData getCatalog()
    {
        return null;
    }

    /**
     * For cover image.
     **/
    protected String mBookInfoFolder = null;

    public void setBookinfoCacheDir(String cacheDir)
    {
        if (cacheDir != null)
        {
            PathConnector pc = new PathConnector();
            // The trailing separator is removed so that getCoverPath joins the folder and file
            // name with exactly one File.separator.
            mBookInfoFolder = pc.addPath(cacheDir).ensureNoTailFileSep()
                    .getResult();
        }
    }

    public boolean isReadyToDecodeCover()
    {
        return mBookInfoFolder != null;
    }

    protected boolean mCreateBookInfoFolderIfNeed = true;

    /**
     * Precondition: isReadyToDecodeCover() is true. The cache file is named by
     * FileUtil.getUniqueFileName of the document path plus ".dat".
     */
    protected String getCoverPath(String filePath)
    {
        return mBookInfoFolder + File.separator + FileUtil.getUniqueFileName(filePath)
                + ".dat";
    }

    protected boolean createFolderIfDesired()
    {
        if (mCreateBookInfoFolderIfNeed)
        {
            return createFolderForBookInfo();
        }

        return true;
    }

    /**
     * Returns true when the folder already exists as a directory or mkdirs creates it. Returns
     * false when no folder is set, when mkdirs fails (for example when a regular file occupies the
     * path), or on SecurityException.
     */
    protected boolean createFolderForBookInfo()
    {
        boolean succ = false;
        do
        {
            if (mBookInfoFolder == null)
            {
                break;
            }

            File file = new File(mBookInfoFolder);

            try
            {
                if (file.isDirectory())
                {
                    succ = true;
                    break;
                }

                succ = file.mkdirs();

            }
            catch (SecurityException e)
            {
                succ = false;
            }

        } while (false);

        return succ;
    }

    protected String mFilePath = null;

    public String getFilePath()
    {
        return mFilePath;
    }

    protected abstract String getConcreteExtension();

    /**
     * Returns defVal when mFilePath is unset or FileUtil gives a null or empty extension.
     */
    public String getExtension(final String defVal)
    {
        do
        {
            if (mFilePath == null)
            {
                break;
            }

            String ret = FileUtil.getFileExt(mFilePath);
            if (ret == null || ret.length() == 0)
            {
                break;
            }

            return ret;

        } while (false);

        return defVal;
    }

    public String getTitle()
    {
        if (mFilePath == null)
        {
            return null;
        }

        return FileUtil.getFileNameByPath(mFilePath);
    }

    protected String mDefaultAuthor;

    /**
     * The text is passed to StringUtil.replace with '%' and this subclass's concrete extension; a
     * null argument is stored as an empty string.
     */
    public void setDefaultAuthor(String defualt)
    {
        if (defualt == null)
        {
            mDefaultAuthor = "";
        }
        else
        {
            mDefaultAuthor = StringUtil.replace(defualt, '%',
                    getConcreteExtension());
        }

    }

    public static final int DocType_NoSecurity = 1;
    public static final int DocType_DRMSecurity = 2;
    public static final int DocType_KeySecurity = 3;

    public abstract int getDocSecurityType();

    protected byte[] getCoverData()
    {
        return null;
    }

    protected Bitmap getFirstCover(final int width, final int height,
            final int mode)
    {
        return null;
    }

    public Bitmap getCover(boolean prefer, final int width, final int height,
            final int mode)
    {
        Bitmap ret = null;
        do
        {
            // Embedded cover data wins; fall back to rendering the first page
            byte[] cover = getCoverData();
            // An empty array counts as having no embedded cover.
            if (cover == null || cover.length <= 0)
            {
                ret = getFirstCover(width, height, mode);
                break;
            }

            ret = decodeCoverBmp(cover, width, height);

        } while (false);

        return ret;
    }

    public static final int LEFT_MARGIN = 10;
    public static final int RIGHT_MARGIN = 6;

    private Bitmap decodeCoverBmp(byte[] buff, int dstWidth, int dstHeight)
    {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight without allocating pixels, and the
        // second pass decodes with the computed sample size.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(buff, 0, buff.length, opt);

        opt.inJustDecodeBounds = false;
        opt.inSampleSize = calcBookCoverSampleSize(opt.outWidth, opt.outHeight,
                dstWidth, dstHeight);
        Bitmap bmp = BitmapFactory.decodeByteArray(buff, 0, buff.length, opt);

        return bmp;
    }

    private int calcBookCoverSampleSize(int srcWidth, int srcHeight,
            int dstWidth, int dstHeight)
    {
        // Each axis gets an integer ratio of at least 1, and the larger ratio is used so the
        // result fits the target. For 1000x1600 into 300x400 the ratios are 3 and 4, so the cover
        // is sampled by 4, giving about 250x400. BitmapFactory may round the value down to a power
        // of two.
        int wSize = (srcWidth / dstWidth);
        if (wSize <= 0)
        {
            wSize = 1;
        }

        int hSize = (srcHeight / dstHeight);
        if (hSize <= 0)
        {
            hSize = 1;
        }

        return (wSize > hSize) ? wSize : hSize;
    }

    public int getPageCount()
    {
        return 0;
    }

    public Bitmap getPageData(int pageIdx, final int width, final int height,
            final int mode, CommonRect dirtyRect)
    {
        return null;
    }

}
