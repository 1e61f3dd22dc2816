/*
 * Base class for table access, where each subclass supplies the table name, column list, primary
 * key, object-to-ContentValues mapping and cursor-to-object mapping. The public insert, update,
 * delete and select methods combine those answers with one SQLiteDatabase taken from MyApplication
 * when the object is built. Each select overload runs a query and passes the cursor to
 * loadColumns. Only select(where, orderBy) fetches that shared database again if the held
 * reference is null.
 */
package com.valneren.bibleapp.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valneren.bibleapp.application.MyApplication;

public abstract class AbstractDb
{
	private SQLiteDatabase database;

	/**
	 * Receives the open cursor from every select overload; this class never closes it, so the
	 * implementation must.
	 */
	abstract protected Object loadColumns(Cursor cur);

	public AbstractDb()
	{
		// Reads the static handle once here, so an instance built before MyApplication sets it
		// holds null until select(where, orderBy) runs.
		database = MyApplication.sqLiteDatabase;
	}

	abstract protected String getPrimaryKey();

	abstract protected String getTablename();

	abstract protected String[] getColumns();

	abstract protected ContentValues buildColumns(Object obj);

	public void delete(String whereClause, String[] whereArgs)
	{
		delete(getTablename(), whereClause, whereArgs);
	}

	private int delete(String tablename, String whereClause, String[] whereArgs)
	{
		return this.database.delete(tablename, whereClause, whereArgs);
	}

	private long insert(String tablename, ContentValues values)
	{
		return this.database.insert(tablename, null, values);
	}

	/**
	 * Returns the row id from SQLiteDatabase.insert, or -1 when that insert fails; a null obj
	 * returns 0 without touching the database.
	 */
	public long insert(Object obj)
	{
		if (obj != null)
		{
			return insert(getTablename(), buildColumns(obj));
		}
		return 0;
	}

	protected Cursor rawQuery(String query, String[] subs)
	{
		return this.database.rawQuery(query, subs);
	}

	protected void executeQuery(String query)
	{
		this.database.execSQL(query);
	}

	private Cursor select(String tablename, String[] columns, String selection, String[] selectionArgs,
						  String groupBy, String having, String orderBy, String limit)
	{
		return this.database.query(tablename, columns, selection, selectionArgs, groupBy, having, orderBy,
				limit);
	}

	public Object select(String where, String[] whereArgs, String orderBy)
	{
		Cursor cursor = select(getTablename(), getColumns(), where, whereArgs, null, null, orderBy, null);
		return loadColumns(cursor);
	}

	public Object select(String where, String orderBy)
	{
		if (this.database == null)
		{
			this.database = MyApplication.sqLiteDatabase;
		}
		Cursor cursor = select(getTablename(), getColumns(), where, null, null, null, orderBy, null);
		return loadColumns(cursor);
	}

	public Object selectAll(String orderBy)
	{
		Cursor cursor = select(getTablename(), getColumns(), null, null, null, null, orderBy, null);
		return loadColumns(cursor);
	}

	protected int update(String tableName, ContentValues values, String whereClause, String[] whereArgs)
	{
		return this.database.update(tableName, values, whereClause, whereArgs);
	}

	// Next id is the highest primary key plus one
	public int newid()
	{
		int countid = 0;
		// With keys 3, 7 and 41 the query yields 41 and the method returns 42; on an empty table
		// max() is NULL, getInt reads it as 0, and the result is 1.
		String sql = "select max(" + getPrimaryKey() + ") from " + getTablename();
		Cursor cursor = this.database.rawQuery(sql, null);

		cursor.moveToFirst();
		countid = cursor.getInt(0);
		cursor.close();
		countid = countid + 1;
		return countid;

	}

	/**
	 * The column values come from the subclass's buildColumns; the affected-row count from the
	 * protected update is dropped.
	 */
	public void update(Object obj, String whereClause, String[] whereArgs)
	{
		update(getTablename(), buildColumns(obj), whereClause, whereArgs);
	}
}
