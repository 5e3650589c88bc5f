/*
 * Holds process-wide references shared by the reading screens: the reading activity, the settings
 * activity, the cached ApabiKitScene, and maps and lists that tie activities to where they were
 * launched from. Callers reach these fields through the single instance from getInstance, so every
 * caller sees the same fields. The catalog fragment reads the scene from here, so setScene has to
 * run before a catalog screen with extraction enabled is opened. The clear methods finish the held
 * activity before dropping it, while onDestory only drops the reading reference.
 */
package com.galvovex.apabi.r2kClient.reading.book.catalog;

import android.app.Activity;
import android.app.Application;

import com.galvovex.apabikit.ApabiKitScene;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Callers get the shared object from getInstance; the private constructor keeps other code from
 * creating more of them.
 */
public class R2KCKApplicationUtil extends Application
{
	/**
	 * 阅读Activity
	 */
	private Activity readingActivity = null;
	
	/**
	 *设置activity
	 */
	private Activity settingsActivty = null;
	
	/**
	 * 一个标识View与前进到此的请求源
	 */
	private Map<String, Activity> activityLaunchSource = null;
	
	/**
	 *  为连贯性维护的一个列表（每一个View相当于一个栈）
	 */
	private List<Activity> activitys = null;
	
	/**
	 *  一个标识View与前进到此的请求源(一一对应列表)
	 */
	private List<Map<String, Activity>> activitysLuanchSource = null;
	
	/**
	 * 单实例
	 */
	private static R2KCKApplicationUtil instance = null;
	
	/**
	 * 上下文
	 */
	private ApabiKitScene scene;

	private R2KCKApplicationUtil()
	{
	}

	public static R2KCKApplicationUtil getInstance()
	{
		// The first call creates the instance and keeps it in the static field; later calls return
		// that same object.
		if(instance == null)
		{
			instance = new R2KCKApplicationUtil();
		}
		return instance;
	}

	/**
	 * 设置阅读Activity
	 * @param readingActivity
	 */
	public void setReadingActivity(Activity readingActivity)
	{
		this.readingActivity = readingActivity;
	}

	/**
	 * 获取阅读Activity
	 * @return
	 */
	public Activity getReadingActivity()
	{
		return readingActivity;
	}

	/**
	 * 缓存上下文
	 * @param scene
	 */
	public void setScene(ApabiKitScene scene) 
	{
		this.scene = scene;
	}
	
	/**
	 * 获得缓存的上下文
	 * @return
	 */
	public ApabiKitScene getScene() 
	{
		return scene;
	}
	
	/**
	 * 清除上下文场景
	 */
	public void cleanScene() 
	{
		// After this, getScene returns null, and the catalog fragment's operate button then does
		// nothing when tapped.
		scene = null;
	}
	
	/**
	 * 设置标识View与前进到此请请求源
	 * @param viewPachSource
	 */
	public void setViewPachSource(Map<String, Activity> viewPachSource)
	{
		// Stores the caller's map object itself, and it may be null; unlike the list getters,
		// getViewPachSource does not create a default.
		this.activityLaunchSource = viewPachSource;
	}
	
	/**
	 * 得到标识View与前进到此请请求源
	 * @return
	 */
	public Map<String, Activity> getViewPachSource()
	{
		return activityLaunchSource;
	}
	
	/**
	 * 设置或追加信息
	 * @param views
	 */
	public void setViews(List<Activity> views)
	{
		this.activitys = views;
	}
	
	/**
	 * 得到当前所有View信息
	 * @return
	 */
	public List<Activity> getViews()
	{
		// Created on first use so callers can add to the returned list directly; after
		// setViews(null) the next call starts a new empty list.
		if (activitys == null)
		{
			activitys = new ArrayList<Activity>();
		}
		return activitys;
	}
	
	/**
	 * 设置View与路径几何的一一对应关系
	 * @param activitysPachSource
	 */
	public void setActivitysPachSource(List<Map<String, Activity>> activitysPachSource)
	{
		this.activitysLuanchSource = activitysPachSource;
	}
	
	/**
	 * 得到View与路径几何的一一对应关系
	 * @return
	 */
	public List<Map<String, Activity>> getActivitysPachSource()
	{
		// Same lazy creation as getViews, so this getter never returns null.
		if (activitysLuanchSource == null)
		{
			activitysLuanchSource = new ArrayList<Map<String, Activity>>();
		}
		return activitysLuanchSource;
	}

	/**
	 * 清除阅读Activity
	 */
	public void clearReadingActivity()
	{
		if(readingActivity != null)
		{
			// finish() closes the screen before the reference is dropped, and a second call does
			// nothing because the field is then null.
			readingActivity.finish();
			readingActivity = null;
		}
	}
	
    /**
     * 清除设置activity
     */
    public void clearSettingsAtv(){
        // Same finish-then-forget order as clearReadingActivity, applied to the settings activity.
        if(settingsActivty != null){
            settingsActivty.finish();
            settingsActivty = null;
        }
    }

    /**
     *  设置设置activity
     * @param settingsActivty
     */
    public void setSettingsActivty(Activity settingsActivty) {
        this.settingsActivty = settingsActivty;
    }

    /**
     * 获取设置activity
     */
    public Activity getSettingsActivty() {
        return settingsActivty;
    }

	/**
	 * 释放对阅读Activity的引用
	 */
	public void onDestory()
	{
		// Unlike clearReadingActivity, this only forgets the reference and leaves the activity
		// running.
		if(readingActivity != null)
		{
			readingActivity = null;
		}
	}
}
