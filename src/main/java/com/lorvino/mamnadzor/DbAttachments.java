/*
 * Wraps the ATTACHMENTS table, where each row has its own _ID key and a CID column naming the
 * comment it belongs to. Rows are written from Attachment.fillContentValues and read back with
 * fromCursor. queryAttachments returns the rows of one comment for Comment.resolveAttachments.
 */
package com.lorvino.mamnadzor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class DbAttachments extends DbTable {
	
	

	public static final String TABLE_NAME = "ATTACHMENTS";
	
	public static final String ID = BaseColumns._ID;
	public static final String COMMENT_ID = "CID";
	public static final String URL = "URL";
	
	

	private static final String CREATE_TABLE = "create table " + TABLE_NAME
			+ " ( " + ID + " integer primary key autoincrement, "
			+ COMMENT_ID + " INTEGER, "
			+ URL + " TEXT);";
	
	private static final String DROP_TABLE = "DROP TABLE IF EXISTS "+ TABLE_NAME;

	public DbAttachments(DbOpenHelper dboh){
		super(dboh);
	}


	public DbAttachments(Context c) {
		super(c);
	}

	public DbAttachments(SQLiteDatabase db) {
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

	public void replaceAttachment(Attachment attachment) {
		ContentValues cv = new ContentValues();
		attachment.fillContentValues(cv);
		// replace inserts a new row, or overwrites the row that has the same primary key.
		db.replace(TABLE_NAME, null, cv);
	}

	/**
	 * If no row has this id, the object is stored first, so the second query always finds a row
	 * and the object ends up filled from the stored copy. For example, an attachment with id 9
	 * that is not yet stored is inserted from the object and then read back.
	 */
	public void findAttachmentByIndex(Attachment attachment){
		Cursor c = db.query(TABLE_NAME,null, ID+"="+Integer.toString(attachment.id), null, null,null, null);
		if(c == null || c.getCount() == 0){
			replaceAttachment(attachment);
		}
		if(c!=null){
			c.close();
		}
		c = db.query(TABLE_NAME,null, ID+"="+Integer.toString(attachment.id), null, null,null, null);
		c.moveToFirst();
		attachment.fromCursor(c);
		if(c!=null){
			c.close();
		}

	}
	
	public void replaceCommentAttachments(Comment comment){
		// comment.attachments must be non-null, and parseCsv leaves it null when a comment has
		// none. Setting commentId ties each row to the comment so that
		// queryAttachments(comment.id) finds it.
		for(Attachment a : comment.attachments){
			a.commentId = comment.id;
			replaceAttachment(a);
		}
	}

	/**
	 * id is a comment id, matched against CID. The caller must close the returned cursor, and the
	 * rows come in no set order.
	 */
	public Cursor queryAttachments(int id) {
		return db.query(TABLE_NAME,null, 
				COMMENT_ID+"="+Integer.toString(id), null, null,null, null);
	}


}
