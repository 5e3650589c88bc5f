/*
 * Starts the menu download and holds the parsed menus. checkMenu makes sure the file directory
 * exists, clears the stored modify date when no menu XML is found, then runs NaviThread on a new
 * thread. It always returns true; the real outcome arrives later through the handler.
 */
package com.galvovex.apabi.r2kphone.menu;

import android.os.Handler;

import com.galvovex.apabi.r2kClient.device.R2KCKConnecterInfo;
import com.galvovex.apabi.r2kphone.parser.MenuResponseParser;
import com.galvovex.apabi.r2kutils.FileUtil;

public class MenuCenter {
	private static MenuCenter instance = null;
	/**
	 * Only setMenus fills this, so it stays null until then.
	 */
	private MenuResponseParser.Menus menus = null;

	public static MenuCenter getInstance() {
		if (instance == null) {
			instance = new MenuCenter();
		}
		return instance;
	}

	/**
	 * checkMenu() 在后台线程中下载菜单资源，结果通过 handler 通知
	 * 
	 * @return
	 */
	public boolean checkMenu(Handler handler) {
		
		FileUtil.initFileDir();
		String xmlPath = FileUtil.isMenuXMLExist();
		if (xmlPath == null || xmlPath.length() == 0) {
			R2KCKConnecterInfo.getInstance().setModifyDate("");
		}
		
		Runnable runnable = new NaviThread(handler);
		Thread thread = new Thread(runnable);
		thread.start();
		return true;
	}

	public MenuResponseParser.Menus getMenus() {
		return menus;
	}

	public void setMenus(MenuResponseParser.Menus menus) {
		this.menus = menus;
	}

}
