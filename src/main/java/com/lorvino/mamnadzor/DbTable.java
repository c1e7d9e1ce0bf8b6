/*
 * Base class for the table wrappers: it holds either a helper that opens the database or an
 * SQLiteDatabase that is already open. Subclasses provide create and drop and run their queries on
 * db. An instance built from a Context or a helper has a null db until openReadable or
 * openWritable runs, while one built from a database uses it directly. The open methods work only
 * on instances that have a helper.
 */
package com.lorvino.mamnadzor;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public abstract class DbTable {
	/*
	 * Database
	 */
	protected DbOpenHelper dboh = null;
	protected Context context = null;
	protected SQLiteDatabase db = null;

	public DbTable(Context context_) {
		context = context_;
		dboh = new DbOpenHelper(context);
	}
	public DbTable(SQLiteDatabase db_) {
		db = db_;
	}
	public DbTable(DbOpenHelper dboh_) {
		dboh = dboh_;
	}
	
	
	public SQLiteDatabase openReadable() throws SQLiteException {
		db = dboh.getReadableDatabase();
		
		return db;
	}
	/**
	 * Calls getWritableDatabase again every 50 ms until it succeeds, with no limit on tries; an
	 * interrupt during the sleep only continues the loop.
	 */
	public SQLiteDatabase openWritable() throws SQLiteException {
		boolean opened = false;
		
		while (!opened) {
			opened = false;
			try {
				db = dboh.getWritableDatabase();
				opened = true;
			} catch (SQLiteException e) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException ie) {}
			}
		}
		
		return db;
	}
	
	protected void close() {
		if (db != null) {
			db.close();
		}
	}
	
	
	/**
	 * Empties the table by dropping it and creating it again, and includes any extra work a
	 * subclass does in its drop.
	 */
	protected void clear() {
		drop();
		
		create();
	}
	
	protected abstract void create();
	protected abstract void drop();
}
