/*
 * Wraps the COMMENTS table: one row per comment, keyed by the comment id in _ID, holding the
 * organization id, the text and both vote counts. Rows are written from Comment.fillContentValues
 * and read with Comment.fromCursor. findCommentByIndex loads one comment by id, and query lists
 * all comments of one organization.
 */
package com.lorvino.mamnadzor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class DbComments extends DbTable {
	
	

	public static final String TABLE_NAME = "COMMENTS";
	
	public static final String ID = BaseColumns._ID;
	public static final String ORGID = "ORGID";
	public static final String LIKES = "LON";
	public static final String DISLIKES = "ADDRESS";
	public static final String TEXT = "COMMENT";
	
	

	private static final String CREATE_TABLE = "create table " + TABLE_NAME
			+ " ( " + ID + " integer primary key autoincrement, "
			+ ORGID + " INTEGER, "
			+ TEXT + " TEXT, "
			+ LIKES + " INTEGER,"
			+ DISLIKES + " INTEGER);";
	
	private static final String DROP_TABLE = "DROP TABLE IF EXISTS "+ TABLE_NAME;

	public DbComments(DbOpenHelper dboh){
		super(dboh);
	}


	public DbComments(Context c) {
		super(c);
	}

	public DbComments(SQLiteDatabase db) {
		super(db);
	}

	@Override
	public void create() {
		db.execSQL(CREATE_TABLE);
	}

	@Override
	public void drop() {
		db.execSQL(DROP_TABLE);
	}

	/**
	 * The comment id is the primary key, so replacing overwrites that comment's row; vote relies
	 * on this to save new counts.
	 */
	public void replaceComment(Comment comment) {
		ContentValues cv = new ContentValues();
		comment.fillContentValues(cv);
		db.replace(TABLE_NAME, null, cv);
	}

	/**
	 * When the id is missing, the object is first stored as it stands, so the reload always finds
	 * a row. A Comment built from a bare id is stored with no text and zero counts.
	 */
	public void findCommentByIndex(Comment comment){
		Cursor c = db.query(TABLE_NAME,null, ID+"="+Integer.toString(comment.id), null, null,null, null);
		if(c == null || c.getCount() == 0){
			replaceComment(comment);
		}
		if(c!=null){
			c.close();
		}
		c = db.query(TABLE_NAME,null, ID+"="+Integer.toString(comment.id), null, null,null, null);
		c.moveToFirst();
		comment.fromCursor(c);
		if(c!=null){
			c.close();
		}

	}

	/**
	 * id is an organization id, matched against ORGID. Rows come highest _ID first, and the caller
	 * closes the cursor.
	 */
	public Cursor query(int id) {
		return db.query(TABLE_NAME,null, 
				ORGID+"="+Integer.toString(id), null, null,null, ID + " DESC");
	}


}
