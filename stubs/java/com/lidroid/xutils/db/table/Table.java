/*
 * Stand-in for xUtils 2.6's table model: only the key column of an entity class, as the stand-in
 * DbUtils finds it.
 */
package com.lidroid.xutils.db.table;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

public class Table {
	public final Id id;

	private Table(Id id) {
		this.id = id;
	}

	public static Table get(DbUtils db, Class<?> entityType) throws DbException {
		return new Table(new Id(db.idField(entityType)));
	}
}
