/*
 * Tracks one remote file through three states and saves each change as a database row through
 * DbOpenHelper and DbRemote. A new resource starts remote; queue() marks it queued and writes the
 * row. cache() then downloads a queued file into internal or external app storage and, if the file
 * exists afterwards, marks it local and writes the row again. fetch() hands the object to
 * DbRemote.queryRemote over a readable database.
 */
package com.lorvino.mamnadzor;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class RemoteResource
{
	/**
	 * -1 means no row id; fillContentValues then leaves _id out and inDatabase returns false.
	 */
	public long mId;
	public Context mContext;
	public String mUrl;		// Remote url address
	public String mLocal;		// Local path address
	public String mName;
	public String mType;		// Resource type
	public boolean external;
	
	/**
	 * In this class it only moves forward: REMOTE to QUEUED in queue(), and QUEUED to LOCAL in
	 * cache().
	 */
	public int mStatus;
	
	public static final int STATUS_REMOTE = 0;
	public static final int STATUS_QUEUED = 1;
	public static final int STATUS_LOCAL = 2;
	
	public boolean mUsed;
	
	public RemoteResource(Context context, String url, String name, boolean used, boolean shared)
	{
		mId = -1;
		mContext = context;
		mUrl	= url;
		mName	= name;
		mType	= "general";
		mStatus	= STATUS_REMOTE; 
		mUsed	= used;
		external= shared;
	}
	
	public void fetch()
	{
		DbOpenHelper dboh = null;
		DbRemote dbr = null;
		SQLiteDatabase db = null;
		boolean success;
		
		// The helper, DbRemote and database are opened afresh on each pass and closed in finally;
		// an SQLException repeats the whole sequence.
		do
		{
			success = true;
			try
			{
				dboh = new DbOpenHelper(mContext);
				dbr = new DbRemote(dboh);
				db = dbr.openReadable();
				dbr.queryRemote(this);
			}
			catch(SQLException e)
			{
				success = false;
			}
			finally
			{
				if( db != null ) db.close();
				if( dbr != null ) dbr.close();
				if( dboh != null ) dboh.close();
			}
		} while( !success );
	}
	
	/**
	 * Example: with external true but getExternalFilesDir returning null, the file is placed under
	 * getFilesDir() with mName.
	 */
	private File getFile()
	{
		File dir = null;
		if( external )
			dir = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if(dir == null || !external)
			dir = mContext.getFilesDir();
		return new File(dir, mName);
	}
	
	public void download()
	{
		// Use only mUrl! 
		URL url;
		InputStream is = null;
		FileOutputStream fos = null;
		
		try
		{
			url = new URL(mUrl);
			Log.i("Downloading", mUrl);
			is = url.openStream();
			// This creates or truncates the target, so a new download replaces any earlier copy.
			fos = new FileOutputStream(getFile());
			final int BUF = 4096;
			byte [] buf = new byte[BUF]; 
			while(true)
			{
				int count = is.read(buf);
				if(count == -1) break;
				fos.write(buf, 0, count);
			}
		}
		catch(FileNotFoundException e)
		{
			// A missing remote file is asked for again only after the same pause.
			SystemClock.sleep(500);
		}
		catch(IOException e)
		{
			// A read or connection failure ends the download after a 500 ms pause, leaving no
			// partial file; nothing is thrown to the caller.
			if( fos != null ) getFile().delete();
			try
			{
				Thread.sleep(500);
			}
			catch (InterruptedException ie)
			{
				ie.printStackTrace();
			}
		}
		finally
		{
			try
			{
				if( fos != null ) fos.close();
				if( is != null ) is.close();
			}
			catch(IOException e)
			{
			}
		}
	}
	
	public void cache()
	{
		// Compute local file name using passed file name and mContext
		switch(mStatus)
		{
		// Only a QUEUED resource is downloaded; REMOTE and LOCAL match no case, so a second
		// cache() on a local resource does nothing.
		case STATUS_QUEUED:
			File cacheFile = getFile();
			download();
			// mLocal is set before the existence check, so it holds the path even when the status
			// stays QUEUED.
			mLocal = cacheFile.getAbsolutePath();
			// Only a file that arrived makes the resource local.
			if (!cacheFile.exists())
				break;
			mStatus = STATUS_LOCAL;
			updateStatus();
			break;
		}
	}
	
	protected void fillContentValues(ContentValues cv)
	{
		// It is cleared first so that a reused ContentValues keeps no _id from an earlier
		// resource.
		cv.clear();
		// In case of _ID has specified
		if( mId != -1 ) cv.put("_id", mId);
		// Typical fields setting
		cv.put("URL", mUrl);
		cv.put("NAME", mName);
		cv.put("TYPE", mType);
		cv.put("LOCAL", mLocal);
		cv.put("STATUS", mStatus);
		cv.put("USED", mUsed);
		cv.put("EXTERNAL", external);
	}
	
	public boolean inDatabase()
	{
		return mId != -1;
	}
	
	public void queue()
	{
		// The row is written in every state, so queue() on a QUEUED or LOCAL resource still saves
		// its fields.
		if(mStatus == STATUS_REMOTE) 
			mStatus = STATUS_QUEUED;
		updateStatus();
	}
	
	public boolean available()
	{
		return mStatus == STATUS_LOCAL;
	}

	public void updateStatus()
	{
		DbOpenHelper dboh = null;
		DbRemote dbr = null;
		SQLiteDatabase db = null;
		boolean success;
		do
		{
			success = true;
			try
			{
				dboh = new DbOpenHelper(mContext);
				dbr = new DbRemote(dboh);
				db = dbr.openWritable();
				// The insert is marked successful before endTransaction, so it commits; an
				// SQLException repeats the open-insert-close sequence.
				db.beginTransaction();
				dbr.insertRemote(this);
				db.setTransactionSuccessful();
				db.endTransaction();
			}
			catch(SQLException e)
			{
				success = false;
			}
			finally
			{
				if( db != null ) db.close();
				if( dbr != null ) dbr.close();
				if( dboh != null )
					dboh.close();
			}
		} while( !success );
	}
	
}
