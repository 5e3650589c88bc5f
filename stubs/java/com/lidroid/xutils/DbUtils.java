/*
 * Stand-in for xUtils 2.6's DbUtils (xUtils is not served as a jar by any registry): stores entity
 * objects in Android's SQLite, one table per class. The table is named by @Table (else the class
 * name), every non-static field of a plain type (String, numbers, boolean) is a column unless it is
 * @Transient, and the key is the @Id field (else "id" or "_id"); an int or long key is assigned by
 * SQLite. Tables are created on the first save. Values always go into the SQL as parameters.
 * Only the members the project calls are here.
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DbUtils {
	private static final String TAG = "DbUtils";

	public interface DbUpgradeListener {
		void onUpgrade(DbUtils db, int oldVersion, int newVersion);
	}

	private SQLiteDatabase database;
	private boolean allowTransaction = false;
	private boolean debug = false;
	private final Map<Class<?>, TableInfo> tables = new LinkedHashMap<Class<?>, TableInfo>();

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	public static DbUtils create(Context context, String dbDir, String dbName) {
		return create(context, dbDir, dbName, 1, null);
	}

	/**
	 * Unlike xUtils, which keeps one DbUtils per database name and hands back that same object on
	 * later calls, this stub opens a new connection and makes a new DbUtils on every call.
	 */
	public static DbUtils create(Context context, String dbDir, String dbName, int dbVersion,
			DbUpgradeListener listener) {
		SQLiteDatabase database;
		if (dbDir != null && dbDir.length() > 0) {
			File dir = new File(dbDir);
			dir.mkdirs();
			database = SQLiteDatabase.openOrCreateDatabase(new File(dir, dbName), null);
		} else {
			database = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
		}
		DbUtils db = new DbUtils(database);
		int oldVersion = database.getVersion();
		if (oldVersion != dbVersion) {
			// When the stored version differs and no listener is given, this stub only sets the
			// new version, whereas xUtils drops all tables of the database first; in both, a
			// stored version of 0 counts as a new database and calls no listener.
			if (oldVersion != 0 && listener != null) {
				listener.onUpgrade(db, oldVersion, dbVersion);
			}
			database.setVersion(dbVersion);
		}
		return db;
	}

	public DbUtils configAllowTransaction(boolean allowTransaction) {
		this.allowTransaction = allowTransaction;
		return this;
	}

	public DbUtils configDebug(boolean debug) {
		this.debug = debug;
		return this;
	}

	public void close() {
		database.close();
	}

	// ---------------------------------------------------------------- writes

	public void save(Object entity) throws DbException {
		run(() -> insert(entity, false));
	}

	public void saveAll(List<?> entities) throws DbException {
		run(() -> {
			for (Object entity : entities) {
				insert(entity, false);
			}
		});
	}

	public void saveOrUpdate(Object entity) throws DbException {
		run(() -> insert(entity, true));
	}

	public void saveOrUpdateAll(List<?> entities) throws DbException {
		run(() -> {
			for (Object entity : entities) {
				insert(entity, true);
			}
		});
	}

	public void update(Object entity, String... updateColumnNames) throws DbException {
		TableInfo t = table(entity.getClass());
		if (!tableIsExist(entity.getClass())) {
			return;
		}
		run(() -> {
			ContentValues values = new ContentValues();
			for (Field f : t.columns) {
				if (updateColumnNames.length == 0 || contains(updateColumnNames, f.getName())) {
					put(values, f, entity);
				}
			}
			debugSql("UPDATE " + t.name);
			database.update(quote(t.name), values, quote(t.id.getName()) + " = ?",
					new String[] { idArg(t, entity) });
		});
	}

	public void delete(Object entity) throws DbException {
		TableInfo t = table(entity.getClass());
		if (!tableIsExist(entity.getClass())) {
			return;
		}
		run(() -> {
			debugSql("DELETE FROM " + t.name);
			database.delete(quote(t.name), quote(t.id.getName()) + " = ?", new String[] { idArg(t, entity) });
		});
	}

	public void deleteAll(Class<?> entityType) throws DbException {
		TableInfo t = table(entityType);
		if (!tableIsExist(entityType)) {
			return;
		}
		run(() -> database.delete(quote(t.name), null, null));
	}

	public void dropTable(Class<?> entityType) throws DbException {
		TableInfo t = table(entityType);
		execNonQuery("DROP TABLE IF EXISTS " + quote(t.name));
	}

	public void execNonQuery(String sql) throws DbException {
		debugSql(sql);
		try {
			database.execSQL(sql);
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	// ---------------------------------------------------------------- queries

	public boolean tableIsExist(Class<?> entityType) throws DbException {
		TableInfo t = table(entityType);
		Cursor c = null;
		try {
			c = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
					new String[] { t.name });
			return c.moveToFirst() && c.getInt(0) > 0;
		} catch (RuntimeException e) {
			throw new DbException(e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		Class<?> type = selector.getEntityType();
		if (!tableIsExist(type)) {
			return null;
		}
		TableInfo t = table(type);
		String sql = "SELECT * FROM " + quote(t.name) + selector.getClauses(true);
		debugSql(sql);
		List<T> result = new ArrayList<T>();
		Cursor c = null;
		try {
			c = database.rawQuery(sql, selector.getArgs(true));
			while (c.moveToNext()) {
				result.add((T) read(t, c));
			}
		} catch (RuntimeException e) {
			throw new DbException(e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return result;
	}

	public <T> T findFirst(Selector selector) throws DbException {
		List<T> all = findAll(selector.limit(1));
		return all == null || all.isEmpty() ? null : all.get(0);
	}

	public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
		TableInfo t = table(entityType);
		return findFirst(Selector.from(entityType).where(WhereBuilder.b(t.id.getName(), "=", idValue)));
	}

	public long count(Selector selector) throws DbException {
		Class<?> type = selector.getEntityType();
		if (!tableIsExist(type)) {
			return 0;
		}
		String sql = "SELECT COUNT(*) FROM " + quote(table(type).name) + selector.getClauses(false);
		debugSql(sql);
		Cursor c = null;
		try {
			c = database.rawQuery(sql, selector.getArgs(false));
			return c.moveToFirst() ? c.getLong(0) : 0;
		} catch (RuntimeException e) {
			throw new DbException(e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	// ---------------------------------------------------------------- mapping

	private interface Work {
		void run() throws Exception;
	}

	private void run(Work work) throws DbException {
		if (allowTransaction) {
			database.beginTransaction();
		}
		try {
			work.run();
			if (allowTransaction) {
				database.setTransactionSuccessful();
			}
		} catch (DbException e) {
			throw e;
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (allowTransaction) {
				database.endTransaction();
			}
		}
	}

	private void insert(Object entity, boolean replace) throws Exception {
		TableInfo t = table(entity.getClass());
		createTableIfNotExist(t);
		ContentValues values = new ContentValues();
		for (Field f : t.columns) {
			put(values, f, entity);
		}
		boolean assignId = t.autoId && isUnset(t.id.get(entity));
		if (!assignId) {
			put(values, t.id, entity);
		}
		debugSql((replace ? "REPLACE INTO " : "INSERT INTO ") + t.name);
		long rowId = replace ? database.replaceOrThrow(quote(t.name), null, values)
				: database.insertOrThrow(quote(t.name), null, values);
		if (assignId) {
			if (t.id.getType() == int.class || t.id.getType() == Integer.class) {
				t.id.set(entity, (int) rowId);
			} else {
				t.id.set(entity, rowId);
			}
		}
	}

	private static boolean isUnset(Object id) {
		return id == null || ((Number) id).longValue() == 0;
	}

	private void createTableIfNotExist(TableInfo t) throws DbException {
		if (tableIsExist(t.type)) {
			return;
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(t.name)).append(" (");
		sql.append(quote(t.id.getName())).append(' ').append(sqlType(t.id.getType())).append(" PRIMARY KEY");
		if (t.autoId) {
			sql.append(" AUTOINCREMENT");
		}
		for (Field f : t.columns) {
			sql.append(", ").append(quote(f.getName())).append(' ').append(sqlType(f.getType()));
		}
		execNonQuery(sql.append(')').toString());
	}

	private static Object read(TableInfo t, Cursor c) throws DbException {
		try {
			Constructor<?> ctor = t.type.getDeclaredConstructor();
			ctor.setAccessible(true);
			Object entity = ctor.newInstance();
			get(c, t.id, entity);
			for (Field f : t.columns) {
				get(c, f, entity);
			}
			return entity;
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	private static void get(Cursor c, Field f, Object entity) throws IllegalAccessException {
		int i = c.getColumnIndex(f.getName());
		if (i < 0 || c.isNull(i)) {
			return;
		}
		Class<?> type = f.getType();
		if (type == String.class) {
			f.set(entity, c.getString(i));
		} else if (type == int.class || type == Integer.class) {
			f.set(entity, c.getInt(i));
		} else if (type == long.class || type == Long.class) {
			f.set(entity, c.getLong(i));
		} else if (type == short.class || type == Short.class) {
			f.set(entity, c.getShort(i));
		} else if (type == boolean.class || type == Boolean.class) {
			f.set(entity, c.getInt(i) != 0);
		} else if (type == float.class || type == Float.class) {
			f.set(entity, c.getFloat(i));
		} else if (type == double.class || type == Double.class) {
			f.set(entity, c.getDouble(i));
		}
	}

	private static void put(ContentValues values, Field f, Object entity) throws IllegalAccessException {
		Object v = f.get(entity);
		String key = f.getName();
		if (v == null) {
			values.putNull(key);
		} else if (v instanceof Boolean) {
			values.put(key, ((Boolean) v) ? 1 : 0);
		} else if (v instanceof Number) {
			if (v instanceof Float || v instanceof Double) {
				values.put(key, ((Number) v).doubleValue());
			} else {
				values.put(key, ((Number) v).longValue());
			}
		} else {
			values.put(key, v.toString());
		}
	}

	private static String idArg(TableInfo t, Object entity) throws IllegalAccessException, DbException {
		Object id = t.id.get(entity);
		if (id == null) {
			throw new DbException("id of " + t.name + " is null");
		}
		return id instanceof Boolean ? (((Boolean) id) ? "1" : "0") : id.toString();
	}

	private static boolean contains(String[] names, String name) {
		for (String n : names) {
			if (n.equals(name)) {
				return true;
			}
		}
		return false;
	}

	private static boolean isColumnType(Class<?> type) {
		return type == String.class || type.isPrimitive() && type != char.class && type != byte.class
				|| type == Integer.class || type == Long.class || type == Short.class || type == Boolean.class
				|| type == Float.class || type == Double.class;
	}

	private static String sqlType(Class<?> type) {
		if (type == String.class) {
			return "TEXT";
		}
		if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
			return "REAL";
		}
		return "INTEGER";
	}

	private static String quote(String name) {
		return "\"" + name + "\"";
	}

	private void debugSql(String sql) {
		if (debug) {
			Log.d(TAG, sql);
		}
	}

	/** The key field of an entity class, for {@link com.lidroid.xutils.db.table.Table}. */
	public Field idField(Class<?> entityType) throws DbException {
		return table(entityType).id;
	}

	private synchronized TableInfo table(Class<?> type) throws DbException {
		TableInfo t = tables.get(type);
		if (t == null) {
			t = new TableInfo(type);
			tables.put(type, t);
		}
		return t;
	}

	private static final class TableInfo {
		final Class<?> type;
		final String name;
		Field id;
		final boolean autoId;
		final List<Field> columns = new ArrayList<Field>();

		TableInfo(Class<?> type) throws DbException {
			this.type = type;
			Table table = type.getAnnotation(Table.class);
			name = table != null && table.name().length() > 0 ? table.name() : type.getName().replace('.', '_');
			Field named = null;
			Set<String> seen = new HashSet<String>();
			for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					int mod = f.getModifiers();
					// a field hidden by a subclass field of the same name is not a column of its own
					if (Modifier.isStatic(mod) || !seen.add(f.getName()) || Modifier.isTransient(mod)
							|| f.isAnnotationPresent(Transient.class) || f.isSynthetic() || !isColumnType(f.getType())) {
						continue;
					}
					f.setAccessible(true);
					if (f.isAnnotationPresent(Id.class)) {
						id = f;
					} else if (named == null && ("id".equals(f.getName()) || "_id".equals(f.getName()))) {
						named = f;
					} else {
						columns.add(f);
					}
				}
			}
			if (id == null) {
				id = named;
			} else if (named != null) {
				columns.add(named);
			}
			if (id == null) {
				throw new DbException("no id in " + type.getName());
			}
			Class<?> idType = id.getType();
			autoId = idType == int.class || idType == Integer.class || idType == long.class || idType == Long.class;
		}
	}
}
