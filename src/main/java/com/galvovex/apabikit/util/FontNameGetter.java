/*
 * Reads a font file's family name from its TrueType-style name table, choosing a charset for each
 * name record it decodes. getFontName opens the file as a RandomAccessFile and guesses a file-wide
 * text charset, then reads the 12-byte offset table and walks the 16-byte directory entries to
 * find the "name" tag. It then scans the 12-byte name records, jumping to each selected record's
 * string and back to the record list. The open reader and the guessed charset are shared fields,
 * so openFile must succeed before any read, seek or getPos call, and every return after a
 * successful open in getFontName closes the reader. getFontEncode runs a similar scan over
 * encoding records, and small big-endian helpers build the 2- and 4-byte fields.
 */
package com.galvovex.apabikit.util;

import android.content.Context;
import android.content.res.Configuration;

import com.galvovex.apabikit.domain.doc.txt.charset.ComplexFileEncodingGetter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

public class FontNameGetter {
    
    /**
     * Fields of the font's leading offset table; the two version fields decide whether the file is
     * accepted, and numOfTables bounds the directory scan.
     */
    static class OffsetTable
    {
       int majorVersion;
       int minorVersion;
       int numOfTables;
    };
 
    /**
     * One directory entry; uOffset is an absolute file position, passed straight to seek before
     * the table's header is read.
     */
    static class TableDirectory
    {
       String szTag;
       int uCheckSum;
       int uOffset;
       int uLength;
    };
 
    /**
     * Name table header: uNRCount is the number of 12-byte records that follow it, and
     * uStorageOffset is where string data starts, relative to the table's own offset.
     */
    static class NameTableHeader
    {
       int uFSelector;
       int uNRCount;
       int uStorageOffset;
    };
 
    /**
     * One name record, reused for every record in the scan; the length and offset fields are
     * filled only for records that pass the language and name ID checks, and uStringOffset is
     * relative to the storage area.
     */
    static class NameRecord
    {
       int uPlatformID;
       int uEncodingID;
       int uLanguageID;
       int uNameID;
       int uStringLength;
       int uStringOffset;
    };

    /**
     * Header read by getFontEncode; only uEncodeTables, the count of 8-byte encoding records after
     * it, is filled.
     */
    static class CmapHeader
    {
       int uTableVersion;
       int uEncodeTables;
    };

    /**
     * One 8-byte encoding record; lOffset is built as a signed 32-bit int and then widened, and it
     * is added to the table offset to reach its subtable.
     */
    static class CmapSubTables
    {
       int uPlatformID;
       int uEncodingID;
       long lOffset;
    };

    /**
     * Java charset names passed to new String when a name record's platform and language pick a
     * specific decoder.
     */
    public static final String MAC_SIMPLE_CHN_ENCODING = "GBK";
    public static final String MAC_TRADITIONAL_CHN_ENCODING = "Big5"; 
    public static final String MAC_UNICODE_ENCODING = "ucs-2";
    public static final String MAC_JA_ENCODING = "iso-2022-jp";
    public static final String MS_DEFAULT_ENCODING = "UTF-16BE";
    

    /**
     * Platform and language IDs that the is*Language checks and the charset pickers compare
     * against name records.
     */
    public static final int MS_PLATFORM_ID = 3;
    public static final int ENG_MS_lANGUAGE_ID = 0x0409; //English
    public static final int TRADITIONAL_CHN_MS_lANGUAGE_ID = 0x0404; //Chinese
    public static final int SIMPLE_CHN_MS_lANGUAGE_ID = 0x0804; //Chinese
    public static final int JA_MS_lANGUAGE_ID = 0x0411; //Japanese
    
    public static final int MAC_PLATFORM_ID = 1;
    public static final int ENG_MAC_lANGUAGE_ID = 0; //English
    public static final int JA_MAC_lANGUAGE_ID = 11; //Japanese
    public static final int TRADITIONAL_CHN_MAC_lANGUAGE_ID = 19; //Chinese
    public static final int SIMPLE_CHN_MAC_lANGUAGE_ID = 33; //Chinese 
    
    public static final int ENG_MS_SPECIFIC_ENCODING_ID = 1;
    public static final int CHN_MS_SPECIFIC_ENCODING_ID = 1;
    public static final int JA_MS_SPECIFIC_ENCODING_ID = 1;
     
    
    public static final int ENG_MAC_SPECIFIC_ENCODING_ID = 0;
    public static final int JA_MAC_SPECIFIC_ENCODING_ID = 1;
    public static final int TRADITIONAL_CHN_MAC_SPECIFIC_ENCODING_ID = 2;
    public static final int SIMPLE_CHN_MAC_SPECIFIC_ENCODING_ID = 25;
    
    /**
     * Set by openFile; every read, seek and getPos call goes through it, so they are only
     * meaningful between a successful openFile and close.
     */
    private RandomAccessFile mFileReader = null;
    /**
     * Charset guessed for the whole file by ComplexFileEncodingGetter; it decodes table tags and
     * serves as the fallback for name strings when no platform rule picks a charset.
     */
    private String mEncode = null;
    /**
     * Opens the file read-only and guesses its text charset; returns true only when both steps
     * finish without an IOException, and false when the file cannot be opened.
     */
    boolean openFile(String filePath)
    {
        boolean openSuccess = false;
        try {
            mFileReader = new RandomAccessFile(filePath, "r"); 
            ComplexFileEncodingGetter encodingGetter = new ComplexFileEncodingGetter();
            mEncode = encodingGetter.getFilecharset(new File(filePath));
            openSuccess = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return openSuccess;
    }
    
    /**
     * Masks to 0..255 so a negative byte such as -1 (0xFF) becomes 255 instead of sign-extending.
     */
    static int byteAsInt(byte b) {
        return b & 0xFF;
    }

    /**
     * Combines two bytes big-endian, the byte order font tables use: bytes 0x01 and 0x2C give 300.
     */
    static int getIntValue(byte b1, byte b2){
        return byteAsInt(b1) << 8 | byteAsInt(b2);
    }

    /**
     * Big-endian 32-bit combine; a first byte of 0x80 or above gives a negative int, because the
     * result is a signed int.
     */
    static int getIntValue(byte b1, byte b2, byte b3, byte b4)
    {
       return byteAsInt(b1) << 24 | (byteAsInt(b2) << 16) | (byteAsInt(b3) << 8) | 
              byteAsInt(b4);
    }

    /**
     * Reads the four bytes from index to index+3, so the buffer must be at least index+4 long.
     */
    static int getIntValue( byte[] buf, int index )
    {
    	return getIntValue(buf[index], buf[index+1], buf[index+2], buf[index+3]);
    }
    
    /**
     * Returns -1 when the file pointer cannot be read.
     */
    long getPos()
    {
        long pos = -1;
        try {
            pos = mFileReader.getFilePointer();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return pos;     
    }
    
    /**
     * Returns the count from RandomAccessFile.read, which can be smaller than buffer.length near
     * the end of the file, or -1 at end of file or on an IOException.
     */
    int read(byte[] buffer)
    {
    	int bytesRead = -1;
    	try {
            bytesRead = mFileReader.read(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytesRead;    
    }
    
    void close()
    {
        try {
            mFileReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
 
    /**
     * Moves the pointer and prints the requested position to standard output when the pointer does
     * not land there; errors are only logged, so callers carry on from wherever the pointer is.
     */
    void seek(long pos)
    {
        try {
        	mFileReader.seek(pos);
        	if (pos != mFileReader.getFilePointer())
        	{
        		System.out.print("failed");
        		System.out.print(pos);
        	}
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the decoded family name (name ID 1) from records in the listed languages, or null
     * when the file is empty or unreadable, is not version 1.0, has no name table, has a short
     * header or record read, or holds no matching record.
     */
    public String getFontName(String fontFilePath)
    {
        String csFontName = null;
        if (!openFile(fontFilePath))
            return null;
         
        try {
        
	        // An empty file is rejected before any header read.
	        if( mFileReader.length()==0 )
	        {
	        	close();
	        	return null;
	        }
        } catch (IOException e) {
            e.printStackTrace();
            close();
            return null;
        }

        // The 12-byte offset table holds the major and minor version, the table count and search
        // fields; only the first six bytes are used.
        byte[] offsetTableBuf = new byte[12];
        
        int dwByteRead = read(offsetTableBuf);

        // Only end of file is rejected here; after a short read the rest of the new buffer stays
        // zero.
        if (-1 == dwByteRead)
        {
        	close();
        	return null;
        }
        
        OffsetTable offsetTable = new OffsetTable();
        
        offsetTable.majorVersion = getIntValue( offsetTableBuf[0], offsetTableBuf[1] );
        offsetTable.minorVersion = getIntValue( offsetTableBuf[2], offsetTableBuf[3] );
        offsetTable.numOfTables = getIntValue( offsetTableBuf[4], offsetTableBuf[5] );
        
        // Only version 1.0 (bytes 00 01 00 00) is accepted.
        if (1 != offsetTable.majorVersion
               || 0 != offsetTable.minorVersion )
        {
        	close();
        	return null;
        }
		
		TableDirectory tblDir = new TableDirectory();
		
        int uIndex = 0;

        boolean bFound = false;
        
        byte[] tableDirBuf = new byte[16];

        // Entries are read one after another from just after the offset table: a 4-byte tag, then
        // the checksum, offset and length, each 4 bytes.
        for (uIndex = 0; uIndex < offsetTable.numOfTables; uIndex++)
        {
        	dwByteRead = read(tableDirBuf);
           
           // The tag is decoded with the file-wide charset and compared case-insensitively with
           // "name".
           String csTemp = getStringByBytes(tableDirBuf, 4);
           if( csTemp.compareToIgnoreCase("name") == 0 )
           {
        	   bFound = true;
   
        	   tblDir.uOffset = getIntValue( tableDirBuf, 8 );
        	   tblDir.uLength = getIntValue( tableDirBuf, 12 );
        	   
		   		break;
           }
        }
        
        if (!bFound)
        {
        	close();
        	return csFontName;
        }
       
       
       // Jumps to the name table; its 6-byte header starts with a 2-byte field that is skipped,
       // then the record count and the storage offset.
       seek(tblDir.uOffset);
        
       NameTableHeader ttNTHeader = new NameTableHeader();

       byte[] nameTableHeaderBuf = new byte[6];
       dwByteRead = read(nameTableHeaderBuf);
       if (6 != dwByteRead )
       {
       	   close();
    	   return null;
       }

       ttNTHeader.uNRCount = getIntValue( nameTableHeaderBuf[2], nameTableHeaderBuf[3] );
       ttNTHeader.uStorageOffset = getIntValue( nameTableHeaderBuf[4], nameTableHeaderBuf[5] );
       
       NameRecord ttRecord = new NameRecord();

       byte[] nameRecordBuf = new byte[12];
       // Records are read in sequence, and reading a string moves the pointer, so the position is
       // saved before each string read and restored after it to keep the next record in line.
       for (uIndex = 0; uIndex < ttNTHeader.uNRCount; uIndex++)
       {
    	   dwByteRead = read(nameRecordBuf);
    	   if (nameRecordBuf.length != dwByteRead)
    	   {
    		   close();
    		   return null;
    	   }
       	   
           ttRecord.uPlatformID = getIntValue( nameRecordBuf[0], nameRecordBuf[1] );
           ttRecord.uEncodingID = getIntValue( nameRecordBuf[2], nameRecordBuf[3] );
           ttRecord.uLanguageID = getIntValue( nameRecordBuf[4], nameRecordBuf[5] );
           ttRecord.uNameID = getIntValue( nameRecordBuf[6], nameRecordBuf[7] );

          // Only family-name records (name ID 1) that pass a language check are decoded; any other
          // record costs just its 12 bytes.
          if ( (isSimpleChnLanguage(ttRecord) || isTraditionChnLanguage(ttRecord) ||
        		  isEngLanguage(ttRecord) || isJaLanguage(ttRecord)) && ttRecord.uNameID == 1 )
          {
        	  ttRecord.uStringLength = getIntValue( nameRecordBuf[8], nameRecordBuf[9] );
        	  ttRecord.uStringOffset = getIntValue( nameRecordBuf[10], nameRecordBuf[11] );

	          long nPos = getPos(); //存储上次读取的偏移
	
	          // String position = table offset + storage offset + record offset; for a table at
	          // 1000 with storage at 200 and a record offset of 30 the read starts at 1230.
	          seek(tblDir.uOffset + ttRecord.uStringOffset + ttNTHeader.uStorageOffset);
	          //读取当前数据
	          byte[] lpszNameBuf = new byte[ttRecord.uStringLength];
	          int dwBytesRead = read(lpszNameBuf);
	          
	          // Each decoded record overwrites csFontName, so the result is the last match unless
	          // a Simplified Chinese Microsoft record ends the loop first; a read of -1 or 0 keeps
	          // the earlier name.
	          if (dwBytesRead > 0)
	          {
	        	  csFontName = getStringByBytes(ttRecord, lpszNameBuf);
	              //找到匹配的语言则跳出
	              if(ttRecord.uLanguageID == SIMPLE_CHN_MS_lANGUAGE_ID)
	            	  break;
	          }
	          //返回上次偏移
	          seek(nPos);
          }
       }
       close();
       return csFontName;
    }    
 
    /**
     * For each encoding record whose platform and encoding IDs equal ttRecord's, decodes
     * ttRecord.uStringLength bytes from its subtable with the name-record charset rules; returns
     * null on a null argument or a short header or record read. It needs an open reader and closes
     * it before returning.
     */
    public String getFontEncode(OffsetTable offsetTable, TableDirectory tblDir, NameRecord ttRecord)
    {
        String csFontEncode = null;
        if (offsetTable == null || tblDir == null || ttRecord == null)
            return csFontEncode;
        
        //Encoding Table Record accounts for 8 bytes in total
        //2 PlatformID + 2 EncodingID + 4 Subtable offset pointer
        //Following is Subtable and its length is not fixed
        seek(tblDir.uOffset);
         
        //CMap Header for sub-tables
        CmapHeader ttCmapHeader = new CmapHeader();
        byte[] cmapTableHeader = new byte[4];
        // The 4-byte header holds a version field, which is skipped, and the count of encoding
        // records.
        int dwByteRead  = read(cmapTableHeader);
        if (4 != dwByteRead)
        {
           close();
           return null;
        }
        
        ttCmapHeader.uEncodeTables = getIntValue( cmapTableHeader[2], cmapTableHeader[3] );
      
        CmapSubTables cmapSubTables = new CmapSubTables();
        byte[] cmapSubTablesBuf = new byte[8];
        int uIndex  = 0;
        // Records are 8 bytes each; the pointer is saved and restored around each subtable read so
        // that the next record follows directly.
        for(uIndex = 0; uIndex < ttCmapHeader.uEncodeTables; uIndex++)
        {
            dwByteRead = read(cmapSubTablesBuf);
            if (cmapSubTablesBuf.length != dwByteRead)
            {
                close();
                return null;
            }
            cmapSubTables.uPlatformID = getIntValue( cmapSubTablesBuf[0], cmapSubTablesBuf[1] );
            cmapSubTables.uEncodingID = getIntValue( cmapSubTablesBuf[2], cmapSubTablesBuf[3] );
            cmapSubTables.lOffset = getIntValue( cmapSubTablesBuf, 4);

            //Same Language
            if(isSameLanguage(ttRecord, cmapSubTables))
            {
                long nPos = getPos(); //store the file current offset
                //Seek to the subtable
                seek(tblDir.uOffset + cmapSubTables.lOffset);

                //Read the data out
                byte[] lpszNameBuf = new byte[ttRecord.uStringLength];
                int dwBytesRead = read(lpszNameBuf);
                if (dwBytesRead > 0)
                {
                    csFontEncode = getStringByBytes(ttRecord, lpszNameBuf);
                    if(ttRecord.uLanguageID == SIMPLE_CHN_MS_lANGUAGE_ID)
                        break;
                }
                //Recover last file operation offset
                seek(nPos);
            }
        }
        
        close();
        return csFontEncode;
    }    
  
    /**
     * Decodes the first size bytes with the file-wide charset, or returns null if that charset
     * name is not supported.
     */
    private String getStringByBytes(byte[] buf, int size ) 
    {    	
        String str = null;
        try {
           str = new String(buf,0,size,getCharsetName());
        } catch (UnsupportedEncodingException e) 
        {
           e.printStackTrace();
        }
        return str;
	}

    String getCharsetName()
    {       
        return mEncode;
    }
	
	/**
	 * Picks the charset by platform (the Microsoft rules, the Mac rules, or the file-wide charset
	 * for any other platform) and decodes the whole buffer; returns null if the chosen charset is
	 * not supported.
	 */
	String getStringByBytes(NameRecord ttRecord, byte[] lpszNameBuf ) 
	{
		
         String encoding = null;
         String result = null;
         if(ttRecord.uPlatformID == MS_PLATFORM_ID)
         {
             encoding = getMsStringByBytes(ttRecord, lpszNameBuf);
         }
         else if(ttRecord.uPlatformID == MAC_PLATFORM_ID)
         {
             encoding = getMacStringByBytes(ttRecord, lpszNameBuf);
         }
         else
         {
             encoding = getCharsetName();
         }
         try {
           result = new String(lpszNameBuf, encoding);
         } catch (UnsupportedEncodingException e) {
           e.printStackTrace();
         }
         return result;
	}
	
	/**
	 * For Microsoft records, Simplified Chinese and Japanese strings and any buffer that looks
	 * like two-byte ASCII are read as UTF-16BE; all else falls back to the file-wide charset.
	 */
	String getMsStringByBytes(NameRecord ttRecord, byte[] buf)
	{
	     if(ttRecord.uPlatformID != MS_PLATFORM_ID)
	     {
	         return null;
	     }
	     
	     if( (ttRecord.uLanguageID == SIMPLE_CHN_MS_lANGUAGE_ID) ||
	         (ttRecord.uLanguageID == JA_MS_lANGUAGE_ID ) )
	     {
	         return getChnMsCharsetName();
	     }
	     else if (isUnicode(buf))
	     {
	         return getChnMsCharsetName();
	     }
	     else
	     {
	         return getCharsetName();
	     }
	}
	
	/**
	 * For Mac records, each Chinese language ID and the Japanese one map to their own charset;
	 * otherwise a buffer that looks like two-byte ASCII gets ucs-2 and the rest gets the file-wide
	 * charset.
	 */
	String getMacStringByBytes(NameRecord ttRecord, byte[] buf)
	{
	     if(ttRecord.uPlatformID != MAC_PLATFORM_ID)
	     {
	         return null;
	     }
    
	     if(ttRecord.uLanguageID == SIMPLE_CHN_MAC_lANGUAGE_ID)
	     {
	         return getSimpleChnMacCharsetName();
	     }
	     else if(ttRecord.uLanguageID == TRADITIONAL_CHN_MAC_lANGUAGE_ID)
	     {
	         return getTraditionChnMacCharsetName();
	     }
	     else if(ttRecord.uLanguageID == JA_MAC_lANGUAGE_ID)
	     {
	         return getJaMacCharsetName();
	     }
	     else if (isUnicode(buf))
	     {
	         return getDefaultMacCharsetName();
	     }
	     else
	     {
	         return getCharsetName();
	     }
	} 
	
	 /**
	  * True when every byte pair is a zero byte followed by a byte from 1 to 127, as in 00 41 00
	  * 42 for "AB"; an odd length gives false, and an empty buffer gives true.
	  */
	 private boolean isUnicode(byte[] buf) {
  
	     boolean flag = false;
	     int len = buf.length;
	     if (len % 2 == 0) //每两个字节组成一个字符
	     {
	    	 int i = 0;
	         while(i<len)
	         {
	        	 int a = buf[i];
	        	 int b = buf[i+1];
	        	 if(a!=0 || b<=0 || b>0x7f)
	        	 {
	        		 return false;
	        	 }
	        	 i+=2;
	         }
	         flag = true;
	     }
	     return  flag;
	}
 
	private String getChnMsCharsetName()
	{
		return MS_DEFAULT_ENCODING; 
	}
	
	private String getDefaultMacCharsetName()
	{
		return MAC_UNICODE_ENCODING; 
	}
	 
	private String getSimpleChnMacCharsetName()
	{
		return MAC_SIMPLE_CHN_ENCODING;
	}
	 
	private String getTraditionChnMacCharsetName()
	{
		return MAC_TRADITIONAL_CHN_ENCODING;
	}
	
	private String getJaMacCharsetName()
	{
		return MAC_JA_ENCODING;
	}
	
    /**
     * Sets the configuration's locale to the JVM default as a side effect, then maps it to "ja",
     * "chn" or "eng", or to null for any other locale. Japanese is matched by language code, while
     * China and English are matched against the Locale constants.
     */
    public String getLanguage(Context context){ 

        String country = null;
        Configuration config = context.getResources().getConfiguration();
        config.locale = Locale.getDefault();
        if (Locale.JAPANESE.getLanguage().equals(config.locale.getLanguage())){
            country = "ja";
        }
        else if (config.locale == Locale.CHINA ){
            country = "chn";
        }
        else if (config.locale == Locale.UK || config.locale == Locale.US || config.locale == Locale.ENGLISH) {
            country = "eng";
        }
        return country ;
    } 
	
	
	private boolean isSimpleChnLanguage(NameRecord ttRecord)
	{
	    return (ttRecord.uPlatformID == MS_PLATFORM_ID && ttRecord.uLanguageID == SIMPLE_CHN_MS_lANGUAGE_ID) ||
	           (ttRecord.uPlatformID == MAC_PLATFORM_ID && ttRecord.uLanguageID == SIMPLE_CHN_MAC_lANGUAGE_ID);	   
	}
 
	private boolean isTraditionChnLanguage(NameRecord ttRecord)
	{
	    return (ttRecord.uPlatformID == MS_PLATFORM_ID && ttRecord.uLanguageID == TRADITIONAL_CHN_MS_lANGUAGE_ID) ||
	           (ttRecord.uPlatformID == MAC_PLATFORM_ID && ttRecord.uLanguageID == TRADITIONAL_CHN_MAC_lANGUAGE_ID);	    
	}
	
	
	
    private boolean isEngLanguage(NameRecord ttRecord)
    {
        return (ttRecord.uLanguageID == ENG_MS_lANGUAGE_ID && ttRecord.uPlatformID == MS_PLATFORM_ID)
        ||  (ttRecord.uLanguageID == ENG_MAC_lANGUAGE_ID || ttRecord.uPlatformID == MAC_PLATFORM_ID); 
    }
    
    
    private boolean isJaLanguage(NameRecord ttRecord)
    {
        return (ttRecord.uLanguageID == JA_MS_lANGUAGE_ID && ttRecord.uPlatformID == MS_PLATFORM_ID)
        ||  (ttRecord.uLanguageID == JA_MAC_lANGUAGE_ID || ttRecord.uPlatformID == MAC_PLATFORM_ID); 
    }
 
	
	/**
	 * Pairs an encoding record with a name record by equal platform and encoding IDs; the language
	 * is not compared.
	 */
	private boolean isSameLanguage(NameRecord ttRecord, CmapSubTables cmapSubTables)
	{
	    return  cmapSubTables.uPlatformID == ttRecord.uPlatformID &&
	        cmapSubTables.uEncodingID == ttRecord.uEncodingID;
	 }
}
