/*
 * Lazily created singleton that owns one xUtils DbUtils handle and the DBTable built on it. init
 * must run before getTable, dropTable or exitsTable can use the handle, and close clears both
 * fields, so init must run again before further use.
 */
package com.galvovex.apabi.r2kutils.db;

import android.content.Context;

import com.lidroid.xutils.DbUtils;

public class DBManager implements DbUtils.DbUpgradeListener {
	/**
	 * Passed to DbUtils.create; onUpgrade is empty, so raising this runs no migration.
	 */
	protected final int DB_VERSION = 1;

	protected DbUtils db = null;
	protected DBTable table = null;

	protected static DBManager instance = null;

	protected DBManager() {
		db = null;
		table = null;
	}

	public static DBManager getInstance() {
		if (instance == null) {
			instance = new DBManager();
		}

		return instance;
	}

	public void init(Context context, String path, String dbName) {
		db = DbUtils.create(context, path, dbName, DB_VERSION, this);
		db.configAllowTransaction(true);
		db.configDebug(false);

		// The table shares this handle, and getTable returns null until init has run.
		table = new DBTable(db);
	}

	public DBTable getTable() {
		return table;
	}

	public void close() {
		db.close();
		db = null;
		table = null;
	}

	@Override
	public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
	}

	public <T> void dropTable(Class<T> obj) {
		try {
			db.dropTable(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public <T> boolean exitsTable(Class<T> obj) {
		boolean result = false;
		try {
			result = db.tableIsExist(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// False both when the table is absent and when the check throws.
		return result;
	}
}
