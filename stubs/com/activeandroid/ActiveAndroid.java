// A small stand-in for the ActiveAndroid library (not served by any registry): holds the one open SQLite database,
// its transactions, and creates each model's table the first time that model is used against it.
package com.activeandroid;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ActiveAndroid {
	private static SQLiteDatabase database;
	private static String databaseName;
	/** Model classes whose table is known to exist in the open database. */
	private static final Set<Class<?>> tables = new HashSet<Class<?>>();

	private ActiveAndroid() {
	}

	/**
	 * Opens (creating if needed) the database the configuration names. The same name again does nothing;
	 * another name closes the open database and opens that one.
	 */
	public static synchronized void initialize(Configuration configuration) {
		String name = configuration.getDatabaseName();
		if (database != null && name.equals(databaseName))
			return;
		dispose();
		database = configuration.getContext().openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
		databaseName = name;
	}

	public static synchronized void dispose() {
		if (database != null)
			database.close();
		database = null;
		databaseName = null;
		tables.clear();
	}

	public static void beginTransaction() {
		open().beginTransaction();
	}

	public static void setTransactionSuccessful() {
		open().setTransactionSuccessful();
	}

	public static void endTransaction() {
		open().endTransaction();
	}

	private static synchronized SQLiteDatabase open() {
		if (database == null)
			throw new IllegalStateException("ActiveAndroid is not initialized");
		return database;
	}

	/**
	 * The open database, after creating the table of type in it if this is the first use of type. The
	 * CREATE runs outside the lock, as another thread may hold a transaction; running it twice is harmless.
	 * A table created inside a transaction is not remembered, as a rollback would drop it again.
	 */
	static SQLiteDatabase database(Class<? extends Model> type) {
		SQLiteDatabase db;
		synchronized (ActiveAndroid.class) {
			db = open();
			if (tables.contains(type))
				return db;
		}
		db.execSQL(Model.createTableSql(type));
		synchronized (ActiveAndroid.class) {
			if (db == database && !db.inTransaction())
				tables.add(type);
		}
		return db;
	}

	/** For com.activeandroid.query: SELECT * FROM the table of type, then clauses, and loads the rows. */
	@SuppressWarnings("unchecked")
	public static <T extends Model> List<T> selectRows(Class<? extends Model> type, String clauses, String[] args) {
		Cursor cursor = database(type).rawQuery("SELECT * FROM " + Model.quote(Model.tableName(type)) + clauses, args);
		List<T> rows = new ArrayList<T>();
		try {
			while (cursor.moveToNext())
				rows.add((T) Model.load(type, cursor));
		} finally {
			cursor.close();
		}
		return rows;
	}

	/** For com.activeandroid.query: DELETE FROM the table of type, then clauses. */
	public static void deleteRows(Class<? extends Model> type, String clauses, String[] args) {
		database(type).execSQL("DELETE FROM " + Model.quote(Model.tableName(type)) + clauses, args);
	}
}
