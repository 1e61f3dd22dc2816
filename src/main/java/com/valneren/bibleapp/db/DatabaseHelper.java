/*
 * Installs a prebuilt SQLite file from the app's assets and can refresh it while keeping the
 * stored rows. openDataBase copies the asset into the databases directory when no openable file is
 * there, then returns the helper's writable handle. restoreDatabase copies the current file to
 * temp_bible.sqlite and overwrites the live file with the asset. It then reads every table of the
 * copy into INSERT statements built as text, empties each table of the same name and replays the
 * rows. onCreate and onUpgrade are empty, so the schema comes only from the asset file.
 */
package com.valneren.bibleapp.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.valneren.bibleapp.constants.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper
{

	// The Android's default system path of your application database.
	@SuppressLint("SdCardPath")
	public static String DB_PATH = "/data/data/com.valneren.malayalees.en/databases/";

	private SQLiteDatabase dataBase;
	private SQLiteDatabase tempDataBase;
	/**
	 * Same path that backUpDataBase writes to, so both must change together.
	 */
	private final String tempDbPath = DB_PATH + "temp_bible.sqlite";
	/**
	 * Handed to SQLiteOpenHelper; because onUpgrade is empty, raising it changes no tables.
	 */
	public static int DB_VERSION = Constants.DATABASE_NEW_VERSION;
	final String DB_FULL_PATH = DB_PATH + Constants.DATABASE_NAME;
	/**
	 * Table names read from the temp copy's sqlite_master during restoreDatabase.
	 */
	private ArrayList<String> tableList;
	/**
	 * One comma-joined SQL value list per row of the table being restored, cleared before each
	 * table.
	 */
	private ArrayList<String> tableData;

	private final Context myContext;
	private String queryString = "";

	public DatabaseHelper(Context context)
	{
		super(context, Constants.DATABASE_NAME, null, DB_VERSION);
		this.myContext = context;
	}

	/**
	 * The result of File.delete is ignored, so a missing file is not reported.
	 */
	public void DeleteDB()
	{
		final File dbPath = new File(DB_FULL_PATH);
		dbPath.delete();
	}

	@Override
	public synchronized void close()
	{
		super.close();
	}

	/**
	 * Overwrites any existing file at the target path with the asset's bytes.
	 */
	private void copyDatabase() throws IOException
	{
		// Open your local db as the input stream
		InputStream myInput = myContext.getAssets().open(Constants.DATABASE_NAME);

		// Path to the just created empty db
		String outFileName = DB_PATH + Constants.DATABASE_NAME;

		OutputStream myOutput = null;
		try
		{
			// Open the empty db as the output stream
			myOutput = new FileOutputStream(outFileName);

			// transfer byte to inputfile to outputfile
			byte[] buffer = new byte[1024];
			int length = 0;
			while ((length = myInput.read(buffer)) > 0)
			{
				myOutput.write(buffer, 0, length);
			}
			myOutput.flush();
		} finally
		{
			// Close the streams, also when a read or write failed
			if (myOutput != null)
			{
				myOutput.close();
			}
			myInput.close();
		}

	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}

	public SQLiteDatabase openDataBase() throws SQLException
	{
		boolean isExists = checkDataBase();

		if (!isExists)
		{
			// Opening through the helper creates the databases directory and an empty file;
			// closing it releases the file before copyDatabase overwrites it.
			SQLiteDatabase myDb = this.getReadableDatabase();
			myDb.close();

			try
			{
				copyDatabase();
			} catch (IOException e)
			{
				// Turns the checked IOException into an Error, which callers catching Exception do
				// not intercept.
				throw new Error("Error copying database");
			}
		}

		return this.getWritableDatabase();
	}

	private boolean checkDataBase()
	{
		SQLiteDatabase checkDB = null;

		try
		{
			String myPath = DB_PATH + Constants.DATABASE_NAME;
			File file = new File(myPath);
			// The file counts as present only if it opens read-write; an open failure is logged
			// and treated as missing, which leads to a fresh copy.
			if (file.exists() && !file.isDirectory())
			{
				checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
			}
			Log.d("CHECK DB", myPath + " , " + checkDB);
		} catch (SQLiteException e)
		{
			e.printStackTrace();
		}

		if (checkDB != null)
		{
			checkDB.close();
		}

		return checkDB != null;
	}

	public void restoreDatabase()
	{

		try
		{
			// Creates and closes the temp file so it exists before backUpDataBase overwrites it.
			tempDataBase = SQLiteDatabase.openOrCreateDatabase(tempDbPath, null);
			tempDataBase.close();
			backUpDataBase();

			// Closes the helper's own handle before copyDatabase replaces the file under it.
			this.getReadableDatabase();
			this.close();
			copyDatabase();

			dataBase = SQLiteDatabase.openDatabase(DB_FULL_PATH, null, SQLiteDatabase.OPEN_READWRITE);
			tempDataBase = SQLiteDatabase.openDatabase(tempDbPath, null, SQLiteDatabase.OPEN_READWRITE);

			Cursor c = tempDataBase.rawQuery("SELECT * FROM sqlite_master WHERE type='table'", null);

			tableData = new ArrayList<String>();
			tableList = new ArrayList<String>();

			for (int i = 0; i < c.getCount(); i++)
			{
				c.moveToPosition(i);
				// Column 1 of sqlite_master is the object name.
				String colName = c.getString(1);
				tableList.add(colName);
			}
			c.close();

			for (int i = 0; i < tableList.size(); i++)
			{
				String tableName = tableList.get(i);
				Cursor cursor = tempDataBase.rawQuery("SELECT * FROM " + tableName, null);
				String colString = "";
				String query = "INSERT INTO " + tableName;
				// For columns id and name this builds "id,name".
				for (int colCount = 0; colCount < cursor.getColumnCount(); colCount++)
				{
					if (colCount == cursor.getColumnCount() - 1)
					{
						colString = colString + cursor.getColumnName(colCount);
					} else
					{
						colString = colString + cursor.getColumnName(colCount) + ",";
					}

				}
				query = query + " (" + colString + ") VALUES ";

				tableData.clear();

				// insert rows
				for (int k = 0; k < cursor.getCount(); k++)
				{
					// Moving cursor to row K
					cursor.moveToPosition(k);
					// inserting values for all columns
					String values = "";
					for (int j = 0; j < cursor.getColumnCount(); j++)
					{
						// inserting a particular value
						String data = cursor.getString(j);
						// NULL and numbers are written as they are, every other value as a quoted
						// string.
						String quote = data == null || cursor.getType(j) == Cursor.FIELD_TYPE_INTEGER
								|| cursor.getType(j) == Cursor.FIELD_TYPE_FLOAT ? "" : "'";
						if (data == null)
						{
							data = "NULL";
						}
						if (data.contains("'"))
						{
							data = data.replaceAll("'", "''");
						}
						if (j == cursor.getColumnCount() - 1)
						{
							values = values + quote + data + quote;
						} else
						{
							values = values + quote + data + quote + ",";
						}
					}
					tableData.add(values);
				}
				cursor.close();
				queryString = "";
				// clear table
				try
				{
					// A table missing from the new file fails here and is only logged; each of its
					// inserts then fails and is logged too.
					dataBase.execSQL("delete from " + tableName);
				} catch (Exception ex)
				{
					ex.printStackTrace();
				}

				// insert values
				for (int row = 0; row < tableData.size(); row++)
				{
					String values = tableData.get(row);
					// Example: INSERT INTO verses (id,name) VALUES (5,'it''s').
					queryString = query + "(" + values + ")";

					try
					{
						dataBase.execSQL(queryString);
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			tempDataBase.close();
			dataBase.close();
		} catch (Exception er)
		{
			er.printStackTrace();
		}

	}

	// Back up the current database into a temporary database for restoring
	private void backUpDataBase() throws IOException
	{
		// Open your local db as the input stream
		InputStream myInput = new FileInputStream(DB_PATH + Constants.DATABASE_NAME);

		// Overwrites whatever the temp file held, including the empty one restoreDatabase just
		// created.
		String outFileName = DB_PATH + "temp_bible.sqlite";

		OutputStream myOutput = null;
		try
		{
			// Open the temporary db as the output stream
			myOutput = new FileOutputStream(outFileName);

			// transfer byte to inputfile to outputfile
			byte[] buffer = new byte[1024];
			int length = 0;
			while ((length = myInput.read(buffer)) > 0)
			{
				myOutput.write(buffer, 0, length);
			}
			myOutput.flush();
		} finally
		{
			// Close the streams, also when a read or write failed
			if (myOutput != null)
			{
				myOutput.close();
			}
			myInput.close();
		}

	}

}
