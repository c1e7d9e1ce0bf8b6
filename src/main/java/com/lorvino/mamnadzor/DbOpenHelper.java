/*
 * Opens the app's single database, named by DB_NAME at schema version DB_VERSION. It builds all
 * five tables by wrapping the given SQLiteDatabase in each table class. On upgrade every table is
 * dropped and created again, so locally stored rows are discarded rather than migrated.
 */
package com.lorvino.mamnadzor;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbOpenHelper extends SQLiteOpenHelper {
	private static final int DB_VERSION = 9;
	private static final String DB_NAME = "APPWIDE";
	
	public DbOpenHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}
	
	
	
	/**
	 * Each table object wraps the db passed in, so create and drop run on the connection the
	 * helper already opened rather than opening another.
	 */
	public void create(SQLiteDatabase db) {
		DbOrgs dbOrgs = new DbOrgs(db);
		dbOrgs.create();
		DbRemote dbRemote = new DbRemote(db);
		dbRemote.create();
		DbComments comments = new DbComments(db);
		comments.create();
		DbAttachments attachments = new DbAttachments(db);
		attachments.create();
		DbLikes likes = new DbLikes(db);
		likes.create();
	}
	
	public void drop(SQLiteDatabase db) {
		DbOrgs dbOrgs = new DbOrgs(db);
		dbOrgs.drop();
		DbRemote dbRemote = new DbRemote(db);
		dbRemote.drop();
		DbComments comments = new DbComments(db);
		comments.drop();
		DbAttachments attachments = new DbAttachments(db);
		attachments.drop();
		DbLikes likes = new DbLikes(db);
		likes.drop();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		create(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping the orgs table also calls Service.setBaseActual(false) inside DbOrgs.drop, so
		// an upgrade marks that base as not current.
		drop(db);
		create(db);
	}

}
