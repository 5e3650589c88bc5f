/*
 * Wraps a native text-document library. init and destroy forward to private natives, and CreateDoc
 * opens a file and wraps the native handle in mTXTFile in a TXTDocWrapper.
 */
package com.galvovex.txtkit;

public class TXTAPIWrapper
{

	/**
	 * Static, so every instance shares it. Each constructor call resets it to 0, and CreateDoc
	 * proceeds only while it is above zero.
	 */
	private static long mInitialized = 1;

	private long mTXTFile = 0;

	public TXTAPIWrapper()
	{
		mInitialized = 0;
	}

	public long GetTXTFile()
	{
		return mTXTFile;
	}

	public static long getInitialized()
	{
		return mInitialized;
	}

	/**
	 * Returns null when mInitialized is not above zero or when Create fails. Otherwise it returns
	 * a new wrapper built from the current value of mTXTFile.
	 */
	public TXTDocWrapper CreateDoc(String filePath)
	{
		if (mInitialized > 0)
		{
			if (Create(filePath))
			{
				return new TXTDocWrapper(mTXTFile);
			}
		}
		return null;
	}

	public boolean init(String wordLibPath, String tmpWorkFlodr)
	{
		return Init(wordLibPath, tmpWorkFlodr);
	}

	public boolean destroy()
	{
		return Destroy();
	}

	/**
	 * 功能：创建文档对象 参数：szFilePath，文档全路径文件名称 返回值：成功返回true，否则false
	 */
	private native boolean Create(String szFilePath);

	/**
	 * 功能：销毁文档对象 返回值：成功返回true，否则false
	 */
	private native boolean Destroy();

	/**
	 * 功能：初始化
	 * 参数：szFontDir：字库存放目录
	 * szUserDir：系统工作文件(库)存放目录
	 * 返回值：成功返回true，否则false
	 */
	private native boolean Init(String szFontDir, String szUserDir);

	public native boolean DestroyDoc(TXTDocWrapper doc);

	/**
	 * 功能：注册字体信息
	 */
	public native int RegisterFontFaceName(String szFontFamilyName, String szFontPathName);

}
