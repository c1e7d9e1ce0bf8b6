/*
 * Records remote resources (URL, name, type, local path, status, an external flag and a used flag)
 * so that a downloaded file can be matched to where it came from. queryRemote loads a
 * RemoteResource's stored fields by name and URL, inserting it when absent, and insertRemote
 * writes it and stores its row id. setUnused marks every row unused; deleteUnused then removes the
 * local file and the row for each row whose USED is still 0.
 */
package com.lorvino.mamnadzor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;

public class DbRemote extends DbTable {
	public static final String TABLE_NAME = "REMOTE";
	public static final String ID = "_id";
	public static final String URL = "URL";
	public static final String NAME = "NAME";
	public static final String TYPE = "TYPE";
	public static final String LOCAL = "LOCAL";
	public static final String STATUS = "STATUS";
	public static final String EXTERNAL = "EXTERNAL";
	public static final String USED = "USED";
	
	private final static String CREATE_TABLE = new StringBuilder(
			"create table ")
		.append(TABLE_NAME).append(" ( ")
		.append(ID).append(" integer primary key autoincrement, ")
		
		.append(URL).append(" TEXT, ")
		.append(NAME).append(" TEXT, ")
		.append(TYPE).append(" INTEGER, ")
		.append(LOCAL).append(" TEXT, ")
		.append(STATUS).append(" INTEGER, ")
		.append(EXTERNAL).append(" INTEGER, ")
		.append(USED).append(" INTEGER")
		
		.append(");")
		.toString();
	private final static String DROP_TABLE = new StringBuilder(
			"DROP TABLE IF EXISTS ")
		.append(TABLE_NAME)
		.toString();

	
	public DbRemote(Context context_) {
		super(context_);
	}
	public DbRemote(DbOpenHelper dboh_) {
		super(dboh_);
	}
	public DbRemote(SQLiteDatabase db_) {
		super(db_);
	}

	@Override
	protected void create() {
		db.execSQL(CREATE_TABLE);
	}

	@Override
	protected void drop() {
		db.execSQL(DROP_TABLE);
	}
	
	public void insertRemote(RemoteResource rr) {
		ContentValues cv = new ContentValues();
		
		rr.fillContentValues(cv);
		// inDatabase picks replace or insert; both return the row id, or -1 on failure, and that
		// value is stored in mId.
		if (rr.inDatabase()) {
			rr.mId = db.replace(TABLE_NAME, null, cv);
		} else {
			rr.mId = db.insert(TABLE_NAME, null, cv);
		}
	}
	
	public void queryRemote(RemoteResource rr) {
		// Rows are filtered by name in SQL and then by URL in the loop. The first row that matches
		// both fills rr and ends the scan.
		Cursor c = db.query(TABLE_NAME, null, 
				NAME+"=?", new String[]{String.valueOf(rr.mName)},
				null, null, null);
		
		boolean process = c.moveToFirst();
		boolean found = false;
		while (process) {
			String url = c.getString(c.getColumnIndex(URL));
			if (!url.equals(rr.mUrl)) {
				process = c.moveToNext();
				continue;
			}
			
			rr.mId    = c.getLong(c.getColumnIndex(ID));
			rr.mLocal = c.getString(c.getColumnIndex(LOCAL));
			rr.mStatus = c.getInt(c.getColumnIndex(STATUS));
			rr.mType = c.getString(c.getColumnIndex(TYPE));
			rr.external = (c.getInt(c.getColumnIndex(EXTERNAL)) == 1)?true:false;
			found = true;
			break;
		}
		c.close();
		
		// With no row matching both name and URL, rr is inserted, so it holds an mId after the
		// call either way.
		if (!found) {
			insertRemote(rr);
		}
	}
	

	public void setUnused() {				
		ContentValues cv = new ContentValues();
		
		// A Boolean false is stored as 0, which is the value the USED=0 filter in deleteUnused
		// matches.
		cv.put(USED, Boolean.valueOf(false));
				
		int rows = db.update(TABLE_NAME, cv, null, null);
				
		Log.e("Unused", "Set "+Integer.toString(rows)+" items unused. ");
	}
	public void deleteUnused() {
		Cursor c = db.query(TABLE_NAME, null, 
				USED+"=0", null, null, null, null);
		
		boolean process = c.moveToFirst();
		while (process) {
			// Each local file is deleted before its row. The result of File.delete is not checked,
			// so the row is removed even when the file is already gone.
			String path = c.getString(c.getColumnIndex(LOCAL));
			File file = new File(path);
			file.delete();
			
			Log.e("Unused", "Delete file: "+path);
			
			process = c.moveToNext();
		}
		c.close();
		
		db.delete(TABLE_NAME, USED+"=0", null);
	}
}
