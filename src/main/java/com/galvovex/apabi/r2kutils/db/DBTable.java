/*
 * Thin wrapper over one DbUtils handle that turns column names, values and operators into xUtils
 * Selector and WhereBuilder queries. Every method catches its exceptions and prints the stack
 * trace, so failures never reach callers: writes just stop, most reads return null and counts
 * return 0. Paged reads use limit pageSize and offset pageSize * pageNum, so pageNum is
 * zero-based. The multi-condition variants choose their where clause from which name arguments are
 * empty.
 */
package com.galvovex.apabi.r2kutils.db;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.Table;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class DBTable {
	/**
	 * Set once by the constructor; DBManager passes the same handle it closes in close().
	 */
	private DbUtils db = null;

	public DBTable(DbUtils db) {
		this.db = db;
	}

	public void add(Object data) {
		try {
			db.save(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public <T> void addAll(List<T> data) {
		try {
			db.saveAll(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 增加或者更新数据
	public <T> void addOrUpdate(Object data) {
		try {
			db.saveOrUpdate(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 增加或者更新数据
	public <T> void addOrUpdate(List<?> data) {
		try {
			db.saveOrUpdateAll(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 删除数据
	public void del(Object data) {
		try {
			db.delete(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 删除数据
	public <T> void delAll(Class<T> obj) {
		try {
			db.deleteAll(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void update(Object data) {
		try {
			db.update(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 提供一个参数
	public <T> List<Object> getDatas(Class<T> obj, String name1, String value1) {
		List<Object> page = null;
		try {
			// Equality match only; the result is null when the query throws.
			page = db.findAll(Selector.from(obj).where(name1, "=", value1));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return page;
	}

	// 提供一个参数
	public <T> List<Object> getDatas(Class<T> obj, int pageSize, int pageNum, String name1, String value1) {

		try {

			// An empty name1 drops the where clause and pages over the whole table; a null name1
			// throws inside the try and yields null.
			if (name1.length() > 0) {
				// Example: pageSize 20 and pageNum 2 give offset 40, so rows 41 to 60 are
				// returned.
				return db.findAll(Selector.from(obj).where(name1, "=", value1).limit(pageSize).offset(pageSize * pageNum));
			} else {
				return db.findAll(Selector.from(obj).limit(pageSize).offset(pageSize * pageNum));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	// 提供一个参数
	public <T> List<Object> getDatas(Class<T> obj, int pageSize, int pageNum, String name1, String value1, String symbol) {

		try {

			if (name1.length() > 0) {
				// symbol is used as the comparison operator, such as ">" or "like".
				return db.findAll(Selector.from(obj).where(name1, symbol, value1).limit(pageSize).offset(pageSize * pageNum));
			} else {
				return db.findAll(Selector.from(obj).limit(pageSize).offset(pageSize * pageNum));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	// 没有传入参数
	public <T> List<Object> getDatas(Class<T> obj, int pageSize, int pageNum) {
		List<Object> page = null;
		try {
			page = db.findAll(Selector.from(obj).limit(pageSize).offset(pageSize * pageNum));
		} catch (Exception e) {
			e.printStackTrace();
			// Unlike the other paged reads, failure here returns an empty list rather than null.
			page = new ArrayList<Object>();
		}
		return page;
	}

	// 提供两个参数
	public <T> List<Object> getDatas(Class<T> obj, int pageSize, int pageNum, String name1, String value1,
			String name2, String value2) {
		List<Object> page = null;
		try {
			// Both conditions are joined with and; empty names are not skipped here.
			page = db.findAll(Selector.from(obj)
					.where(WhereBuilder.b(name1, "=", value1).and(name2, "=", value2))
					.limit(pageSize)
					.offset(pageSize * pageNum));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return page;
	}

	// 提供三个参数
	public <T> List<Object> getDatas(Class<T> obj, int pageSize, int pageNum, String name1, String value1,
			String name2, String value2, String name3, String value3, String oper, String symbol) {
		try {

			// 没有查询条件
			if (name1.length() <= 0) {
				// The cases are tried in order: empty name1 means no filter, empty name2 means
				// name1 alone, a non-empty name3 means three conditions, otherwise two. symbol
				// applies to every condition.
				return db.findAll(Selector.from(obj).limit(pageSize).offset(pageSize * pageNum));
			} else if (name2.length() <= 0) {
				return db.findAll(Selector.from(obj)
						.where(name1, symbol, value1)
						.limit(pageSize).offset(pageSize * pageNum));

			} else if (name3.length() > 0) {
				// oper must equal "or" or "and" exactly (case-sensitive); any other value matches
				// neither branch and the method returns null.
				if (oper.equals("or") || oper == "or") {
					return db.findAll(Selector.from(obj)
							.where(WhereBuilder.b(name1, symbol, value1)
									.or(name2, symbol, value2)
									.or(name3, symbol, value3))
							.limit(pageSize).offset(pageSize * pageNum));
				} else if (oper.equals("and") || oper == "and") {
					return db.findAll(Selector.from(obj)
							.where(WhereBuilder.b(name1, symbol, value1)
									.and(name2, symbol, value2)
									.and(name3, symbol, value3))
							.limit(pageSize).offset(pageSize * pageNum));
				}
			} else {
				if (oper.equals("or") || oper == "or") {
					return db.findAll(Selector.from(obj)
							.where(WhereBuilder.b(name1, symbol, value1)
									.or(name2, symbol, value2))
							.limit(pageSize).offset(pageSize * pageNum));
				} else if (oper.equals("and") || oper == "and") {
					return db.findAll(Selector.from(obj)
							.where(WhereBuilder.b(name1, symbol, value1)
									.and(name2, symbol, value2))
							.limit(pageSize).offset(pageSize * pageNum));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public <T> List<Object> getDatas(Class<T> obj, String name1, String value1, int pageSize, int pageNum,
			String oper) {
		List<Object> page = null;
		try {

			// The single condition is added through expr with oper as its operator, after limit
			// and offset are set.
			page = db.findAll(Selector.from(obj).limit(pageSize).offset(pageSize * pageNum).expr(name1, oper, value1));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return page;
	}

	// 提供三个参数
	public <T> List<Object> getDatas(Class<T> obj, int pageSize, int pageNum, String name1, String value1,
			String name2, String value2, String name3, String value3, String oper, String symbol, String orderColumn,
			Boolean descending) {
		try {

			// 没有查询条件
			if (name1.length() <= 0) {
				// Same ladder as the previous overload, with orderColumn and descending applied in
				// every branch before paging.
				return db.findAll(Selector.from(obj).orderBy(orderColumn, descending).limit(pageSize).offset(pageSize * pageNum));
			} else if (name2.length() <= 0) {
				return db.findAll(Selector.from(obj)
						.where(name1, symbol, value1)
						.orderBy(orderColumn, descending)
						.limit(pageSize).offset(pageSize * pageNum));

			} else if (name3.length() > 0) {
				// An oper other than "or" or "and" skips both queries and falls through to return
				// null.
				if (oper.equals("or") || oper == "or") {
					return db.findAll(Selector.from(obj)
							.where(WhereBuilder.b(name1, symbol, value1)
									.or(name2, symbol, value2)
									.or(name3, symbol, value3))
							.orderBy(orderColumn, descending)
							.limit(pageSize).offset(pageSize * pageNum));
				} else if (oper.equals("and") || oper == "and") {
					return db.findAll(Selector.from(obj)
							.where(WhereBuilder.b(name1, symbol, value1)
									.and(name2, symbol, value2)
									.and(name3, symbol, value3))
							.orderBy(orderColumn, descending)
							.limit(pageSize).offset(pageSize * pageNum));
				}
			} else {
				if (oper.equals("or") || oper == "or") {
					return db.findAll(Selector.from(obj)
							.where(WhereBuilder.b(name1, symbol, value1).
									or(name2, symbol, value2))
							.orderBy(orderColumn, descending)
							.limit(pageSize).offset(pageSize * pageNum));
				} else if (oper.equals("and") || oper == "and") {
					return db.findAll(Selector.from(obj)
							.where(WhereBuilder.b(name1, symbol, value1)
									.and(name2, symbol, value2))
							.orderBy(orderColumn, descending)
							.limit(pageSize).offset(pageSize * pageNum));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public <T> long getObjectCount(Class<T> obj, String name1, String value1) {
		long count = 0;
		try {
			// An empty name1 counts every row; 0 is returned both for an empty table and on
			// failure.
			if (name1.length() > 0) {
				count = db.count(Selector.from(obj).where(name1, "=", value1));
			} else {
				count = db.count(Selector.from(obj));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	public <T> long getObjectCount(Class<T> obj, String name1, String value1, String name2, String value2) {
		long count = 0;
		try {
			// Only name1 decides the branch; name2 is used unchecked once name1 is non-empty.
			if (name1.length() > 0) {
				count = db.count(Selector.from(obj)
						.where(WhereBuilder.b(name1, "=", value1).and(name2, "=", value2)));
			} else {
				count = db.count(Selector.from(obj));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	public <T> long getObjectCount(Class<T> obj, String name1, String value1, String name2, String value2, String name3,
			String value3, String oper, String symbol) {
		long count = 0;
		try {
			// 没有查询条件
			if (name1.length() <= 0) {
				// Same ladder as the multi-condition getDatas; an unrecognised oper leaves count
				// at 0.
				count = db.count(Selector.from(obj));
			} else if (name2.length() <= 0) {
				count = db.count(Selector.from(obj).where(name1, symbol, value1));

			} else if (name3.length() > 0) {
				if (oper.equals("or") || oper == "or") {
					count = db.count(Selector.from(obj).where(WhereBuilder.b(name1, symbol, value1)
							.or(name2, symbol, value2)
							.or(name3, symbol, value3)));
				} else if (oper.equals("and") || oper == "and") {
					count = db.count(Selector.from(obj).where(WhereBuilder.b(name1, symbol, value1).
							and(name2, symbol, value2)
							.and(name3, symbol, value3)));
				}
			} else {
				if (oper.equals("or") || oper == "or") {
					count = db.count(Selector.from(obj).where(WhereBuilder.b(name1, symbol, value1).
							or(name2, symbol, value2)));
				} else if (oper.equals("and") || oper == "and") {
					count = db.count(Selector.from(obj).where(WhereBuilder.b(name1, symbol, value1).
							and(name2, symbol, value2)));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	public <T> long getBooksCount(Class<T> obj, String code) {
		long count = 0;
		try {
			// Counts rows whose fixed column cateCode equals code.
			count = db.count(Selector.from(obj).where("cateCode", "=", code));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	public <T> List<T> getDatasAll(Class<T> obj) {
		List<T> page = null;
		try {
			// Returns every row as typed objects, or null on failure.
			page = db.findAll(Selector.from(obj));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return page;
	}

	public <T> Object getbooks(Class<T> obj, String name1, String value1, String rule1, String name2,
			String value2, String rule2) {
		Object book = null;
		try {
			// rule1 and rule2 are the operators for each condition, joined with and.
			List<T> books = db.findAll(Selector.from(obj)
					.where(WhereBuilder.b(name1, rule1, value1)
							.and(name2, rule2, value2)));

			// The first result serves only as a null check; the second, identical query supplies
			// the rows.
			if (books != null) {
				List<Object> result = db.findAll(Selector.from(obj).where(WhereBuilder.b(name1, rule1, value1)
						.and(name2, rule2, value2)));
				// Only index 0 is kept, so the method returns the first matching row, or null when
				// nothing matches.
				for (int i = 0; i < result.size(); i++) {
					if (i == 0) {
						book = result.get(i);
					}

				}
				return book;

			}
		} catch (Exception e) {

			e.printStackTrace();
			try {
				// Failure returns null, the same as finding no row.
				return null;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return book;
	}

	// 提供一个参数
	public <T> List<T> getDatasAll(Class<T> obj, String name1, String value1, String oper) {
		List<T> page = null;
		try {
			// Here oper is the comparison operator for the single condition, not an and/or joiner.
			page = db.findAll(Selector.from(obj).where(name1, oper, value1));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return page;
	}

	// 提供一个参数
	public <T> List<T> getDatasAll(Class<T> obj, String name1, String value1, String oper, String orderColumn,
			boolean descending) {
		List<T> page = null;
		try {
			// Filters on one condition and sorts by orderColumn, descending when the flag is true.
			page = db.findAll(Selector.from(obj).where(name1, oper, value1).orderBy(orderColumn, descending));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return page;
	}

	/**
	 * Looks obj up by its id column value. A null obj gives false without querying.
	 */
	public boolean isExist(Object obj) {
		boolean result = false;
		try {
			if (obj != null) {
				// Table.get supplies the entity's id column, getColumnValue reads obj's id from
				// it, and findById then looks that id up; any non-null row means it exists.
				if (db.findById(obj.getClass(), Table.get(db, obj.getClass()).id.getColumnValue(obj)) != null) {
					result = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public <T> Object findObject(Class<T> obj, Object condition) {
		Object result = null;
		try {
			// condition is treated as the id value of the row to load; null on failure or when no
			// row has that id.
			result = db.findById(obj, condition);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public <T> void setObjectValue(Class<T> obj, Object value, Object entityCondition) {
	}

	public void excuteSQL(String sql) {
		try {
			// Runs a statement that returns no rows; only DbException is caught, so other runtime
			// exceptions reach the caller.
			db.execNonQuery(sql);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
