/*
 * Maps one like on a comment to and from a database row with the columns _id, cid and plus.
 */
package com.lorvino.mamnadzor;

import android.content.ContentValues;
import android.database.Cursor;

public class Like {
    long _id = 0;
    int commentId;
    int value;
    public Like() {
    }
    /**
     * An _id of 0 means the like is not stored yet, so it is left out and the database can assign
     * one.
     */
    public void toContentValues(ContentValues cv) {
        if (_id != 0) {
            cv.put("_id", _id);
        }
        cv.put( "cid", commentId );
        cv.put( "plus", value );
    }
    
    public void fromCursor(Cursor c) {
        this._id = c.getInt( c.getColumnIndex( "_id") );
        this.commentId = c.getInt( c.getColumnIndex( "cid" ) );
        this.value = c.getInt( c.getColumnIndex("plus"));
    }
}
