package com.galvovex.txtkit;

/**
 * Text converter handed to TXTDocWrapper.nativeOpen: the documents are read as UTF-8 text.
 */
public class TXTTextConverter
{
	private static TXTTextConverter sConverter = null;

	public static synchronized TXTTextConverter getTextConverter()
	{
		if (sConverter == null)
			sConverter = new TXTTextConverter();
		return sConverter;
	}
}
