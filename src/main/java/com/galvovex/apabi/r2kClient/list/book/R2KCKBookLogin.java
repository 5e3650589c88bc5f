/*
 * Logs in on a worker thread and stores the returned token in R2KCKBookInfo.mytolen. It then posts
 * either a download (18) or a shelf load (8) to the second handler, with the book id as the
 * payload. The first handler is stored but never used in run.
 */
package com.galvovex.apabi.r2kClient.list.book;

import android.os.Handler;
import android.os.Message;

import com.galvovex.apabi.r2kClient.api.book.R2KCKApabiProtocal;
import com.galvovex.apabi.r2kClient.utils.book.R2KCKApabiTokenXMLParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class R2KCKBookLogin implements Runnable{	 
	private Handler shandler=null;
	private Handler lhandler=null;
	private Object bookid;	
	Boolean check=true;
	public R2KCKBookLogin(Handler shandler, Handler lhandler, Object bookid){
	    this.shandler = shandler;
	    this.lhandler=lhandler;  
	    this.bookid=bookid;
	    
	 }
	/**
	 * Returns the response body as a stream only on HTTP 200. Any other status, or an exception, returns
	 * null, and the caller passes that to the token parser.
	 */
	public static InputStream getDatasGet(String httpUrl) throws IOException{
	  InputStream content = null;  
	  HttpGet httpRequest = new HttpGet(httpUrl); 
	  HttpClient httpclient = new DefaultHttpClient();   //取得HttpClient 对象    
	  try { 
	   HttpResponse httpResponse = httpclient.execute(httpRequest);  //请求httpClient      
	   if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) //判断是否请求成功     
	   {       
	    // The body is copied into memory so the stream stays readable after the finally block
	    // shuts down the connection manager.
	    content = new ByteArrayInputStream(EntityUtils.toByteArray(httpResponse.getEntity()));     
	    } 
	} catch (Exception e) {      
		e.printStackTrace();     
	} finally {
		httpclient.getConnectionManager().shutdown();
	}
	  return content;    
	   }   
    public void run() {
		//登录获取tolen
		try {
		    String loginUrl = R2KCKApabiProtocal.login_Book(R2KCKApabiProtocal.username ,R2KCKApabiProtocal.psw);
		    InputStream mInputStream = getDatasGet(loginUrl);		
			// The token is parsed even when getDatasGet returned null for a failed request; what
			// the parser does with null decides the stored value.
			R2KCKBookInfo.mytolen = R2KCKApabiTokenXMLParser.getToken(mInputStream);
			if (R2KCKBookInfo.beforeDown ==1) {
				Message message = new Message();			
				message.obj = bookid;
				message.what = 18;
				lhandler.sendMessage(message);
			}else{	
				Message message = new Message();	
				message.obj = bookid;
				message.what = 8;
				lhandler.sendMessage(message);
			}		
		} catch (IOException e) {			
			e.printStackTrace();
		} catch (Exception e) {			
			e.printStackTrace();
		}	
	}		
}
