// Stand-in for the xUtils 2 library, which cannot be had here; written for this project from its callers.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stores entities in an SQLite file. A class's table is its @Table name, else its simple name. Its
 * columns, superclass fields included, are the field named "id" (the primary key, given by SQLite
 * to new rows), the @Column fields and the other plain fields (String, numbers, booleans; not static
 * or transient), under the @Column name or else the field name. A @Foreign field holds the key (its
 * `foreign` column) of the entity it refers to, which is saved with it and loaded back by find.
 */
public class DbUtils {

	private static final Map<String, DbUtils> OPENED = new HashMap<>();

	private final SQLiteDatabase db;
	private final Set<Class<?>> tables = new HashSet<>();
	private boolean allowTransaction;
	private boolean debug;

	private DbUtils(SQLiteDatabase db) {
		this.db = db;
	}

	/** Opens the database file dir/name, creating it and its folder if needed; one instance per file while open. */
	public static synchronized DbUtils create(Context context, String dir, String name) {
		File file = new File(dir, name);
		DbUtils dbUtils = OPENED.get(file.getPath());
		if (dbUtils == null || !dbUtils.db.isOpen()) {
			file.getParentFile().mkdirs();
			dbUtils = new DbUtils(SQLiteDatabase.openOrCreateDatabase(file, null));
			OPENED.put(file.getPath(), dbUtils);
		}
		return dbUtils;
	}

	/** Whether each save, update or delete (with the entities it refers to) is one transaction. */
	public void configAllowTransaction(boolean allowTransaction) {
		this.allowTransaction = allowTransaction;
	}

	/** Whether each SQL statement is logged. */
	public void configDebug(boolean debug) {
		this.debug = debug;
	}

	/** Inserts the entity; one that has an id replaces the row of that id. */
	public void save(Object entity) throws DbException {
		write(() -> insert(entity, false));
	}

	/** Inserts the entity like save and sets its id to that of its row. */
	public void saveBindingId(Object entity) throws DbException {
		write(() -> insert(entity, true));
	}

	/** Writes the entity's columns to the row of its id. */
	public void update(Object entity) throws DbException {
		write(() -> {
			Class<?> type = entity.getClass();
			ensureTable(type);
			Field id = find(type, "id");
			List<String> sets = new ArrayList<>();
			List<Object> args = new ArrayList<>();
			for (Field field : fields(type)) {
				if (!field.equals(id)) {
					sets.add(quote(column(field)) + " = ?");
					args.add(value(field, entity));
				}
			}
			args.add(id.get(entity));
			exec("UPDATE " + quote(table(type)) + " SET " + String.join(", ", sets) + " WHERE "
					+ quote(column(id)) + " = ?", args, false);
		});
	}

	/** Deletes the row of the entity's id (none for null); the entities it refers to stay. */
	public void delete(Object entity) throws DbException {
		if (entity != null) {
			write(() -> remove(entity.getClass(), find(entity.getClass(), "id").get(entity)));
		}
	}

	public void deleteById(Class<?> type, Object id) throws DbException {
		write(() -> remove(type, id));
	}

	/** The first entity the selector finds, or null. */
	public <T> T findFirst(Selector selector) throws DbException {
		List<T> found = query(selector.getEntityType(), selector.getWhere(), selector.getArgs(), " LIMIT 1");
		return found.isEmpty() ? null : found.get(0);
	}

	public <T> List<T> findAll(Selector selector) throws DbException {
		return query(selector.getEntityType(), selector.getWhere(), selector.getArgs(), "");
	}

	public void close() {
		db.close();
	}

	private interface Op {
		void run() throws Exception;
	}

	private void write(Op op) throws DbException {
		if (allowTransaction) {
			db.beginTransaction();
		}
		try {
			op.run();
			if (allowTransaction) {
				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (allowTransaction) {
				db.endTransaction();
			}
		}
	}

	private void insert(Object entity, boolean bindId) throws Exception {
		Class<?> type = entity.getClass();
		ensureTable(type);
		Field id = find(type, "id");
		List<String> columns = new ArrayList<>();
		List<Object> args = new ArrayList<>();
		for (Field field : fields(type)) {
			Object value = value(field, entity);
			if (!field.equals(id) || (value != null && ((Number) value).longValue() != 0)) {
				columns.add(quote(column(field)));
				args.add(value);
			}
		}
		long row = exec("INSERT OR REPLACE INTO " + quote(table(type)) + " (" + String.join(", ", columns)
				+ ") VALUES (" + String.join(", ", Collections.nCopies(columns.size(), "?")) + ")", args, true);
		if (bindId) {
			id.set(entity, (int) row);
		}
	}

	private void remove(Class<?> type, Object id) throws Exception {
		ensureTable(type);
		exec("DELETE FROM " + quote(table(type)) + " WHERE " + quote(column(find(type, "id"))) + " = ?",
				Collections.singletonList(id), false);
	}

	/** The field's value to store; for a @Foreign field, saves the entity and gives its key. */
	private Object value(Field field, Object entity) throws Exception {
		Object value = field.get(entity);
		Foreign foreign = field.getAnnotation(Foreign.class);
		if (foreign == null || value == null) {
			return value;
		}
		insert(value, true);
		return find(value.getClass(), foreign.foreign()).get(value);
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> query(Class<?> type, String where, String[] args, String limit) throws DbException {
		try {
			ensureTable(type);
			String sql = "SELECT * FROM " + quote(table(type)) + (where == null ? "" : " WHERE " + where) + limit;
			log(sql);
			List<T> found = new ArrayList<>();
			try (Cursor cursor = db.rawQuery(sql, args)) {
				while (cursor.moveToNext()) {
					T entity = (T) type.getDeclaredConstructor().newInstance();
					for (Field field : fields(type)) {
						int i = cursor.getColumnIndex(column(field));
						if (i >= 0 && !cursor.isNull(i)) {
							field.set(entity, read(field, cursor, i));
						}
					}
					found.add(entity);
				}
			}
			return found;
		} catch (DbException e) {
			throw e;
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	private Object read(Field field, Cursor cursor, int i) throws DbException {
		Class<?> t = field.getType();
		Foreign foreign = field.getAnnotation(Foreign.class);
		if (foreign != null) {
			List<Object> found = query(t, quote(foreign.foreign()) + " = ?", new String[] { cursor.getString(i) }, " LIMIT 1");
			return found.isEmpty() ? null : found.get(0);
		}
		if (t == String.class) {
			return cursor.getString(i);
		} else if (t == int.class || t == Integer.class) {
			return cursor.getInt(i);
		} else if (t == long.class || t == Long.class) {
			return cursor.getLong(i);
		} else if (t == boolean.class || t == Boolean.class) {
			return cursor.getInt(i) != 0;
		} else if (t == float.class || t == Float.class) {
			return cursor.getFloat(i);
		}
		return cursor.getDouble(i);
	}

	private void ensureTable(Class<?> type) {
		if (tables.contains(type)) {
			return;
		}
		// Only the field named or mapped to "id" is the key here; xUtils also takes a field marked
		// @Id or one named "_id".
		Field id = find(type, "id");
		List<String> columns = new ArrayList<>();
		for (Field field : fields(type)) {
			columns.add(quote(column(field)) + " " + (field.equals(id) ? "INTEGER PRIMARY KEY AUTOINCREMENT"
					: field.isAnnotationPresent(Foreign.class) ? "INTEGER" : sqlType(field.getType())));
		}
		String sql = "CREATE TABLE IF NOT EXISTS " + quote(table(type)) + " (" + String.join(", ", columns) + ")";
		log(sql);
		db.execSQL(sql);
		tables.add(type);
	}

	private long exec(String sql, List<Object> args, boolean insert) {
		log(sql);
		try (SQLiteStatement statement = db.compileStatement(sql)) {
			for (int i = 0; i < args.size(); i++) {
				DatabaseUtils.bindObjectToProgram(statement, i + 1, args.get(i));
			}
			return insert ? statement.executeInsert() : statement.executeUpdateDelete();
		}
	}

	private void log(String sql) {
		if (debug) {
			Log.d("DbUtils", sql);
		}
	}

	private static String table(Class<?> type) {
		Table table = type.getAnnotation(Table.class);
		return table != null ? table.name() : type.getSimpleName();
	}

	private static String column(Field field) {
		Column column = field.getAnnotation(Column.class);
		Foreign foreign = field.getAnnotation(Foreign.class);
		return column != null ? column.column() : foreign != null ? foreign.column() : field.getName();
	}

	private static String quote(String name) {
		return "\"" + name + "\"";
	}

	private static String sqlType(Class<?> t) {
		if (t == String.class) {
			return "TEXT";
		} else if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
			return "REAL";
		}
		boolean integer = t == int.class || t == Integer.class || t == long.class || t == Long.class
				|| t == boolean.class || t == Boolean.class;
		return integer ? "INTEGER" : null;
	}

	/** The mapped fields of the class and its superclasses. */
	private static List<Field> fields(Class<?> type) {
		List<Field> fields = new ArrayList<>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
						&& (sqlType(field.getType()) != null || field.isAnnotationPresent(Foreign.class))) {
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
		return fields;
	}

	/** The mapped field with that field or column name, or null. */
	private static Field find(Class<?> type, String name) {
		for (Field field : fields(type)) {
			if (field.getName().equals(name) || column(field).equals(name)) {
				return field;
			}
		}
		return null;
	}
}
