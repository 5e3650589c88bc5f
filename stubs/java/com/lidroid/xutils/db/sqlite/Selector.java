/*
 * Stand-in for xUtils 2.6's Selector: a SELECT over an entity's table with an optional WHERE
 * (see WhereBuilder), ORDER BY, LIMIT and OFFSET. DbUtils turns it into SQL with parameters.
 */
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class Selector {
	private final Class<?> entityType;
	private WhereBuilder whereBuilder;
	private final List<String> orderBy = new ArrayList<String>();
	private int limit = 0;
	private int offset = 0;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	public Selector where(WhereBuilder whereBuilder) {
		this.whereBuilder = whereBuilder;
		return this;
	}

	public Selector where(String columnName, String op, Object value) {
		this.whereBuilder = WhereBuilder.b(columnName, op, value);
		return this;
	}

	public Selector expr(String columnName, String op, Object value) {
		if (whereBuilder == null) {
			whereBuilder = WhereBuilder.b();
		}
		whereBuilder.expr(columnName, op, value);
		return this;
	}

	public Selector orderBy(String columnName, boolean desc) {
		orderBy.add("\"" + columnName + "\"" + (desc ? " DESC" : ""));
		return this;
	}

	public Selector limit(int limit) {
		this.limit = limit;
		return this;
	}

	public Selector offset(int offset) {
		this.offset = offset;
		return this;
	}

	/** The SQL after "FROM table" (WHERE, ORDER BY, LIMIT); its values are in {@link #getArgs(boolean)}. */
	public String getClauses(boolean withOrderAndLimit) {
		StringBuilder sb = new StringBuilder();
		if (whereBuilder != null && whereBuilder.getSql().length() > 0) {
			sb.append(" WHERE ").append(whereBuilder.getSql());
		}
		if (withOrderAndLimit) {
			if (!orderBy.isEmpty()) {
				sb.append(" ORDER BY ").append(String.join(", ", orderBy));
			}
			if (limit > 0) {
				sb.append(" LIMIT ? OFFSET ?");
			}
		}
		return sb.toString();
	}

	public String[] getArgs(boolean withOrderAndLimit) {
		List<String> args = new ArrayList<String>();
		if (whereBuilder != null) {
			args.addAll(whereBuilder.getArgs());
		}
		if (withOrderAndLimit && limit > 0) {
			args.add(String.valueOf(limit));
			args.add(String.valueOf(offset));
		}
		return args.toArray(new String[0]);
	}
}
