/*
 * Holds one image attached to a comment: its id, the owning comment's id and the image URL.
 * fillContentValues and fromCursor map these to the columns _id, CID and URL. resolveUrl fills the
 * URL from the server. createRemote builds a RemoteBitmap from that URL, so it should run only
 * once url is set.
 */
package com.lorvino.mamnadzor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class Attachment {

	int		id;
	int		commentId;
	String	url = null;
	RemoteBitmap remote = null;
	
	public Attachment() {
	}
	
	public Attachment(int attachmentId) {
		id = attachmentId;
	}

	public void fillContentValues(ContentValues cv) {
		// Clearing first lets one ContentValues be reused without leftover keys.
		cv.clear();
		cv.put("_id", id); 
		cv.put("CID", commentId); 
		cv.put("URL", url);
	}
	
	public void fromCursor(Cursor cursor) {
		id = cursor.getInt(cursor.getColumnIndex("_id"));
		commentId = cursor.getInt(cursor.getColumnIndex("CID"));
		url = cursor.getString(cursor.getColumnIndex("URL"));
	}
	
	/**
	 * Returns true only if the reply is "ok", then a count of exactly 1, then the URL line. A
	 * count of 0 or 2 returns false and leaves url unchanged, as does any network or encoding
	 * failure.
	 */
	public boolean resolveUrl() {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpPost hp = new HttpPost("http://android.appserver.example/images_by_id");

		ArrayList<BasicNameValuePair> nameValuePairs;
		nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("id", Integer.toString(id)));
		nameValuePairs.add(new BasicNameValuePair("v", "4"));

		boolean ok = true;

		try {
			hp.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

			HttpResponse response = httpClient.execute(hp);
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
			
            String s = br.readLine();
            if("ok".equals(s)) {
				int count = Integer.parseInt(br.readLine());
				if(count == 1) {
					url = br.readLine();
				} else { ok = false; }
            } else { ok = false; }
		} catch (UnsupportedEncodingException e1) { e1.printStackTrace(); ok = false;
		} catch (ClientProtocolException e) { e.printStackTrace(); ok = false;
		} catch (IOException e) { e.printStackTrace(); ok = false; }

		return ok;
	}

	public void createRemote(Context context) {
		// The name joins a fixed prefix and the id; for id 42 it is "photo_42".
		remote = new RemoteBitmap(context, url, "photo_" + Integer.toString(id), true, true);
	}
}
