package com.zendeto.androidlelibrary.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every table model: a subclass names its table and key column, gives its column values
 * (without the key) and reads one row back; the rows are written and read here, on the database
 * shared through {@link SQLiteHelper}.
 *
 * @param <T> the model class itself
 */
public abstract class SQLiteModel<T extends SQLiteModel<T>> {

	private long Id;

	public long getId() {
		return Id;
	}

	public void setId(long id) {
		Id = id;
	}

	/**
	 * Column values of this row, the key column left out.
	 */
	protected abstract ContentValues GetColumnValues();

	protected abstract String getTableName();

	protected abstract String getKeyColumn();

	protected abstract T create();

	protected abstract void fetch(T entity, Cursor cursor);

	protected SQLiteDatabase getDatabase(Context context) {
		return SQLiteHelper.getWritableDatabaseInstance(context);
	}

	/**
	 * Writes the row: a row with the same key (when the id is set) or the same unique column is
	 * replaced, otherwise a new row is added and its id kept.
	 */
	public long save(Context context) {
		return save(context, getDatabase(context));
	}

	public long save(Context context, SQLiteDatabase db) {
		ContentValues values = GetColumnValues();
		if (Id > 0 && !values.containsKey(getKeyColumn())) {
			values.put(getKeyColumn(), Id);
		}
		long rowId = db.insertWithOnConflict(getTableName(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
		if (rowId != -1 && Id <= 0) {
			Id = rowId;
		}
		return rowId;
	}

	/**
	 * Adds a new row and keeps its id.
	 */
	public long insert(Context context) {
		long rowId = getDatabase(context).insert(getTableName(), null, GetColumnValues());
		if (rowId != -1) {
			Id = rowId;
		}
		return rowId;
	}

	/**
	 * Writes this model's columns into the row whose key column holds keyValue.
	 */
	public int update(Context context, String keyValue) {
		return getDatabase(context).update(getTableName(), GetColumnValues(), getKeyColumn() + " = ?", new String[]{keyValue});
	}

	/**
	 * Deletes this row when the id is set; a model without an id clears the whole table.
	 */
	public boolean delete(Context context) {
		if (Id > 0) {
			return delete(context, getKeyColumn() + " = ?", new String[]{Long.toString(Id)});
		}
		getDatabase(context).delete(getTableName(), null, null);
		return true;
	}

	public boolean delete(Context context, String whereClause, String[] whereArgs) {
		return getDatabase(context).delete(getTableName(), whereClause, whereArgs) > 0;
	}

	public List<T> list(Context context) {
		return list(context, 0, null, null);
	}

	public List<T> list(Context context, int limit) {
		return list(context, limit, null, null);
	}

	/**
	 * Rows in key order; a limit of 0 returns every matching row.
	 */
	public List<T> list(Context context, int limit, String whereClause, String[] whereArgs) {
		Cursor cursor = getDatabase(context).query(getTableName(), null, whereClause, whereArgs, null, null,
				getKeyColumn(), limit > 0 ? Integer.toString(limit) : null);
		return read(cursor);
	}

	public List<T> load(Context context, String whereClause) {
		return list(context, 0, whereClause, null);
	}

	public List<T> load(Context context, String whereClause, String[] whereArgs) {
		return list(context, 0, whereClause, whereArgs);
	}

	/**
	 * The row whose key is id (an empty list when there is none).
	 */
	public List<T> load(Context context, long id) {
		return list(context, 0, getKeyColumn() + " = ?", new String[]{Long.toString(id)});
	}

	public long count(Context context) {
		return count(context, null, null);
	}

	public long count(Context context, String whereClause, String[] whereArgs) {
		Cursor cursor = getDatabase(context).query(getTableName(), new String[]{"COUNT(*)"}, whereClause, whereArgs,
				null, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getLong(0) : 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * The first column of every row the query returns, as text.
	 */
	public List<String> readFirstColumnList(Context context, String sql) {
		List<String> values = new ArrayList<String>();
		Cursor cursor = getDatabase(context).rawQuery(sql, null);
		try {
			while (cursor.moveToNext()) {
				values.add(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}
		return values;
	}

	/**
	 * Runs a query that selects whole rows of this table and reads them into models.
	 */
	protected List<T> rawList(Context context, String sql) {
		return read(getDatabase(context).rawQuery(sql, null));
	}

	private List<T> read(Cursor cursor) {
		List<T> entities = new ArrayList<T>();
		try {
			while (cursor.moveToNext()) {
				T entity = create();
				fetch(entity, cursor);
				entities.add(entity);
			}
		} finally {
			cursor.close();
		}
		return entities;
	}

	protected static boolean getBoolean(Cursor cursor, String column) {
		return cursor.getInt(cursor.getColumnIndexOrThrow(column)) != 0;
	}
}
