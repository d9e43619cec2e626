// A small stand-in for the ActiveAndroid library (not served by any registry): a row of the table a subclass names
// with @Table, stored from its @Column fields (inherited ones too) under an "Id" primary key.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class Model {
	/** Column name to field, per model class. */
	private static final Map<Class<?>, Map<String, Field>> columnCache = new ConcurrentHashMap<Class<?>, Map<String, Field>>();

	private Long id;

	public Model() {
	}

	/** Inserts the row when it has no id yet (and keeps the new id), otherwise updates the row with its id. */
	public final void save() {
		Class<? extends Model> type = getClass();
		SQLiteDatabase db = ActiveAndroid.database(type);
		ContentValues values = new ContentValues();
		for (Map.Entry<String, Field> column : columns(type).entrySet()) {
			try {
				put(values, quote(column.getKey()), column.getValue().get(this));
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		String table = quote(tableName(type));
		if (id == null)
			id = db.insertOrThrow(table, null, values);
		else
			db.update(table, values, "Id=?", new String[] { id.toString() });
	}

	/** The rows of type whose column foreignKey holds this row's id; none while this row is unsaved. */
	protected final <T extends Model> List<T> getMany(Class<T> type, String foreignKey) {
		if (id == null)
			return new ArrayList<T>();
		return new Select().from(type).where(foreignKey + " = ?", id).execute();
	}

	static String quote(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	static String tableName(Class<?> type) {
		Table table = type.getAnnotation(Table.class);
		return table != null ? table.name() : type.getSimpleName();
	}

	static String createTableSql(Class<?> type) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(tableName(type)))
				.append(" (\"Id\" INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Map.Entry<String, Field> column : columns(type).entrySet())
			sql.append(", ").append(quote(column.getKey())).append(' ').append(sqlType(column.getValue().getType()));
		return sql.append(')').toString();
	}

	/** A new instance of type holding the cursor's current row. Columns the class lacks are skipped. */
	static Model load(Class<? extends Model> type, Cursor cursor) {
		Model row;
		try {
			row = type.getConstructor().newInstance();
		} catch (Exception e) {
			throw new RuntimeException("Cannot create " + type.getName(), e);
		}
		Map<String, Field> columns = columns(type);
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			String name = cursor.getColumnName(i);
			if (name.equals("Id")) {
				row.id = cursor.isNull(i) ? null : cursor.getLong(i);
				continue;
			}
			Field field = columns.get(name);
			// a reference to another model is not loaded, and NULL leaves a primitive as constructed
			if (field == null || Model.class.isAssignableFrom(field.getType())
					|| cursor.isNull(i) && field.getType().isPrimitive())
				continue;
			try {
				field.set(row, value(field.getType(), cursor, i));
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		return row;
	}

	private static Map<String, Field> columns(Class<?> type) {
		Map<String, Field> columns = columnCache.get(type);
		if (columns == null) {
			columns = new LinkedHashMap<String, Field>();
			for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					Column column = field.getAnnotation(Column.class);
					if (column != null && !columns.containsKey(column.name())) {
						field.setAccessible(true);
						columns.put(column.name(), field);
					}
				}
			}
			columnCache.put(type, columns);
		}
		return columns;
	}

	private static String sqlType(Class<?> t) {
		if (t == String.class)
			return "TEXT";
		if (t == double.class || t == Double.class || t == float.class || t == Float.class)
			return "REAL";
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == boolean.class
				|| t == Boolean.class || t == Date.class || Model.class.isAssignableFrom(t))
			return "INTEGER";
		throw new IllegalArgumentException("No column type for " + t.getName());
	}

	private static void put(ContentValues values, String key, Object value) {
		if (value instanceof Model)
			value = ((Model) value).id;
		else if (value instanceof Date)
			value = ((Date) value).getTime();
		else if (value instanceof Boolean)
			value = (Boolean) value ? 1L : 0L;
		if (value == null)
			values.putNull(key);
		else if (value instanceof String)
			values.put(key, (String) value);
		else if (value instanceof Double || value instanceof Float)
			values.put(key, ((Number) value).doubleValue());
		else
			values.put(key, ((Number) value).longValue());
	}

	private static Object value(Class<?> t, Cursor cursor, int i) {
		if (cursor.isNull(i))
			return null;
		if (t == String.class)
			return cursor.getString(i);
		if (t == Date.class)
			return new Date(cursor.getLong(i));
		if (t == int.class || t == Integer.class)
			return cursor.getInt(i);
		if (t == long.class || t == Long.class)
			return cursor.getLong(i);
		if (t == boolean.class || t == Boolean.class)
			return cursor.getInt(i) != 0;
		if (t == float.class || t == Float.class)
			return cursor.getFloat(i);
		return cursor.getDouble(i);
	}
}
