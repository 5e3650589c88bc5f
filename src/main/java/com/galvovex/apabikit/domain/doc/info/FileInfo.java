/*
 * Holds one document's metadata: path, format, group, source, title, author, publisher, dates,
 * page count, size, security flag, cover path and an in-memory cover bitmap. Identity is the file
 * path compared without regard to case, and equals and hashCode agree on that rule. The update
 * methods and updateSmartly merge data from another source but only fill fields that are missing
 * or invalid here, except that updateSmartly always takes the incoming fileSize. Cover bitmaps are
 * decoded from coverPath with subsampling, and every read or write of the bitmap is synchronized
 * on this object. Everything except the bitmap is serialized.
 */
package com.galvovex.apabikit.domain.doc.info;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.galvovex.apabikit.common.ConstantHolder;
import com.galvovex.apabikit.util.FileUtil;
import com.galvovex.apabikit.util.ImageDecodingUtil;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.util.StringUtil;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

/**
 * 
 * 电子文档的基本信息类<br>
 */
public final class FileInfo implements Serializable {
	// ////////////////////////////////////////////////////////////
	private static final transient String tag = "FileInfo";
	// ////////////////////////////////////////////////////////////

	private static final long serialVersionUID = 832259617658084856L;

	/**
	 * 标记文件的唯一身份
	 */
	public String filePath;

	public String fileFormat;
	
	/**
	 * 支持group的概念
	 */
	public long groupID;

	/**
	 * The PDF parser stores 99 here for documents opened with a voucher and 0 otherwise, and
	 * getCorrectFileSourceID maps stored values onto those two.
	 */
	public int fileSourceID;

	public String title;

	public String author;
	public String publisher;

	/**
	 * 出版时间
	 */
	public Date publishDate;

	/**
	 * 入库时间
	 */
	public long dateAdded;

	public int totalPageCount;

	public String coverPath;

	/**
	 * 封面的位图仅被保存在内存里
	 */
	public transient Bitmap coverBmp;

	/**
	 * The copy constructor does not copy this flag, and neither isExactlySame nor equals compares
	 * it, so a copy starts unselected.
	 */
	private boolean mIsSelected;

	/**
	 * 该文件是否为加密文件 true：加密
	 */
	public boolean isSecurity;

	/**
	 * Like fieldID, this is not carried over by the copy constructor and not compared by
	 * isExactlySame.
	 */
	public float readProgress;

	public int fieldID;

	/**
	 * 文件ID用于getmeta
	 */
	public String identifier;

	public String actionType;

	/**
	 * This is the recorded size. getFileSize falls back to it when the file is gone, and
	 * getDownloadProgress divides by it.
	 */
	public int fileSize;

	public FileInfo() {
	}

	/**
	 * 构造一个只含文件路径的电子书对象
	 */
	public FileInfo(String _filePath) {
		this.filePath = _filePath;
	}

	/**
	 * 拷贝构造方法
	 */
	public FileInfo(FileInfo _bookInfo) {
		// The copy is shallow: publishDate and coverBmp end up shared with the source object, and
		// mIsSelected, readProgress and fieldID keep their defaults.
		this.filePath = _bookInfo.filePath;
		this.fileFormat = _bookInfo.fileFormat;
		this.groupID = _bookInfo.groupID;
		this.fileSourceID = _bookInfo.fileSourceID;
		this.title = _bookInfo.title;
		this.author = _bookInfo.author;

		this.publisher = _bookInfo.publisher;
		this.publishDate = _bookInfo.publishDate;
		this.dateAdded = _bookInfo.dateAdded;
		this.totalPageCount = _bookInfo.totalPageCount;
		this.coverPath = _bookInfo.coverPath;
		this.coverBmp = _bookInfo.coverBmp;
		this.fileSize = _bookInfo.fileSize;
		this.isSecurity = _bookInfo.isSecurity;

		this.identifier = _bookInfo.identifier;
		this.actionType = _bookInfo.actionType;
	}

	/**
	 * 原始类型数据是否完全一致
	 */
	public boolean isExactlySame(FileInfo _bookInfo) {

		// The String and Date fields are compared with equals called on this object, so every one
		// of them except identifier and actionType must be non-null here. Only those two are
		// null-tolerant. The bitmap is compared by reference.
		return (filePath.equals(_bookInfo.filePath)) && (fileFormat.equals(_bookInfo.fileFormat))
				&& (groupID == _bookInfo.groupID) && (fileSourceID == _bookInfo.fileSourceID)
				&& (title.equals(_bookInfo.title)) && (author.equals(_bookInfo.author)) && (publisher.equals(_bookInfo.publisher))
				&& (publishDate.equals(_bookInfo.publishDate)) && (dateAdded == _bookInfo.dateAdded)
				&& (totalPageCount == _bookInfo.totalPageCount) && (coverPath.equals(_bookInfo.coverPath))
				&& coverBmp == _bookInfo.getCoverBmp() && fileSize == _bookInfo.fileSize && isSecurity == _bookInfo.isSecurity
				&& (identifier == null ? _bookInfo.identifier == null : identifier.equals(_bookInfo.identifier))
				&& (actionType == null ? _bookInfo.actionType == null : actionType.equals(_bookInfo.actionType));
	}

	public void reverseSelectedState() {
		mIsSelected = !mIsSelected;
	}

	public boolean isSelected() {
		return mIsSelected;
	}

	public void setSelected(boolean isSelected) {
		mIsSelected = isSelected;
	}

	/**
	 * 文件路径是否有效
	 */
	public boolean isValid() {
		return filePath != null && filePath.length() != 0;
	}

	/**
	 * 是否可用于绘制UI组件了,要求封面文件有效且title有数据
	 */
	public boolean isReadyForDraw() {
		// The title requirement is enforced inside haveValidCoverPath, not here.
		return haveValidCoverPath();
	}

	/**
	 * coverPath字段是否有数据(它指向的文件存在与否不确定,纯逻辑方法)
	 */
	public boolean haveCoverPath() {
		return (coverPath != null && coverPath.length() != 0);
	}

	/**
	 * coverPath字段是否指向一个真实存在的封面文件(非空的),且title有数据
	 */
	public boolean haveValidCoverPath() {
		// 同时检查title
		return haveCoverPath() && !FileUtil.isEmptyFile(coverPath, true) && title != null
				&& title.length() != 0;
	}

	/**
	 * 判断封面文件是否存在且不为空
	 */
	public boolean haveValidCover() {
		// Same file test as haveValidCoverPath but without the title check.
		// decodeCoverBmpIfCoverDataExists uses it as its gate.
		return haveCoverPath() && !FileUtil.isEmptyFile(coverPath, true);
	}

	/**
	 * 作者信息为空时更新作者信息
	 */
	public void updateAuthor(String bookInfo_) {
		// Only fills a null or empty author and never overwrites a non-empty one.
		if (this.author == null || this.author.length() == 0) {
			if (bookInfo_ != null && bookInfo_.length() != 0) {
				setAuthor(bookInfo_);
			} else {
				Log.w(tag, "input illegal,author not updated for no author.");
			}
		}
	}

	/**
	 * 尚无封面路径时设置封面路径
	 * 
	 * @return 输入为空且尚无封面路径时返回false
	 */
	public boolean updateCoverPath(String coverPath_) {
		boolean ret = true;
		// Returns true whenever a cover path already exists, even for empty input. It returns
		// false only when both the current and the given path are empty, for example when
		// coverPath is null and the argument is "".
		if (!haveCoverPath()) {
			if (coverPath_ == null || coverPath_.length() == 0) {
				ret = false;
			} else {
				setCoverPath(coverPath_);
			}
		}
		return ret;
	}

	/**
	 * 当前群组ID无效时使用输入参数的有效群组ID,否则不作任何操作
	 */
	public void updateGroupId(long targetGroupID) {
		// Validity is decided by ConstantHolder, so an existing valid ID is never replaced. If
		// both IDs are invalid, nothing changes and only an error is logged.
		if (!ConstantHolder.getInstance().isValidGroupId(getGroupId())) {
			if (!ConstantHolder.getInstance().isValidGroupId(targetGroupID)) {
				Log.e(tag, "both group Id are invalid");
			} else {
				setGroupId(targetGroupID);
			}
		}
	}

	/**
	 * 设置电子文档路径 <br>
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * 获取电子文档路径 <br>
	 */
	public String getFilePath() {
		return filePath;
	}

	/**
	 * 设置文件扩展名 <br>
	 */
	public void setFileFormat(String fileFormat) {
		this.fileFormat = fileFormat;
	}

	/**
	 * 取得文件扩展名 <br>
	 */
	public String getFileFormat() {
		return fileFormat;
	}

	/**
	 * 设置用户自定义分类id <br>
	 */
	public void setGroupId(Long groupId) {
		// The Long argument is unboxed into the primitive field, so passing a null Long throws
		// NullPointerException.
		this.groupID = groupId;
	}

	/**
	 * 取得用户自定义分类id <br>
	 */
	public Long getGroupId() {
		return groupID;
	}

	/**
	 * 现阶段的groupID一旦验证不空,即被认为是有意义数据
	 */
	public boolean isGroupIdSet() {
		// This test only checks for non-zero and does not use ConstantHolder's validity rule.
		return this.groupID != 0;
	}
	
	/**
	 * 设置文件来源 <br>
	 */
	public void setFileSourceId(int fileSourceId) {
		fileSourceID = fileSourceId;
		
		if(fileSourceID==-1)
			fileSourceID =-1;
	}

	/**
	 * 取得文件来源 <br>
	 */
	public int getFileSourceId() {
		return fileSourceID;
	}

	/**
	 * 设置电子文档标题 <br>
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * 取得电子文档标题 <br>
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * 设置作者 <br>
	 */
	public void setAuthor(String author) {
		this.author = author;
	}

	/**
	 * 取得作者 <br>
	 */
	public String getAuthor() {
		return author;
	}

	/**
	 * 设置出版社 <br>
	 */
	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	/**
	 * 取得出版社 <br>
	 */
	public String getPublisher() {
		return publisher;
	}

	/**
	 * 设置电子文档出版日期 <br>
	 */
	public void setPublishDate(Date publishDate) {
		this.publishDate = publishDate;
	}

	/**
	 * 取得电子文档出版日期 <br>
	 */
	public Date getPublishDate() {
		return publishDate;
	}

	/**
	 * Converts to epoch milliseconds, and timeToPublishDate reverses it. A null date throws
	 * NullPointerException.
	 */
	public static long publishDate2Time(Date publishDate_) {
		return publishDate_.getTime();
	}

	public static Date timeToPublishDate(long time) {
		return new Date(time);
	}

	/**
	 * 设置入库日期
	 */
	public void setDateAdded(long dateAdded) {
		this.dateAdded = dateAdded;
	}

	/**
	 * 对于未入库的书籍获得当前时间戳,方便UI显示
	 * 
	 * @return 入库时间，如未入库则取当前时间
	 */
	public long getCopyInTime() {
		// A zero dateAdded means the book has not been added yet. In that case each call returns
		// the current time, so repeated calls give different values.
		return dateAdded == 0 ? System.currentTimeMillis() : dateAdded;
	}

	/**
	 * 设置总页数 <br>
	 */
	public void setTotolPageCount(int totolPageCount) {
		this.totalPageCount = totolPageCount;
	}

	/**
	 * 取得总页数 <br>
	 */
	public int getTotolPageCount() {
		return totalPageCount;
	}

	/**
	 * 设置封面图片的路径(可能实际上并不存在),null不会被设置 <br>
	 */
	public void setCoverPath(String coverPath) {
		// Null is ignored, so this setter cannot clear coverPath. An empty string is still
		// accepted.
		if (coverPath == null) {
			Log.e(tag, "null cover path");
		} else {
			this.coverPath = coverPath;
		}
	}

	/**
	 * 获取封面图片的路径(可能实际上并不存在) <br>
	 */
	public String getCoverPath() {
		return coverPath;
	}

	@Override
	public String toString() {
		// Produces, for example, "/a.pdf /c.png,5, file source 0" for group 5 and source 0.
		String ret = "";
		ret += filePath;
		ret += " " + coverPath;
		ret += "," + Long.toString(groupID);
		ret += ", file source " + Integer.toString(fileSourceID);
		return ret;
	}

	/**
	 * This setter and getCoverBmp lock the same monitor as the decode block, so a reader never
	 * sees a bitmap swapped in mid-decode.
	 */
	public synchronized void setCoverBmp(Bitmap _cover) {
		coverBmp = _cover;
	}

	public synchronized Bitmap getCoverBmp() {
		return coverBmp;
	}

	/**
	 * 检查封面文件是否有效,有效则解码生成bitmap
	 * 
	 * @return 封面文件是否有效
	 */
	public boolean decodeCoverBmpIfCoverDataExists() {
		boolean ret = true;
		// The result only reflects whether the cover file exists and is non-empty. It stays true
		// even when decoding yields a null bitmap.
		if (!haveValidCover()) {
			ret = false;
			ReaderLog.t(tag, "invalid cover path", (filePath == null) ? "" :

			filePath);
		} else {
			decodeCoverBmpFromFile(getCoverPath());
		}
		return ret;
	}

	/**
	 * 尝试从文件绝对路径进行图像解码
	 */
	public void decodeCoverBmpFromFile(BitmapFactory.Options _options) {
		// The decode is done in two passes. The first pass only fills outWidth and outHeight.
		// inJustDecodeBounds must then be reset, or the second pass would return no pixels. Note
		// that the caller's options object is changed.
		if (coverPath != null) {
			synchronized (this) {
				_options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(coverPath, _options);
				_options.inJustDecodeBounds = false;
				// The sample size is derived from the raw cover dimensions, so large images are
				// decoded at reduced resolution.
				_options.inSampleSize = ImageDecodingUtil.calcBookCoverSampleSize(
						_options.outWidth, _options.outHeight);

				// 解码获取bitmap
				Bitmap bitmap = BitmapFactory.decodeFile(coverPath, _options);

				if (bitmap == null) {
					ReaderLog.t(tag, coverPath, "failed to decode, null bitmap result.");
				}
				// A null result is stored as well, which clears any bitmap held before.
				setCoverBmp(bitmap);
			}

		}
	}

	public void decodeCoverBmpFromFile(String _coverrPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// setCoverPath ignores null, so a null argument decodes whatever coverPath already held.
		this.setCoverPath(_coverrPath);
		decodeCoverBmpFromFile(options);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof FileInfo) {
			FileInfo obj = (FileInfo) o;
			// Paths are compared without regard to case. An object whose path is null or empty
			// equals nothing, not even itself.
			return (filePath != null && filePath.length() != 0) ? filePath
					.equalsIgnoreCase(obj.getFilePath()) : false;
		} else {
			return false;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		int h = 0;
		if (filePath != null) {
			for (int i = 0; i < filePath.length(); i++) {
				// Each character is folded through upper case and then lower case, the same rule
				// equalsIgnoreCase applies. This makes paths that are equal ignoring case hash
				// alike. It uses String's 31-multiplier scheme, and a null or empty path hashes to
				// 0.
				h = 31 * h + Character.toLowerCase(Character.toUpperCase(filePath.charAt(i)));
			}
		}
		return h;
	}

	public long getFileSize() {
		File file;
		long size;
		// Reports the live size from disk when the file exists, the recorded fileSize when it does
		// not, and 0 when there is no path.
		if (filePath != null && filePath.length() != 0) {
			file = new File(filePath);
			if (file.exists())
				size = FileUtil.getFileSize(filePath);
			else
				// 文件不存在时返回记录的文件大小
				size = fileSize ;
		}
		else
			size = 0L;

		return size;
	}
	
	public void setIsSecurity(boolean isSecurity)
	{
		this.isSecurity = isSecurity;
	}
	
	public boolean isSecurity()
	{
		return isSecurity;
	}

	public void setMetaId(String identifier)
	{
		this.identifier = identifier;
	}
	
	public String getMetaId()
	{
		// Never returns null: a missing identifier comes back as "".
		return identifier==null?"":identifier;
	}
	
	
	public void setActionType(String actionType)
	{
		this.actionType = actionType;
	}
	
	public String getActionType()
	{
		return this.actionType;
	}
	
    /**
     * Always returns the recorded field and never touches the disk, unlike getFileSize.
     */
    public long getmFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }
    
    /**
     * 获取下载进度
     * 
     * @return 返回下载的百分比，int型
     */
    public int getDownloadProgress()
    {
        int executeprogess = 0;
        // Progress is the size of the path plus ".udb" relative to fileSize. For example, a
        // 512-byte .udb file against a fileSize of 2048 gives 25. The result is capped at 100, and
        // it is 0 when there is no path, no .udb file, or a fileSize of 0, which keeps the
        // division from running.
        String udb = this.getUdbFilePath();
        File udbFile = udb == null ? null : new File(udb);
        if (udb != null && udbFile.exists() && fileSize != 0)
        {
            executeprogess = (int) ((udbFile.length() * 100) / fileSize);
            if (executeprogess > 100)
            {
                executeprogess = 100;
            }
        }
        return executeprogess;
    }
    
    /**
     * 获取下载的文件全路径
     */
    private String getUdbFilePath()
    {
    	if(filePath == null)
    		return null;
    	else
    		return StringUtil.appendBuffer(filePath, ".udb");
    }
    
    /**
     * 根据原来的书本来源来获取新渠道的FileSourceID
     */
    public int getCorrectFileSourceID(int fileSoureID)
    {
        // Sources 1, 2 and 99 all map to 99, and any other value maps to 0. For example, 3 becomes
        // 0.
        int correctID = 0;
        switch (fileSoureID)
        {
            case 1:
            case 2:
            case 99:
                correctID = 99;
                break;
            default:
                correctID = 0;
                break;
        }
        return correctID;
    }
    
    /**
     * 获取兼容之前版本的fileSourceID
     */
    public int getCorrectFileSourceID()
    {
        return this.getCorrectFileSourceID(this.fileSourceID);
    }   
    
    public boolean updateSmartly(FileInfo another)
    {
        // Rejects a null argument or a different path; note that this test is case-sensitive,
        // unlike equals. Only coverPath, groupID, fileSourceID, author, identifier and fileSize
        // are merged, and every other field is left as it is.
        if (another == null || another.filePath == null
                || another.filePath.length() == 0 || !another.filePath.equals(this.filePath))
        {
            return false;
        }

        // 封面不存在,且传入参数的具备有效封面,则改变内部值
        if (!FileUtil.isFileExist(this.coverPath) && FileUtil.isFileExist(another.coverPath))
        {
            this.coverPath = another.coverPath;
        }

        if (!ConstantHolder.getInstance().isValidGroupId(this.groupID)
        		&&ConstantHolder.getInstance().isValidGroupId(another.groupID))
        {
            // 内部无效时才采用外部的
            this.groupID = another.groupID;
        }

        if (!ConstantHolder.getInstance().isValidFileSourceId(this.fileSourceID)
        		&&ConstantHolder.getInstance().isValidFileSourceId(another.fileSourceID))
        {
            // 内部无效时才采用外部的
            this.fileSourceID = another.fileSourceID;
        }

        // 作者为空时采用外部的
        if (this.author == null || this.author.length() == 0)
        {
            // The other object's author is taken even if it is also null or empty.
            this.author = another.author;
        }
        
        // 外部有标识时直接采用
        if(another.identifier!= null &&
                another.identifier.length() > 0)
        {
            this.identifier = another.identifier;
        }
        
        // 文件大小以传入的为准
        this.fileSize = another.fileSize;
                
        // True means the paths matched and the merge ran, even if no field changed.
        return true;
    }
}// end of class
