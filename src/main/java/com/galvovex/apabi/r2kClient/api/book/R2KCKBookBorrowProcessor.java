/*
 * Borrows and returns DRM-protected books and downloads their content. borrow fetches a trigger
 * document, has a DRM processor build a license request from it, posts that request to the rights
 * issuer URL the processor reports, and saves the returned license through a second processor
 * instance. returnBook follows the same pattern with an existing license file to build, post and
 * validate a return request. Both create the processor on a shared cache work directory, and both
 * destroy every processor they create before returning. HTTP transfers go through getCfxContent
 * and getRelRequestData, and both read bodies through readStream.
 */
package com.galvovex.apabi.r2kClient.api.book;

import android.util.Log;

import com.galvovex.apabi.r2kClient.list.book.R2KCKBookInfo;
import com.galvovex.apabi.r2kutils.FileUtil;
import com.galvovex.apabi.r2kutils.HttpUtils;
import com.galvovex.apabikit.juscenter.DRMProcessorAssistant;
import com.galvovex.drmkit.DRMProcessorWrapper;
import com.galvovex.drmkit.DmBytesArray;
import com.galvovex.drmkit.DmList;
import com.galvovex.drmkit.DmString;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;

public class R2KCKBookBorrowProcessor {
	
	private static final String BORROW_INFO_GET_REQUEST_ERROR = "Get cfx Request error";
	private static final String BORROW_INFO_SET_CFX_ERROR = "Failed Parse Trigger Stream";
	private static final String BORROW_INFO_GET_CFX_ERROR = "Failed Download Trigger";
	private static final String BORROW_INFO_SET_LICENCE_ERROR = "SetLicenseFileName error";
	private static final String BORROW_INFO_SAVE_LICENCE_ERROR = "SaveLicense error:";
	/**
	 * Fallback trigger URL used when borrow gets no download URL; the URL-encoded meta id is
	 * appended after "metaid=".
	 */
	private static String LOCAL_SERVAR_CFX_BASEURL = System.getProperty("r2k.server", "http://127.0.0.1:8080/") + "api/ebook/circulate/gettrigger?metaid=";

	/**
	 * Returns "" on success, or one of the error constants on failure (the save error also carries
	 * the processor's text). As side effects it writes a status message to the static
	 * R2KCKBookInfo.download field on each failure and fills triggerInfo.ContentURI.
	 */
	public static String borrow(String cfxDowloadUrl,
			String voucherFilePath, R2KCKTriggerInfo triggerInfo, String deviceId, String metaId) {
		// 1. 从地址中读取cfx的内容。
		if (null == cfxDowloadUrl || cfxDowloadUrl.length() == 0) {
			// The one-argument URLEncoder.encode uses the platform default charset.
			cfxDowloadUrl = LOCAL_SERVAR_CFX_BASEURL + URLEncoder.encode(metaId);
		}
		
		// A null or zero-length body counts as failure, whether the HTTP status was not 200 or the
		// read threw.
		byte[] triggerBuffer = getCfxContent(cfxDowloadUrl);
		if (null == triggerBuffer || triggerBuffer.length == 0) {
			R2KCKBookInfo.download = "下载引导文件失败";
			Log.i("download_tai", R2KCKBookInfo.download);
			return BORROW_INFO_GET_CFX_ERROR;
		}

		// 2. 利用cfx的内容拼request.xml
		String drmWorkDir = FileUtil.getCacheRootPath() + "/Cache/workdir";
		// The work directory is created if missing before a processor is created on it; the mkdirs
		// result is not checked.
		File workFile = new File(drmWorkDir);
		if (!workFile.exists()) {
			workFile.mkdirs();
		}
		DRMProcessorWrapper drmWrapper = DRMProcessorAssistant.create(drmWorkDir, deviceId);

		// From here on, every early return destroys the wrapper first, so each failure path
		// releases the processor.
		int SetCFXError = DRMProcessorAssistant.SetCFXStream(drmWrapper, triggerBuffer);
		if (SetCFXError != 0) {
			destroyDRMWrapper(drmWrapper);
			R2KCKBookInfo.download = "解析引导文件失败";
			Log.i("download_tai", R2KCKBookInfo.download);
			return BORROW_INFO_SET_CFX_ERROR;
		}
		DmBytesArray request = new DmBytesArray();
		// The extension data goes into the /RORequest/ReaderData node of the request built next;
		// the return code of this call is not checked.
		DRMProcessorAssistant.AddExtentionData(drmWrapper, "/RORequest/ReaderData", 
				"$UserID=$Reader_Version=1001001$Action=Borrow$Client_type=Android");
		int requesterror = DRMProcessorAssistant.GetRequest(drmWrapper, request);
		if (requesterror != 0) {
			destroyDRMWrapper(drmWrapper);
			R2KCKBookInfo.download = "请求证书串失败";
			Log.i("download_tai", R2KCKBookInfo.download);
			return BORROW_INFO_GET_REQUEST_ERROR;
		}

		// 获取cfx中的权限仓库URL和内容IRI，对权限仓库发送请求，并保存证书。

		byte[] requestData = request.result;

		DmList urlList = new DmList();

		// 获取RightsIssuer链接，发给策略服务器意为请求证书。
		DRMProcessorAssistant.GetLicenseUrl(drmWrapper, urlList);
		// Only item 0 is used as the rights issuer URL that the license request is posted to.
		String rightsIssuerURI = urlList.getItem(0);

		DRMProcessorAssistant.GetContentUrl(drmWrapper, urlList);
		// 获取要下载的内容URI。
		triggerInfo.ContentURI = urlList.getItem(0);

		// 向权限服务器获得相关数据包
		byte[] resultData = getRelRequestData(rightsIssuerURI, requestData);

		// A null result covers a non-200 response, an exception and a failed body read in
		// getRelRequestData.
		if (resultData == null) {
			destroyDRMWrapper(drmWrapper);
			R2KCKBookInfo.download = "下载证书内容文件失败";
			Log.i("download_tai", R2KCKBookInfo.download);
			return BORROW_INFO_SET_LICENCE_ERROR;
		}
		destroyDRMWrapper(drmWrapper);
		// The first processor is destroyed once the request bytes and URLs have been taken out of
		// it; the license is saved through a fresh processor on the same work directory and device
		// id, so only resultData and voucherFilePath carry over.
		drmWrapper = DRMProcessorAssistant.create(drmWorkDir, deviceId);
		// 保存证书。
		int setLicenseFileNameResult = DRMProcessorAssistant.SetLicenseFileName(drmWrapper, voucherFilePath);
		if (setLicenseFileNameResult != 0) {
			destroyDRMWrapper(drmWrapper);
			R2KCKBookInfo.download = "下载证书内容文件失败";
			Log.i("download_tai", R2KCKBookInfo.download);
			return BORROW_INFO_SET_LICENCE_ERROR;
		}
		DmString errorInfo = new DmString();
		// A nonzero result is reported with errorInfo.result, which is appended to the returned
		// message and also stored as the download status.
		int result = DRMProcessorAssistant.SaveLicense(drmWrapper, resultData, errorInfo);
		Log.e("DRM", "result:" +  result + " errorInfo:" + errorInfo.result);
		if (result != 0) {
			destroyDRMWrapper(drmWrapper);
			R2KCKBookInfo.download = errorInfo.result;
			Log.i("download_tai", R2KCKBookInfo.download);
			return BORROW_INFO_SAVE_LICENCE_ERROR + errorInfo.result;
		}
		Log.i("borrow_ad", cfxDowloadUrl);
		destroyDRMWrapper(drmWrapper);
		return "";
	}

	/**
	 * 因为要多次的使用这样的方法所以定义一个函数进行包装
	 * @param drmWrapper
	 */
	private static void destroyDRMWrapper(DRMProcessorWrapper drmWrapper) {
		drmWrapper.Destroy();
	}

	/**
	 * Returns the body of a GET to cfxDowloadUrl, or null for a non-200 status or any exception;
	 * the connection is disconnected on every path.
	 */
	private static byte[] getCfxContent(String cfxDowloadUrl) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(cfxDowloadUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);

            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
            	Log.e("BORROW", "responseCode:" + responseCode);
            	connection.disconnect();
            	return null;
            }
            InputStream stream = connection.getInputStream();
            int size = 65536;
            byte[] content = readStream(stream);
            byte[] result = null;

            if (content != null) {
                // A body shorter than 65536 bytes is zero-padded to exactly 65536 (for example,
                // 1000 bytes become 1000 data bytes plus 64536 zeros); longer bodies are returned
                // unchanged.
                result = content.length < size ? Arrays.copyOf(content, size) : content;
            }
            
          	if (stream != null) {
        		stream.close();
        	}
        	connection.disconnect();
        	
        	return result;
        } catch (Exception e) {
        	e.printStackTrace();
        	if (connection != null) {
        		connection.disconnect();
        	}

        }
    
    return null;
			
	}


	/**
	 * Posts the raw request bytes to the given URL and returns the response body. It returns null
	 * for a non-200 status, for any exception, or when readStream fails.
	 */
	private static byte[] getRelRequestData(String rightsIssuerURI,
			byte[] request) {
		HttpURLConnection con = null;
		byte[] result = null;
		try {
			URL url = new URL(rightsIssuerURI);
			con = (HttpURLConnection) url.openConnection();

			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);

			con.setRequestMethod("POST");
			con.setInstanceFollowRedirects(true);
			con.setUseCaches(false);

			// The body must be written and the stream closed before getResponseCode, which sends
			// the request and waits for the reply.
			OutputStream outStream = con.getOutputStream();
			outStream.write(request);
			outStream.flush();
			outStream.close();

			int responseCode = con.getResponseCode();
			if (responseCode != HttpURLConnection.HTTP_OK) {
				con.disconnect();
				return null;
			}

			InputStream inputStream = con.getInputStream();
			if (inputStream != null) {
				result = readStream(inputStream);
				inputStream.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after a successful read and after an exception, so the connection is always
		// released; the non-200 path disconnects itself before returning.
		if (con != null) {
			con.disconnect();
		}
		return result;

	}
	
	/**
	 * Copies the stream in 1024-byte chunks until read returns -1 and returns all bytes, or null
	 * on IOException; the stream is left open for the caller to close.
	 */
	private static byte[] readStream(InputStream is){
		ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
		byte[] buff = new byte[1024];
		int len = 0;
		try {
			while( (len = is.read(buff)) != -1 ){
				baos.write(buff,0,len);
			}
			byte[] result = baos.toByteArray();
			baos.close();
			return result;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	

	/**
	 * 归还图书
	 * @param voucherPath
	 * @param deviceId
	 * @return
	 */
	public static boolean returnBook(String voucherPath, String deviceId) {

		// Stays false unless every DRM step returns 0, the server answers, and ValidateReturn
		// accepts the reply; a null voucherPath returns false without creating a processor.
		boolean returnResult = false;
		if (null != voucherPath) {
			String drmWorkDir = FileUtil.getCacheRootPath() + "/Cache/workdir";
			Log.i("token", "缓存根目录" + drmWorkDir);
			File workFile = new File(drmWorkDir);
			if (!workFile.exists()) {
				workFile.mkdirs();
			}
			DRMProcessorWrapper dpw = DRMProcessorAssistant.create(drmWorkDir, deviceId);

			// 2. 将voucherPath中的内容读取出来，组装成回收证书的请求
			int setLicenseFileNameResult = DRMProcessorAssistant.SetLicenseFileName(dpw, voucherPath);
			if (setLicenseFileNameResult != 0) {
				destroyDRMWrapper(dpw);
				return returnResult;
			}
			// 添加一些相关的扩展数据
			String strParaXPath = "/ROLogOffRequest/ReaderData", strParaValue = "$UserID=$Reader_Version=$Action=Return";
			int addExtentionDataResult = DRMProcessorAssistant.AddExtentionData(dpw, strParaXPath, strParaValue);
			if (addExtentionDataResult != 0) {
				destroyDRMWrapper(dpw);
				return returnResult;
			}

			// 3. 获取归还许可证请求目的url
			DmList urlList = new DmList();
			int getReturnLicenseUrlResult = DRMProcessorAssistant.GetReturnLicenseUrl(dpw, urlList);
			if (getReturnLicenseUrlResult != 0) {
				destroyDRMWrapper(dpw);
				return returnResult;
			}

			// 生成归还请求
			DmBytesArray request = new DmBytesArray();
			int getReturnRequestResult = DRMProcessorAssistant.GetReturnRequest(dpw, request);
			if (getReturnRequestResult != 0) {
				destroyDRMWrapper(dpw);
				return returnResult;
			}

			// 4. 向回收查验许可证地址发送请求，得到Return响应证书
			byte[] resultBuffer = getRelRequestData(urlList.getItem(0), request.result);
			DmString outError = new DmString();
			// With no server response the method skips validation and still reaches the destroy
			// call below, returning false.
			if (null != resultBuffer) {
				// 验证返回的内容
				// 返回值为0，则表示RO文档验证通过
				int drmResult = DRMProcessorAssistant.ValidateReturn(dpw, resultBuffer, outError);
				if (drmResult != 0) {
					destroyDRMWrapper(dpw);
					return returnResult;
				} else {
					returnResult = true;
				}

			}
			destroyDRMWrapper(dpw);
		}
		return returnResult;
	}

	
	/**
	 * Returns true only when a stream was obtained and saveFile completed without an IOException;
	 * contentURI is first reduced by getContentURL to one HTTP URL.
	 */
	public static boolean downladCebxFile(String contentURI, String cebxFilePath) {
		boolean result = false;
		// 获取到该书的cebx文件URI后保存到cebxFilePath
		InputStream is = null;

		try {
			Log.i("download_ad", contentURI);
			is = HttpUtils.getDatasGet(getContentURL(contentURI));
			if (is != null) {
				FileUtil.saveFile(cebxFilePath, is);
				result = true;
			}
			return result;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String getContentURL(String URIS) {
		String ContentURL = "";
		String[] contentUrls = URIS.split(";");
		for (int i = 0; i < contentUrls.length; i++) {
			//对URI字串的处理
			if (contentUrls[i].regionMatches(true, 0, "HTTP", 0, 4)) {
				ContentURL = normalizeURL(contentUrls[i]);
				break;
			}
		}
		if (ContentURL.length() < 0) {
			ContentURL = "";
		}
		return ContentURL;
	}

	/**
	 * Encodes the string with the platform default charset and rebuilds it byte by byte, turning
	 * spaces and all non-ASCII bytes into %xx escapes.
	 */
	public static String normalizeURL(String srcURL) {
		String formatURL = "";

		// 把非字符转换为%xx形式的字符串

		// convert the src URI to byte array
		byte[] buffer = srcURL.getBytes();

		// 巡位转换URL字符串
		for (int i = 0; i < buffer.length; i++) {
			byte c = buffer[i];
			// Bytes above 0x7F are negative in Java; formatting a Byte with %x adds 256 first, so
			// the byte 0xC3 (-61) becomes "%c3" and a space becomes "%20", in lowercase hex.
			if (c < 0 || c == 0x20) {
				// 转换成%xx字符串

				formatURL = formatURL + String.format("%%%02x", c);
			}
			else {
				formatURL = formatURL + (char) c;

			}
		}
		return formatURL;
	}

}
