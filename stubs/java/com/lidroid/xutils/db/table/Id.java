/*
 * Stand-in for xUtils 2.6's key column: reads the key value of an entity.
 */
package com.lidroid.xutils.db.table;

import java.lang.reflect.Field;

public class Id {
	private final Field field;

	Id(Field field) {
		this.field = field;
	}

	public Object getColumnValue(Object entity) {
		try {
			return field.get(entity);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
