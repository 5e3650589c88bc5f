/*
 * Base for background page-division jobs run through AsyncTask. Callers set the page size, the
 * redivide flag, directories, a password and two callbacks, then call execute. stop raises a flag
 * that isStoped reports to the running job. This base doInBackground does no work and returns 0.
 */
package com.galvovex.apabikit.view;

import android.os.AsyncTask;

import com.galvovex.apabikit.def.DividePageUpdater;

import java.util.List;

public class DividePageTask extends AsyncTask<Void, Integer, Integer>{
	   protected Boolean stoped = false;
	   protected float pageWidth;
	   protected float pageHeight;
	   protected boolean reDivide = false;
	   protected DividePageUpdater updater = null;
	   protected int totoalCount = 0;
	   protected List<Integer> pageInfo = null;
	   protected PageInfoUpdater pageInfoUpdater = null;
	   @Override
	   protected Integer doInBackground(Void... args){
		   return 0;
	   }
	/**
	 * Only raises the flag read by isStoped; the AsyncTask itself is not cancelled.
	 */
	public void stop(){
		   synchronized(stoped) {
			   stoped = true;
		   }
	}
	public synchronized boolean isStoped(){
		  boolean value;
		  synchronized(stoped) {
			  value = stoped;
		  } 
		  return value;
	  }
	
	 public void setDividePageUpdater(DividePageUpdater updater){
		 this.updater = updater;
	 }
	 
	 public interface PageInfoUpdater{
		 public void updatePageInfo(List<Integer> pageInfo);
	 }
	 
	 public void setPageInforUpdater(PageInfoUpdater pageInfoUpdater){
		 this.pageInfoUpdater = pageInfoUpdater;
	 }
	 
	 /**
	  * Empty hook; PreparePageInfoHandler calls it, together with setPwd, before starting an EPUB
	  * task.
	  */
	 public void initDirs(String resDir,String workDir,String bookDir){};
	 
	 public void setReDivide(boolean reDivide){
		 this.reDivide = reDivide;
	 }
	 
	 public boolean getReDivide(){
		 return reDivide;
	 }
	 
	 public void setPwd(String pwd){};
}
