/*
 * Stores one like value per comment in a LIKES table with an id, a comment id and a value column,
 * using the db handle that DbTable holds. getLike reads the first row that matches a comment id
 * into a Like through its fromCursor, and returns null when no row matches. updateLike writes a
 * Like through SQLite replace and stores the returned row id back into the object.
 */
package com.lorvino.mamnadzor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DbLikes extends DbTable {
	public final static String TABLE_NAME = "LIKES";
	public final static String KEY_ID = "_id";
	public final static String KEY_COMMENT_ID = "cid";
	public final static String KEY_VALUE = "plus";
	
	/**
	 * KEY_ID is the integer primary key, the column that SQLite replace can conflict on; the
	 * comment id column has no uniqueness rule.
	 */
	private final static String CREATE_TABLE = new StringBuilder(
			"create table ")
		.append(TABLE_NAME).append("(")
		.append(" `").append(KEY_ID).append("` integer primary key,")
		.append(" `").append(KEY_COMMENT_ID).append("` integer,")
		.append(" `").append(KEY_VALUE).append("` integer );")
		.toString(); 
	private final static String DROP_TABLE = new StringBuilder(
			"drop table if exists ")
		.append("`").append(TABLE_NAME).append("`;")
		.toString();
	
	
	public DbLikes(Context context_) {
		super(context_);
	}
	public DbLikes(DbOpenHelper dboh_) {
		super(dboh_);
	}
	public DbLikes(SQLiteDatabase db_) {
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
	
	public Like getLike(int commentId) {
		Like like = null;
		
		Cursor c = db.query(TABLE_NAME, null, 
				KEY_COMMENT_ID + "=" + Integer.toString(commentId),
				null, null, null, null);
		
		// Only the first matching row is read, and the cursor is closed on both branches.
		if (c != null && c.getCount() != 0) {
			c.moveToFirst();
			
			like = new Like();
			like.fromCursor(c);
			
			if (c != null)
				c.close();
		} else {
			if (c != null)
				c.close();
		}

		return like;
	}
	
	public void updateLike(Like like) {
		ContentValues cv = new ContentValues();
		like.toContentValues(cv);
		
		// replace returns the row id, or -1 on failure, and that value goes straight into
		// like._id.
		like._id = db.replace(TABLE_NAME, null, cv);
	}

}
