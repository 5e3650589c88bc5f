/*
 * Delegates to Commons IO, which reads the stream to its end into a new array; the stream is not
 * closed here.
 */
package com.galvovex.apabikit.util;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * 文件名：BufferConvertUtil.java
 * 功能描述：把输入流读成字节数组.
 */
public class BufferConvertUtil {
    public static byte[] input2byte(InputStream inStream) throws IOException {
        return IOUtils.toByteArray(inStream);
    }
}
