// A small stand-in for the ActiveAndroid library (not served by any registry): the clauses of a SELECT or DELETE,
// joined verbatim into SQL, with every value bound as a parameter (its toString()).
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public final class From {
	private final Class<? extends Model> type;
	private final boolean delete;
	private final StringBuilder where = new StringBuilder();
	private final List<Object> args = new ArrayList<Object>();
	private String orderBy;
	private Integer limit;

	From(Class<? extends Model> type, boolean delete) {
		this.type = type;
		this.delete = delete;
	}

	public From where(String clause) {
		return where(clause, new Object[0]);
	}

	/** A second where is joined with AND. */
	public From where(String clause, Object... args) {
		return add(" AND ", clause, args);
	}

	public From or(String clause, Object... args) {
		return add(" OR ", clause, args);
	}

	public From orderBy(String orderBy) {
		this.orderBy = orderBy;
		return this;
	}

	public From limit(int limit) {
		this.limit = limit;
		return this;
	}

	/** The matching rows (never null) for a Select; a Delete removes them and returns null. */
	public <T extends Model> List<T> execute() {
		String[] bound = new String[args.size()];
		for (int i = 0; i < bound.length; i++)
			bound[i] = args.get(i).toString();
		StringBuilder sql = new StringBuilder();
		if (where.length() > 0)
			sql.append(" WHERE ").append(where);
		if (delete) {
			ActiveAndroid.deleteRows(type, sql.toString(), bound);
			return null;
		}
		if (orderBy != null)
			sql.append(" ORDER BY ").append(orderBy);
		if (limit != null)
			sql.append(" LIMIT ").append(limit);
		return ActiveAndroid.selectRows(type, sql.toString(), bound);
	}

	/** The first row (LIMIT 1), or null when none matches. */
	public <T extends Model> T executeSingle() {
		limit(1);
		List<T> rows = execute();
		return rows == null || rows.isEmpty() ? null : rows.get(0);
	}

	private From add(String join, String clause, Object[] values) {
		if (where.length() > 0)
			where.append(join);
		where.append(clause);
		for (Object value : values)
			args.add(value);
		return this;
	}
}
