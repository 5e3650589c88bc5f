/*
 * Renders page index 1 of a CEBX file to a bitmap through ApabiKitDoc. Every render runs under one
 * static lock, so only one document is opened at a time across threads. getPageData copies the
 * rendered page into a new RGB_565 bitmap held through a static weak reference, caches it under
 * the file name and records scale factors on the task info. It then saves the copy to storage
 * after leaving the lock. getBigData returns the raw render without caching.
 */
package com.galvovex.apabi.r2kClient.utils.paper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.galvovex.apabi.r2kClient.reading.paper.controller.R2KCKImageCacheMgr;
import com.galvovex.apabi.r2kClient.reading.paper.view.fixed.R2KCKFixedViewerTaskInfo;
import com.galvovex.apabi.r2kutils.ImageUtils;
import com.galvovex.apabikit.ApabiKitDoc;
import com.galvovex.apabikit.def.APABIKIT_DOC_TYPE;
import com.galvovex.commondef.CommonRect;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class R2KCKPageDataParser {
	
	private static Object RENDER_LOCK = new Object();
	
	/**
	 * w and h are the requested size. The image key is set on the task info before the render
	 * result is checked, so it is set even when rendering fails.
	 */
	public static void getPageData(Context context, String filePath, int w ,int h , R2KCKFixedViewerTaskInfo fixedViewerTaskInfo,String strFileName)
	{
		Bitmap newbitmap;
		synchronized(RENDER_LOCK){
			// The returned timing string is discarded; the call only moves the analyzer's
			// timestamp forward.
			R2KCKPerformanceAnalyzer.getInstance().endAndOutput("paper_ApabiKit.isLibraryLoad\t|\t"+filePath);
	        
	        ApabiKitDoc doc = ApabiKitDoc.create(APABIKIT_DOC_TYPE.APABIKIT_DOC_TYPE_CEBX);
	        if(doc == null)
	        {
	            return;
	        }
	        
	        doc.open(filePath, APABIKIT_DOC_TYPE.APABIKIT_DOC_TYPE_CEBX);
	        R2KCKPerformanceAnalyzer.getInstance().endAndOutput("paper_doc.open\t|\t"+filePath);

	        CommonRect displayRect = new CommonRect();
	        
	        
	        Bitmap bitmap = doc.getPageData(1, w, h, displayRect);
	        R2KCKPerformanceAnalyzer.getInstance().endAndOutput("paper_doc.getPageData\t|\t"+filePath);
	        // Each scale is the rendered size over the requested size. For example, a 600x900
	        // display rect with w=800 and h=1000 gives wScale 0.75 and hScale 0.9.
	        float renderedWidth = displayRect.right - displayRect.left;
			float renderedHeight = displayRect.bottom - displayRect.top;
			
			float wScale =renderedWidth/w;
			float hScale =renderedHeight/h;
			fixedViewerTaskInfo.setImageKey(strFileName);
			
			
			// With no bitmap, the document is closed and the method returns before any scale is
			// set or anything is cached.
			if(bitmap==null) {
				doc.close();
				return;
			}

			
			if(toGrayscale(bitmap))
			{
				// getBitmap reads the weak reference set by toGrayscale. The same object is cached
				// here and saved after the lock.
				R2KCKImageCacheMgr.getInstance().addBitmapToMemoryCache(strFileName, getBitmap());
			}else{
				System.out.println("抽图不成功");
			}
			
			fixedViewerTaskInfo.setWscale(wScale);
			fixedViewerTaskInfo.setHscale(hScale);
			
			
			doc.close();
			// This read happens while the lock is still held, because the next render replaces the
			// static reference.
			newbitmap = getBitmap();
		}
		// Saving is skipped for a null bitmap and for a null or empty file name; I/O errors are
		// printed.
		if(newbitmap != null && strFileName!=null && strFileName.length() > 0){
			try {
				ImageUtils.saveMyBitmap(strFileName,newbitmap);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Holds the last copy made by toGrayscale weakly, so the copy can be collected once no cache
	 * or caller keeps it.
	 */
	private static WeakReference<Bitmap> mBitmap;
	/**
	 * Draws bmpOriginal into a new same-sized RGB_565 bitmap with filtering, then recycles the
	 * original, so callers must not use the original afterwards. Returns whether the copy is still
	 * reachable through mBitmap.
	 */
	public static boolean toGrayscale(Bitmap bmpOriginal)
	{        
	    int height = bmpOriginal.getHeight(); 
	    int width = bmpOriginal.getWidth();    

	    Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
	    Canvas c = new Canvas();
	    c.setBitmap(bmpGrayscale);
	    
	    Paint p = new Paint();
	    p.setFilterBitmap(true);
	   
	    c.drawBitmap(bmpOriginal, 0, 0, p); 
	    bmpOriginal.recycle();
	   
	    mBitmap = new WeakReference<Bitmap>(bmpGrayscale);
	    return (getBitmap() != null);
	}
	
	/**
	 * Returns the weakly held copy, or null. On null it calls cleanup, which then finds nothing to
	 * recycle.
	 */
	public static Bitmap getBitmap() {
		Bitmap bitmap = null;
		if (mBitmap != null) {
			bitmap = mBitmap.get();
		}
		if (bitmap == null) {
			cleanup();
		}

		return bitmap;
	}
	
	/**
	 * Recycles the held bitmap if it is still reachable. The weak reference itself stays set.
	 */
	public static void cleanup() {
		if (mBitmap != null) {
			Bitmap bitmap = mBitmap.get();
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
	}
	
	/**
	 * Renders the same page as getPageData but hands the bitmap to the caller. It returns null if
	 * the document object cannot be created or nothing renders.
	 */
	public static Bitmap getBigData(Context c, String filePath, int w ,int h)
	{
		synchronized(RENDER_LOCK){
			
	        ApabiKitDoc doc = ApabiKitDoc.create(APABIKIT_DOC_TYPE.APABIKIT_DOC_TYPE_CEBX);
	        if(doc == null)
	        {
	            return null;
	        }
	        doc.open(filePath, APABIKIT_DOC_TYPE.APABIKIT_DOC_TYPE_CEBX);
	        

	        CommonRect displayRect = new CommonRect();
	        Bitmap bitmap = doc.getPageData(1, w, h, displayRect);
	        doc.close();
	        return bitmap;
		}
	}
	
	
	
}
