/*
 * Kit is a lazily created singleton that prepares the native document engines (CEBX, PDF, TXT,
 * EPUB) for use. initialize runs a fixed sequence: load or probe the native library, derive and
 * create the working directories, copy bundled assets into the Resource tree, make sure the
 * default GB and ANSI font files exist, register those fonts with the CEBX, PDF and TXT engines,
 * then record screen density and a device identifier. The path fields and font descriptors set by
 * initDirectory are read by loadResource, loadDefaultFonts and registerFont, so initDirectory must
 * succeed before any of them run. destory tears the engines down again.
 */
package com.galvovex.apabikit.wrap;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.galvovex.apabikit.domain.FontInfo.SingleFontInfo;
import com.galvovex.apabikit.domain.doc.cebx.CEBXSyncCaller;
import com.galvovex.apabikit.domain.doc.epub.EPUBSyncCaller;
import com.galvovex.apabikit.domain.doc.pdf.PDFSyncCaller;
import com.galvovex.apabikit.domain.doc.txt.TXTSyncCaller;
import com.galvovex.apabikit.util.FileUtil;
import com.galvovex.apabikit.util.FindFile;
import com.galvovex.apabikit.util.FontNameGetter;
import com.galvovex.apabikit.util.StringUtil;
import com.galvovex.cebxkit.CEBXFileWrapper;
import com.galvovex.epubkit.EPUBAPIWrapper;
import com.galvovex.txtkit.TXTAPIWrapper;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * APABI SDK,线程不安全，不能在多线程中使用
 */
public class Kit {
    /**
     * The single shared instance, created on the first getInstance call; creation is
     * unsynchronized, consistent with the class note about threads.
     */
    private static Kit instance;

    /**
     * Root under which the Cache and Resource trees live; set only by initDirectory, and
     * isInitialize treats null or empty as not initialized.
     */
    private String appRootDir;
    private String cacheDir;
    private String customFontDir;
    /**
     * Always placed under the app's internal files dir as <filesDir>/workdir, independent of
     * appRootDir.
     */
    private String workingDir;
    /**
     * Resolves to <appRootDir>/Cache/workdir and is passed to the CEBX and PDF engines at init.
     */
    private String drmWorkingDir;
    /**
     * Resolves to <appRootDir>/Cache/pageInfo/epub.
     */
    private String drdInfoDir;
    private String resourceDir;
    /**
     * Integer part of the display density; stays 0 until initialize reaches initailizeDensity.
     */
    private int density = 0;
    /**
     * Null until initDeviceId runs with a non-null context.
     */
    private String deviceId;
    /**
     * Android默认GB字体
     */
    private SingleFontInfo defaultGBFont;
    /**
     * Android默认ANSI字体
     */
    private SingleFontInfo defaultAnsiFont;
    /**
     * Android系统GB字体
     */
    private SingleFontInfo sysGBFont;
    /**
     * Android系统ANSI字体
     */
    private SingleFontInfo sysAnsiFont;

    private static final String CacheDirName = "Cache";
    private static final String WorkDirName = "workdir";
    private static final String ResourceDirName = "Resource";
    private static final String FontDirName = "Font";
    private static final String PageInfoDirName = "pageInfo";
    private static final String EPUBDirName = "epub";
    private static final String CustomFontDirName = "SelfDefFont";

    /**
     * Each name is both a folder under Resource in the APK assets and a folder created under
     * resourceDir; every file listed in it is copied across, so the Font entry is what can supply
     * the default font files.
     */
    private static final String[] ResourceSubDirs = new String[] { "BinarySchema", "CodeConvert", "Font", "Hyphen",
            "CIDToUnicode", "CMap", "GuessLanguage" };
    /**
     * Single asset files copied from Resource/ into <appRootDir>/Resource/.
     */
    private static final String[] ResourceFiles = new String[] { "Cmyk2rgb.dat", "empty.cebx" };

    public static final String FONT_FILE_EXTENTION = "ttf";
    public static final String FONT_FILE_EXTENTION_WITH_DOT = ".ttf";
    /**
     * Names under which the default fonts are registered with the engines, not the internal names
     * read from the font files.
     */
    public static final String DEFAULT_GB_FONTNAME = "DefaultGBFontName";
    public static final String DEFAULT_ANSI_FONTNAME = "DefaultAnsiFontName";

    public static final String DEFAULT_GB_FILENAME = "DroidSansFallback.ttf";
    public static final String DEFAULT_ANSI_FILENAME = "DroidSerif-Regular.ttf";

    /**
     * All four strings are handed to FindFile as tags, but findSysGB_AnsiFontFile classifies
     * matches only by the two full names.
     */
    private static final String DROID_FONT_CHN_NAME_STRING = "DroidSansFallback";
    private static final String DROID_FONT_ENG_NAME_STRING = "DroidSerif-Regular";
    private static final String DROID_FONT_SUB_CHN_NAME_STRING = "fallback";
    private static final String DROID_FONT_SUB_ENG_NAME_STRING = "regular";

    /**
     * Status codes returned by loadLibrary and compared in initialize.
     */
    private static final int ERROR_LOADLIBRARY = 1;
    private static final int SUCCESS_INIT = 0;

    /**
     * Returns the shared instance, creating it on first use; fields stay empty until initialize is
     * called.
     */
    public static Kit getInstance() {
        if (instance == null) {
            instance = new Kit();
        }

        return instance;
    }

    private Kit() {
    }

    // =================default font===================
    public SingleFontInfo getDefaultGBFont() {
        return defaultGBFont;
    }

    public void setDefaultGBFont(SingleFontInfo defaultGBFont) {
        this.defaultGBFont = defaultGBFont;
    }

    public SingleFontInfo getDefaultAnsiFont() {
        return defaultAnsiFont;
    }

    public void setDefaultAnsiFont(SingleFontInfo defaultAnsiFont) {
        this.defaultAnsiFont = defaultAnsiFont;
    }

    // ===============公共方法=====================
    public String version() {
        return "ApabiKit v1.0.0";
    }

    /**
     * 初始化库、目录、资源和默认字体，未指定根目录时使用包名目录
     * 
     */
    public boolean initialize(Context context, String appRootDir) {
        // Each stage depends on the previous one: no library means no directories, and no
        // directories means no resources or fonts. The result is the registerFont result, which is
        // true whenever it is reached.
        if (loadLibrary() == SUCCESS_INIT) {
            if (initDirectory(context, appRootDir)) {
                // Passing false keeps files already present on disk, so only missing assets are
                // copied on later launches.
                loadResource(context, false);// 加载资源

                boolean loadFontResult = loadDefaultFonts(context);
                if (!loadFontResult) {
                    // Density and device id are still recorded when the fonts are missing, but no
                    // font registration happens and the call reports failure.
                    initailizeDensity(context);
                    initDeviceId(context);
                    return false;
                }

                boolean result = registerFont(); // 注册字体
                initailizeDensity(context);
                initDeviceId(context);

                return result;
            }
        }
        return false;
    }

    /**
     * Falls back step by step, from the telephony device id to the subscriber id and then the
     * ANDROID_ID secure setting, taking the first non-empty value; a null context leaves deviceId
     * unchanged.
     */
    public void initDeviceId(Context context) {
        if (context != null) {
            // 取DeviceID
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String str = tm.getDeviceId();
            if (str == null || str.length() == 0) {
                str = tm.getSubscriberId(); // 不确定，但是要作为保底措施
            }

            if (str == null || str.length() == 0) {
                str = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
            }

            deviceId = str;
        }
    }

    private void initailizeDensity(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // The cast truncates, so a density of 1.5 becomes 1 and 2.75 becomes 2.
        density = (int) (displayMetrics.density);
    }

    /**
     * 注册默认字体
     * 
     */
    private boolean registerFont() {
        // Each engine is initialized with the same directory set, and fonts are registered only
        // when that init reports success. A failed init is skipped silently and true is still
        // returned. Both default font objects must be non-null here, which initDirectory
        // guarantees.
        CEBXFileWrapper cebxEPub = new CEBXFileWrapper();
        if (CEBXSyncCaller.init(cebxEPub, appRootDir, workingDir, drmWorkingDir)) {
            CEBXSyncCaller.registerFont(cebxEPub, defaultGBFont.getFontName(), defaultGBFont.getFontFullPath());
            CEBXSyncCaller.registerFont(cebxEPub, defaultAnsiFont.getFontName(), defaultAnsiFont.getFontFullPath());
        }

        PDFSyncCaller pdf = new PDFSyncCaller();
        if (pdf.init(appRootDir, workingDir, drmWorkingDir)) {
            pdf.registerFont(defaultGBFont.getFontName(), defaultGBFont.getFontFullPath());
            pdf.registerFont(defaultAnsiFont.getFontName(), defaultAnsiFont.getFontFullPath());
        }

        TXTAPIWrapper txt = new TXTAPIWrapper();
        // The TXT engine's init takes only the root and working dir, without the DRM working dir.
        if (TXTSyncCaller.init(txt, appRootDir, workingDir)) {
            TXTSyncCaller.registerFont(txt, defaultGBFont.getFontName(), defaultGBFont.getFontFullPath());
            TXTSyncCaller.registerFont(txt, defaultAnsiFont.getFontName(), defaultAnsiFont.getFontFullPath());
        }
        return true;
    }

    /**
     * 销毁打开的文档
     * 
     */
    public void destory() {
        // Fresh wrapper objects are created just to call unInit on each engine; EPUB is
        // uninitialized here even though registerFont never initializes it.
        CEBXFileWrapper cebx = new CEBXFileWrapper();
        CEBXSyncCaller.unInit(cebx);

        EPUBAPIWrapper epub = new EPUBAPIWrapper();
        EPUBSyncCaller.unInit(epub);

        PDFSyncCaller pdf = new PDFSyncCaller();
        pdf.destroy();

        TXTAPIWrapper txt = new TXTAPIWrapper();
        TXTSyncCaller.unInit(txt);
    }

    /**
     * Uses a native call on CEBXFileWrapper as a probe: if the library is not loaded the call
     * throws UnsatisfiedLinkError and the result stays false. The wider Error and Exception
     * catches make any other failure of the probe count as not loaded too.
     */
    public boolean isLibLoaded() {
        boolean libLoadReult = false;
        try {
            final CEBXFileWrapper cebx = new CEBXFileWrapper();
            // 调用CEBX接口 如果执行成功，则lib加载成功
            cebx.GetDocumentCount();
            libLoadReult = true;
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return libLoadReult;
    }

    // ==================私有方法===========================================
    /**
     * 加载lib
     */
    private boolean loadLib() {
        boolean loadLibResult = false;

        try {
            // The platform resolves this name to lib<name>.so in the app's native library
            // directory.
            System.loadLibrary("xekdpkmercepub");
            loadLibResult = true;
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        return loadLibResult;
    }

    private int loadLibrary() {
        // The short-circuit means loadLib is attempted only when the probe shows the library is
        // not already loaded.
        if (isLibLoaded() || loadLib()) {
            return SUCCESS_INIT;
        }
        return ERROR_LOADLIBRARY;
    }

    /**
     * 初始化目录
     * 
     */
    private boolean initDirectory(Context context, String appRootDir) {
        // With no usable root given, a candidate is built from external storage plus the package
        // name, and then from the internal files dir. The second check runs afterwards, so
        // whenever the files dir is writable it replaces the external candidate. For example,
        // package com.x with files dir /data/data/com.x/files gives /data/data/com.x/files/com.x.
        boolean result = false;

        if (context != null) {
            if (!StringUtil.isValid(appRootDir)) {
                File sdcardFile = Environment.getExternalStorageDirectory();
                String appdir = context.getPackageName();
                if (sdcardFile.canWrite() && StringUtil.isValid(appdir)) {
                    appRootDir = StringUtil.appendBuffer(sdcardFile.getAbsolutePath(), File.separator, appdir);
                }

                File fileDir = context.getFilesDir();
                if (fileDir.canWrite()) {
                    appRootDir = StringUtil.appendBuffer(fileDir.getAbsolutePath(), File.separator, appdir);
                }

                // Neither location was writable, so there is no root and initialization stops
                // before any path field is set.
                if (!StringUtil.isValid(appRootDir)) {
                    return false;
                }
            }

            this.appRootDir = appRootDir;
            cacheDir = StringUtil.appendBuffer(appRootDir, File.separator, CacheDirName);
            customFontDir = StringUtil.appendBuffer(appRootDir, File.separator, ResourceDirName, File.separator,
                    CustomFontDirName);
            workingDir = StringUtil.appendBuffer(context.getFilesDir().getAbsolutePath(), File.separator, WorkDirName);
            drmWorkingDir = StringUtil.appendBuffer(this.appRootDir, File.separator, CacheDirName, File.separator, WorkDirName);
            resourceDir = StringUtil.appendBuffer(this.appRootDir, File.separator, ResourceDirName);
            drdInfoDir = StringUtil.appendBuffer(this.appRootDir, File.separator, CacheDirName, File.separator, PageInfoDirName,
                    File.separator, EPUBDirName);

            // 检测目录
            mkdirs(this.appRootDir);
            mkdirs(cacheDir);
            mkdirs(workingDir);
            mkdirs(drmWorkingDir);
            mkdirs(resourceDir);
            mkdirs(drdInfoDir);

            // Default font objects are built only when not set earlier through the setters, so a
            // caller-supplied font survives initialize. The path
            // resourceDir/Font/DroidSansFallback.ttf is also where the assets Resource/Font folder
            // is copied, so a bundled file with that name satisfies isDefaultFontsReady.
            if (this.defaultGBFont == null) {
                this.defaultGBFont = new SingleFontInfo();
                defaultGBFont.setFontFullPath(StringUtil.appendBuffer(resourceDir, File.separator, FontDirName, File.separator,
                        DEFAULT_GB_FILENAME));
                defaultGBFont.setFontName(DEFAULT_GB_FONTNAME);
            }

            if (this.defaultAnsiFont == null) {
                this.defaultAnsiFont = new SingleFontInfo();
                defaultAnsiFont.setFontFullPath(StringUtil.appendBuffer(resourceDir, File.separator, FontDirName,
                        File.separator, DEFAULT_ANSI_FILENAME));
                defaultAnsiFont.setFontName(DEFAULT_ANSI_FONTNAME);
            }

            result = true;
        }
        return result;
    }

    /**
     * 加载资源
     * 
     * @param isNewVersion
     *            是否强制拷贝
     */
    private void loadResource(Context context, boolean isNewVersion) {
        // One 2048-byte buffer is shared by every copy in this pass instead of being allocated per
        // file.
        byte[] buffer = new byte[2048];
        for (String subDir : ResourceSubDirs) {
            // 加入目录创建
            String fullPath = StringUtil.appendBuffer(resourceDir, File.separator, subDir);
            // 创建路径资源
            mkdirs(fullPath);

            if (subDir != null && subDir.length() != 0) {
                // Asset paths are relative to the assets root, e.g. Resource/Font, and the same
                // relative string appended to appRootDir gives the destination.
                String dirString = StringUtil.appendBuffer(ResourceDirName, File.separator, subDir);
                loadSubResource(dirString, context, buffer, isNewVersion);
            }
        }

        for (String file : ResourceFiles) {
            if (file != null && file.length() != 0) {
                loadSingleResource(context, buffer, StringUtil.appendBuffer(ResourceDirName, File.separator, file), isNewVersion);
            }
        }
    }

    /**
     * Creates any missing parent directories as well; the boolean result of mkdirs is discarded.
     */
    private void mkdirs(String dirFullPath) {
        File dir = new File(dirFullPath);
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }
    }

    private void loadSubResource(String subDirString, Context context, byte[] buffer, boolean isOverwriteFile) {
        AssetManager assetManager = context.getAssets();
        try {
            // Lists only the direct entries of the asset folder; each entry is treated as a file
            // to copy.
            String[] files = assetManager.list(subDirString);
            if (files != null && files.length != 0) {
                int fileCount = files.length;
                for (int i = 0; i < fileCount; i++) {
                    String file = files[i];
                    if (file != null && file.length() != 0) {
                        String fullPath = StringUtil.appendBuffer(subDirString, File.separator, file);
                        loadSingleResource(context, buffer, fullPath, isOverwriteFile);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void loadSingleResource(Context context, byte[] buffer, String fileString, boolean isOverwriteFile) {
        // The destination mirrors the asset path under the root, e.g. Resource/Cmyk2rgb.dat
        // becomes <appRootDir>/Resource/Cmyk2rgb.dat.
        String fullPath = StringUtil.appendBuffer(appRootDir, File.separator, fileString);
        File fontFile = new File(fullPath);
        // Files already on disk are left alone unless overwrite is requested, which is why partial
        // copies must not remain.
        if (!fontFile.exists()) {
            try {
                fontFile.createNewFile();
                copyFile(context, buffer, fileString, fontFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (isOverwriteFile) {// 如果文件存在，并且希望强制覆盖
            FileUtil.delFile(fullPath);
            try {
                fontFile.createNewFile();
                copyFile(context, buffer, fileString, fontFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies one asset into an already created file. The copied flag lets finally delete the
     * destination on any failure; without that, the leftover file would make loadSingleResource
     * skip the asset on every later run.
     */
    private void copyFile(Context context, byte[] buffer, String fileString, File fontFile) {
        FileOutputStream fileOutputStream = null;
        BufferedInputStream bufferedInputStream = null;
        boolean copied = false;
        try {
            fileOutputStream = new FileOutputStream(fontFile);
            DataOutputStream dataOutputStream = new DataOutputStream(fileOutputStream);
            bufferedInputStream = new BufferedInputStream(context.getAssets().open(fileString));
            // Covers callers that pass no buffer, so the read loop always has storage.
            if (buffer == null) {
                buffer = new byte[2048];
            }

            int len = 0;
            while ((len = bufferedInputStream.read(buffer)) > 0) {
                dataOutputStream.write(buffer, 0, len);
            }

            // Closing in order on the success path; finally closes again quietly to cover the
            // cases where an exception skipped these lines.
            if (bufferedInputStream != null) {
                bufferedInputStream.close();
            }

            if (dataOutputStream != null) {
                dataOutputStream.close();
            }

            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
            copied = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(bufferedInputStream);
            closeQuietly(fileOutputStream);
            if (!copied) {
                fontFile.delete();
            }
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both descriptors must exist and both of their files must be present on disk.
     */
    private boolean isDefaultFontsReady() {
        if (defaultGBFont != null && FileUtil.isFileExist(defaultGBFont.getFontFullPath())) {
            if (defaultAnsiFont != null && FileUtil.isFileExist(defaultAnsiFont.getFontFullPath())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same check as isDefaultFontsReady, applied to the cached system font paths found by an
     * earlier search.
     */
    private boolean isSysFontsReady() {
        if (sysGBFont != null && FileUtil.isFileExist(sysGBFont.getFontFullPath())) {
            if (sysAnsiFont != null && FileUtil.isFileExist(sysAnsiFont.getFontFullPath())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Existing default files, for example those copied from the assets Font folder, are used as
     * they are. Otherwise system fonts are taken from the cached descriptors or a fresh search and
     * copied into the default paths. Only a failed search makes this return false; the copy
     * results are not checked.
     */
    private boolean loadDefaultFonts(Context context) {
        boolean success = true;
        if (!isDefaultFontsReady()) {
            if (isSysFontsReady() || findSysFontFile()) {
                byte[] buffer = new byte[2048];
                // Copies the system GB font into the default GB path so engines always load it
                // from the app's own Resource/Font folder.
                copyFile(context, buffer, sysGBFont.getFontFullPath(), defaultGBFont.getFontFullPath());
                copyFile(context, buffer, sysAnsiFont.getFontFullPath(), defaultAnsiFont.getFontFullPath());
            } else {
                success = false;
            }
        }

        return success;
    }

    /**
     * File-to-file copy that writes only when the source exists and the destination does not.
     * Unlike the asset copy, it leaves any partial destination in place on failure.
     */
    private void copyFile(Context context, byte[] buffer, String fromFileString, String toFileString) {
        FileOutputStream fileOutputStream = null;
        FileInputStream fileInputStream = null;
        try {
            File fromFile = new File(fromFileString);
            if (fromFile.exists()) {
                File toFile = new File(toFileString);
                if (!toFile.exists()) {
                    // 源文件不存在或目标文件已存在时不拷贝
                    toFile.createNewFile();

                    fileOutputStream = new FileOutputStream(toFileString);
                    DataOutputStream dataOutputStream = new DataOutputStream(fileOutputStream);
                    fileInputStream = new FileInputStream(fromFile);

                    int len = 0;
                    while ((len = fileInputStream.read(buffer)) > 0) {
                        dataOutputStream.write(buffer, 0, len);
                    }

                    if (fileInputStream != null) {
                        fileInputStream.close();
                    }

                    if (dataOutputStream != null) {
                        dataOutputStream.close();
                    }

                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fileInputStream);
            closeQuietly(fileOutputStream);
        }
    }

    /**
     * 系统字体搜索准备
     * 
     */
    private boolean findSysFontFile() {
        // Looks in <system root>/fonts, e.g. /system/fonts, and falls back to a folder named font
        // when that is absent.
        boolean success = false;

        // Android系统默认字体地址，要拷贝到自己的目录下面
        File file = new File(Environment.getRootDirectory().getAbsolutePath() + File.separator + "fonts");
        if (!file.exists()) {
            file = new File(Environment.getRootDirectory().getAbsolutePath() + File.separator + "font");
            if (!file.exists() || !file.canRead()) {
                return false;
            }
        }

        // Readability is checked here for the fonts folder, since the fallback branch is skipped
        // when fonts exists.
        if (file.canRead() && findSysGB_AnsiFontFile(file)) {
            success = true;
        }
        return success;
    }

    /**
     * 系统字体搜索
     * 
     */
    private boolean findSysGB_AnsiFontFile(File file) {
        // System .ttf files are first filtered by FindFile using the extension and tags, then
        // sorted into GB or ANSI by file name. The descriptors persist across calls, so a path
        // found earlier is kept if a later search finds only one of the two fonts.
        boolean success = false;
        if (file.exists()) {
            ArrayList<String> fontFileTags = new ArrayList<String>();
            fontFileTags.add(DROID_FONT_CHN_NAME_STRING);
            fontFileTags.add(DROID_FONT_ENG_NAME_STRING);
            fontFileTags.add(DROID_FONT_SUB_CHN_NAME_STRING);
            fontFileTags.add(DROID_FONT_SUB_ENG_NAME_STRING);

            FindFile findFile = new FindFile(FONT_FILE_EXTENTION, fontFileTags);
            File[] sysFontList = file.listFiles(findFile);
            if (sysFontList != null && sysFontList.length != 0) {
                if (sysGBFont == null) {
                    sysGBFont = new SingleFontInfo();
                }

                if (sysAnsiFont == null) {
                    sysAnsiFont = new SingleFontInfo();
                }

                int fontListCount = sysFontList.length;
                for (int i = 0; i < fontListCount; i++) {
                    File fontItem = sysFontList[i];
                    if (fontItem != null && fontItem.exists()) {
                        String nameString = fontItem.getName();
                        // The contains test also covers equality; DroidSansFallback.ttf becomes
                        // the GB font and DroidSerif-Regular.ttf the ANSI one, while a name
                        // containing neither full string sets nothing.
                        if (nameString.equals(DROID_FONT_CHN_NAME_STRING) || nameString.contains(DROID_FONT_CHN_NAME_STRING)) {
                            sysGBFont.setFontFullPath(fontItem.getAbsolutePath());
                            // The registered system name is read from the font file itself rather
                            // than taken from the file name.
                            sysGBFont.setFontName(getFontName(sysGBFont.getFontFullPath()));
                        } else if (nameString.equals(DROID_FONT_ENG_NAME_STRING)
                                || nameString.contains(DROID_FONT_ENG_NAME_STRING)) {
                            sysAnsiFont.setFontFullPath(fontItem.getAbsolutePath());
                            sysAnsiFont.setFontName(getFontName(sysAnsiFont.getFontFullPath()));
                        }
                    }
                }

                // Succeeds only when both fonts were found. Both objects were created
                // before the loop, so the null checks here always pass.
                if ((sysGBFont != null && StringUtil.isValid(sysGBFont.getFontFullPath()))
                        && (sysAnsiFont != null && StringUtil.isValid(sysAnsiFont.getFontFullPath()))) {
                    success = true;
                }
            }
        }
        return success;
    }

    /**
     * An invalid path yields an empty name without touching the file system.
     */
    private String getFontName(String fontPathString) {
        if (!StringUtil.isValid(fontPathString)) {
            return "";
        }

        FontNameGetter fontNameGetter = new FontNameGetter();
        String fontNameString = fontNameGetter.getFontName(fontPathString);
        return fontNameString;

    }

    public String getAppRootDir() {
        return appRootDir;
    }

    public String getCacheDir() {
        return cacheDir;
    }

    public String getCustomFontDir() {
        return customFontDir;
    }

    public String getWorkingDir() {
        return workingDir;
    }

    public String getDrmWorkingDir() {
        return drmWorkingDir;
    }

    public String getDrdInfoDir() {
        return drdInfoDir;
    }

    /**
     * Requires both a recorded root directory and a successful native probe, so it can turn false
     * if the library is unavailable even after directories were set.
     */
    public boolean isInitialize() {
        return appRootDir != null && appRootDir.length() != 0 && isLibLoaded();
    }

    public int getDensity() {
        return density;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Null until initDirectory or setDefaultAnsiFont has provided a descriptor.
     */
    public String getAnsiFontPath() {
        return defaultAnsiFont == null ? null : defaultAnsiFont.getFontFullPath();
    }

    public String getGbFontPath() {
        return defaultGBFont == null ? null : defaultGBFont.getFontFullPath();
    }
}
