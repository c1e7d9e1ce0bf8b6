/*
 * Holds one comment on an organization, with its vote counts and attachments. It converts between
 * a semicolon-separated server line (parseCsv), a DbComments row (fillContentValues and
 * fromCursor) and a form post to the server (add). The organization is linked only by org.id until
 * resolveOrganization fills in the rest from DbOrgs. Attachments are loaded separately by
 * resolveAttachments from DbAttachments.
 */
package com.lorvino.mamnadzor;

import android.content.ContentValues;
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

@Deprecated
public class Comment {

	int id;
	/**
	 * Never null after construction; both constructors create an empty Organization so that
	 * fromCursor can set org.id.
	 */
	Organization org;
	boolean orgPresent;
	int likes;
	int dislikes;
	String text;
	/**
	 * attachmentsCount treats both null and an empty list as no attachments.
	 */
	ArrayList<Attachment> attachments;
	/**
	 * Set once resolveAttachments has loaded the list from the database.
	 */
	boolean attResolved = false;

	public Comment() {
		org = new Organization();
		orgPresent = false;
	}

	public Comment(int i) {
		id = i;
		org = new Organization();
		orgPresent = false;
	}

	/**
	 * Opens and closes dbo itself. orgPresent is set even if no matching row was found.
	 */
	public void resolveOrganization(DbOrgs dbo) {
		dbo.openReadable();
		dbo.findOrganizationByIndex(this.org);
		dbo.close();
		orgPresent = true;
	}

	/**
	 * Expects id;text;likes;dislikes;attachments, where attachments is "0" or a comma-separated
	 * list of ids. For example "12;a\nb;3;1;5,7" gives id 12, a text with a real line break, 3
	 * likes, 1 dislike and attachments 5 and 7. A ';' inside the text would shift all later
	 * fields.
	 */
	public void parseCsv(String s) {
		String[] strings = s.split(";");
		this.id = Integer.parseInt(strings[0]);
		this.text = strings[1];
		// Turns the two-character escape, backslash followed by n, into a real newline.
		this.text = this.text.replace("\\n", "\n");
		this.likes = Integer.parseInt(strings[2]);
		this.dislikes = Integer.parseInt(strings[3]);
		if (strings[4].equals("0")) {
			this.attachments = null;

		} else {
			this.attachments = new ArrayList<Attachment>();
			for (String a : strings[4].split(",")) {
				this.attachments.add(new Attachment(Integer.parseInt(a)));
			}
		}
	}

	/**
	 * Clears cv first so that a reused ContentValues keeps no keys from an earlier object.
	 * Attachments are not written here; DbAttachments stores them.
	 */
	public void fillContentValues(ContentValues cv) {
		cv.clear();
		cv.put(DbComments.ID, this.id);
		cv.put(DbComments.ORGID, this.org.id);
		cv.put(DbComments.DISLIKES, this.dislikes);
		cv.put(DbComments.LIKES, this.likes);
		cv.put(DbComments.TEXT, this.text);
	}

	/**
	 * Returns true only when the reply is "ok" followed by a parseable id, which then replaces
	 * this.id. Encoding, protocol and IO errors are printed and give false. The RuntimeException
	 * thrown for a first line other than "ok", and any NumberFormatException, are not caught here
	 * and reach the caller. The call blocks on the network request.
	 */
	public boolean add() {
		boolean ret = false;
		DefaultHttpClient dhc = new DefaultHttpClient();
		HttpPost hp = new HttpPost(
				"http://android.service.example/comment_add");
		ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("id", Integer
				.toString(this.org.id)));
		nameValuePairs.add(new BasicNameValuePair("v", "4"));
		nameValuePairs.add(new BasicNameValuePair("text", this.text));

		try {
			hp.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse hr = dhc.execute(hp);
			HttpEntity entity = hr.getEntity();
			InputStream is = entity.getContent();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			// the server answers "ok" followed by the new comment id
			String line = br.readLine();
			if (line.equals("ok")) {

			} else {
				throw new RuntimeException("empty");
			}
			line = br.readLine();
			this.id = Integer.parseInt(line);
			ret = true;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return ret;
	}

	public int attachmentsCount() {
		return this.attachments == null ? 0 : this.attachments.size();
	}

	public boolean haveAttachments() {
		return attachmentsCount() != 0;
	}

	/**
	 * Fills only the stored columns; the organization details and attachments stay unchanged until
	 * the resolve methods run.
	 */
	public void fromCursor(Cursor cursor) {
		this.id = cursor.getInt(cursor.getColumnIndex(DbComments.ID));
		this.org.id = cursor.getInt(cursor.getColumnIndex(DbComments.ORGID));
		this.likes = cursor.getInt(cursor.getColumnIndex(DbComments.LIKES));
		this.dislikes = cursor
				.getInt(cursor.getColumnIndex(DbComments.DISLIKES));
		this.text = cursor.getString(cursor.getColumnIndex(DbComments.TEXT));
	}

	/**
	 * The caller opens and closes dba. Replaces the list with every row whose CID equals this.id;
	 * when there are none the list is empty, not null.
	 */
	public void resolveAttachments(DbAttachments dba) {

		Cursor c = dba.queryAttachments(this.id);
		this.attachments = new ArrayList<Attachment>();
		boolean ok = c.moveToFirst();

		while (ok) {
			Attachment a = new Attachment();
			a.fromCursor(c);
			this.attachments.add(a);
			ok = c.moveToNext();
		}
		c.close();
		this.attResolved = true;
	}

}
