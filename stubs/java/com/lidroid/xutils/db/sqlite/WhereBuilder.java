/*
 * Stand-in for xUtils 2.6's WhereBuilder: a WHERE clause of "column op value" terms joined by AND
 * or OR. Values are never written into the SQL; they become "?" parameters.
 */
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {
	private final StringBuilder sql = new StringBuilder();
	private final List<String> args = new ArrayList<String>();

	private WhereBuilder() {
	}

	public static WhereBuilder b() {
		return new WhereBuilder();
	}

	public static WhereBuilder b(String columnName, String op, Object value) {
		return new WhereBuilder().append(null, columnName, op, value);
	}

	public WhereBuilder and(String columnName, String op, Object value) {
		return append("AND", columnName, op, value);
	}

	public WhereBuilder or(String columnName, String op, Object value) {
		return append("OR", columnName, op, value);
	}

	public WhereBuilder expr(String columnName, String op, Object value) {
		return append("AND", columnName, op, value);
	}

	private WhereBuilder append(String conj, String columnName, String op, Object value) {
		if (sql.length() > 0) {
			sql.append(' ').append(conj).append(' ');
		}
		sql.append('"').append(columnName).append('"');
		String o = op.trim();
		if (value == null && ("=".equals(o) || "==".equals(o))) {
			sql.append(" IS NULL");
		} else if (value == null && ("!=".equals(o) || "<>".equals(o))) {
			sql.append(" IS NOT NULL");
		} else {
			sql.append(' ').append(o).append(" ?");
			args.add(toArg(value));
		}
		return this;
	}

	static String toArg(Object value) {
		if (value instanceof Boolean) {
			return ((Boolean) value) ? "1" : "0";
		}
		return String.valueOf(value);
	}

	/**
	 * Counts only the ? values, so an IS NULL or IS NOT NULL term adds nothing here, whereas
	 * xUtils counts every term that was appended.
	 */
	public int getWhereItemSize() {
		return args.size();
	}

	String getSql() {
		return sql.toString();
	}

	List<String> getArgs() {
		return args;
	}

	@Override
	public String toString() {
		return sql.toString();
	}
}
