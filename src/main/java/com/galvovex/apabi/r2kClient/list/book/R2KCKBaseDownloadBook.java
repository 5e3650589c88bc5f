/*
 * Starts a book download through the shared download manager and, when the manager reports
 * completion, marks the book as completed in the local database. The record is keyed by the org
 * and user ids and the URL-encoded file id. downloadBook registers this object as the manager's
 * callback before adding the downloader, so finishDownload runs on it. finishDownload then inserts
 * or updates the record and posts messages to the detail and list handlers. The static builders
 * create record objects for this and for other callers.
 */
package com.galvovex.apabi.r2kClient.list.book;

import android.app.Activity;
import android.util.Log;

import com.galvovex.apabi.r2kClient.download.R2KCKDownloadMgr;
import com.galvovex.apabi.r2kClient.download.book.R2KCKDownloadBook;
import com.galvovex.apabi.r2kClient.model.book.R2KCKApabiDownBookInfo;
import com.galvovex.apabi.r2kutils.db.DBManager;

import java.net.URLEncoder;

public class R2KCKBaseDownloadBook implements R2KCKDownloadMgr.DownloadMgrCallback{
	public void downloadBook(Activity mainAvtivity,final String uid,String name) {
		R2KCKDownloadBook download = new R2KCKDownloadBook(mainAvtivity.getApplicationContext(), uid, R2KCKBookInfo.mytolen);
		// Scans the shelf list from the end; a matching uid sets downloadfrom to 1 and stops the
		// scan, while no match leaves downloadfrom unchanged.
		for(int i=R2KCKBookShelvesFragment.list.size()-1;i>=0;i--){
			Log.i("uid", "uid:"+uid+"---id:"+R2KCKBookShelvesFragment.list.get(i).getFileUID());
			if(uid.equals(R2KCKBookShelvesFragment.list.get(i).getFileUID())){
				R2KCKBookInfo.downloadfrom =1;
				break;
			}
		}
		R2KCKDownloadMgr mgr = R2KCKDownloadMgr.getDownloadMgr(mainAvtivity.getApplicationContext());
		// The callback must be set before the downloader is added, or a finished download would
		// not reach finishDownload here.
		mgr.setCallback(this);
		mgr.addDownloader(download);
	}
	
	@Override
	public void finishDownload(String uid,String name) {
		DBManager dbManager = DBManager.getInstance();
		if (dbManager != null && dbManager.getTable() != null) {
			// The key concatenates orgid and userid as strings, e.g. orgid "a1" and userid "u7"
			// give "a1u7", combined with the encoded uid.
			R2KCKApabiDownBookInfo pbdBook = (R2KCKApabiDownBookInfo) dbManager.getTable().getbooks(
					R2KCKApabiDownBookInfo.class, "orgidAdduserid",R2KCKBookInfo.orgid+""+R2KCKBookInfo.userid,"=", "fileUID",URLEncoder.encode(uid),"=");
			if(pbdBook == null){
				// With no existing record, a new one is inserted already marked completed "1",
				// using the uid as passed in.
				dbManager.getTable().add(no_add_getBookInfo(uid,name));
			}else{
				pbdBook.setCompleted("1");
				dbManager.getTable().update(pbdBook);
			}
			// Message 6 tells the detail page to refresh and message 1 the list adapter;
			// beforeDown goes back to 0 after being set to 1 when a download starts.
			R2KCKBookDetailFragment.bookDetailHandler.sendEmptyMessage(6);

			R2KCKBookInfo.beforeDown = 0;
			R2KCKBookShowListAdapter.bookShowHandler.sendEmptyMessage(1);
		}
	}

	public static R2KCKApabiDownBookInfo getBookInfo(String uid,String name) {
		// The completed flag is left unset here, unlike the two builders below.
		R2KCKApabiDownBookInfo pbdBook = new R2KCKApabiDownBookInfo();
		pbdBook.setFileUID(uid);
		pbdBook.setOrgidAdduserid(R2KCKBookInfo.orgid+""+R2KCKBookInfo.userid);
		pbdBook.setTitle(name);
		return pbdBook;
	}
	
	public static R2KCKApabiDownBookInfo getBookInfo_move(String uid,String name,String str) {
		R2KCKApabiDownBookInfo pbdBook = new R2KCKApabiDownBookInfo();
		pbdBook.setFileUID(uid);
		// The completed flag comes from the caller instead of being fixed.
		pbdBook.setCompleted(str);
		pbdBook.setOrgidAdduserid(R2KCKBookInfo.orgid+""+R2KCKBookInfo.userid);
		pbdBook.setTitle(name);
		return pbdBook;
	}
	
	public static R2KCKApabiDownBookInfo no_add_getBookInfo(String uid,String name) {
		R2KCKApabiDownBookInfo pbdBook = new R2KCKApabiDownBookInfo();
		pbdBook.setFileUID(uid);
		pbdBook.setOrgidAdduserid(R2KCKBookInfo.orgid+""+R2KCKBookInfo.userid);
		pbdBook.setTitle(name);
		pbdBook.setCompleted("1");
		return pbdBook;
	}
	
}
