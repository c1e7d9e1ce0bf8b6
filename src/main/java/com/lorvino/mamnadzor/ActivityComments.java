/*
 * Shows the comments of one organization, first from the local database and then from the server.
 * onCreate loads the organization named by the "ID" extra into mOrg. onResume binds the shared
 * adapter and starts both background tasks; each task's onPostExecute replaces the adapter's data
 * and switches between the list and the "no comments" text. The server task also writes every
 * comment and its attachments to the database, so the next local read sees them. onDestroy cancels
 * whichever tasks are still held.
 */
package com.lorvino.mamnadzor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

@Deprecated
public class ActivityComments extends Activity {

	CommentAdapter   mAdapter;
	/**
	 * Set in onCreate and read by both tasks, which use its id for the database query and the
	 * server request.
	 */
	Organization     mOrg   = null;
	ListView         mListView = null;
	/**
	 * Both task references are kept so cancelQueries can stop them.
	 */
	LocalQuery       localQuery = null;
	Query            query = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comments);

		Bundle bundle = getIntent().getExtras();
		// A missing extras bundle is fatal, but a bundle without "ID" gives id 0, because
		// Bundle.getInt defaults to 0.
		if(bundle == null)
			throw new RuntimeException("ActivityComments. You don't pass ID parameter.");
		int id = bundle.getInt("ID");

		DbOrgs	db =	new DbOrgs(this);

		try {
			db.openReadable();
			mOrg =new Organization();
			// The id must be set before the lookup, which receives only this object.
			mOrg.id = id;
			db.findOrganizationByIndex(mOrg);
		} finally { if(db != null) db.close(); }

	mListView = (ListView)findViewById(R.id.list_comment);
	AdapterView.OnItemClickListener icl = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		Intent	i = new Intent(ActivityComments.this, CommentActivity.class);
		// The clicked comment's id goes to CommentActivity under the same "ID" key this activity
		// reads.
		i.putExtra("ID", ((Comment)adapter.getItemAtPosition(position)).id);
		startActivity(i);
	}};

		mListView.setOnItemClickListener(icl);
	}

	private void cancelQueries() {
		// With cancel(false) a running doInBackground still finishes, but AsyncTask then skips
		// onPostExecute, so a cancelled task no longer touches the adapter or views.
		if(localQuery != null) { localQuery.cancel(false); localQuery = null; }
		if(query != null) { query.cancel(false); query = null; }
	}

	private void loadComments() {

		// The local task starts first, so stored comments can show before the server list replaces
		// them.
		localQuery = new LocalQuery(this);
		localQuery.execute();

		query = new Query(this);
		query.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The adapter is created once, with an empty list, and reused on later resumes.
		if(mAdapter == null) {
			mAdapter = new CommentAdapter(this, new ArrayList<Comment>());
		}
		mAdapter.notifyDataSetChanged();
		mListView.setAdapter(mAdapter);
		mListView.requestLayout();

		// Every resume reloads from both sources.
		loadComments();
	}

	@Override
	protected void onDestroy() {
		cancelQueries();
		super.onDestroy();
	}

	private class Query extends AsyncTask<Void, Integer, Boolean> {

		private ArrayList<Comment>	comments;
		public ProgressDialog mDialog;
		
		Activity mActivity;
		public Query(Activity activity) {
			mActivity = activity;
		}
		
		
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			// Reply format: the line "ok", then a count, then one CSV line per comment.
			HttpPost httppost = new HttpPost("http://android.appserver.example/comment_list.php");
			
			int	i = 0;
			try {
				ArrayList<BasicNameValuePair> nameValuePairs = 	new ArrayList<BasicNameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("v", "4"));
				nameValuePairs.add(new BasicNameValuePair("id", Integer.toString(mOrg.id)));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity content = response.getEntity();
				InputStream is = content.getContent();

				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				String s = br.readLine();
				// Any other first line, including end of stream, leaves comments null, so
				// onPostExecute keeps whatever the local task showed.
				if(!"ok".equals(s)) {
					return false;
				}

				DbComments		dbc = null;
				DbAttachments	dba = null;
				try {
					dbc = new DbComments(mActivity.getApplicationContext());
					dba = new DbAttachments(mActivity.getApplicationContext());
					
					dbc.openWritable();
					dba.openWritable();

					comments = new ArrayList<Comment> ();
					int num = Integer.parseInt(br.readLine());

					// A count of 0 returns false with an empty list, so the list is cleared and
					// the "no comments" text shown.
					if(num == 0)	return false;

					// read at most num comment lines
					while((s = br.readLine()) != null && i++ < num) {
						Comment c = new Comment();
						// The organization is attached before parsing.
						c.org = mOrg;
						c.parseCsv(s);

						dbc.replaceComment(c);

						if(c.attachments != null) {
							// Each attachment makes its own server request for its URL before the
							// attachments are stored.
							for(Attachment a: c.attachments)
								a.resolveUrl();

							dba.replaceCommentAttachments(c);
						}
						comments.add(c);
					}
				} finally {
					// Both databases are closed here even when reading or parsing throws.
					if(dba != null)		dba.close();
					if(dbc != null) 	dbc.close();
				}
			} catch (ClientProtocolException e) {
				// Clearing the list makes a network failure leave the current list in place.
				comments = null;
				return false;
			} catch (IOException e) {
				comments = null;
				return false;
			} catch (SQLiteException e2) {
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean ret) {
			// A request that failed before reading a list leaves the stored comments shown.
			if(comments == null)
				return;
			mAdapter.setData(comments);

			TextView tv = (TextView)mActivity.findViewById(R.id.text_no_comments);
			ListView lv = (ListView)mActivity.findViewById(R.id.list_comment);

			if(ret) {
				tv.setVisibility(View.GONE);
				lv.setVisibility(View.VISIBLE);
			} else {
				tv.setVisibility(View.VISIBLE);
				lv.setVisibility(View.GONE);
			}
			
			super.onPostExecute(ret);
		}
	}

	private class LocalQuery extends AsyncTask<Void, Integer, Boolean> {

		ArrayList<Comment>	comments = null;
		Activity mActivity;
		public LocalQuery(Activity activity) {
			mActivity = activity;
		}
		
		@Override
		protected Boolean doInBackground(Void ... params) {

			DbComments dbc	= new DbComments(mActivity.getApplicationContext());
			DbAttachments dba = new DbAttachments(mActivity.getApplicationContext());

			dbc.openReadable();
			dba.openReadable();

			Cursor	c = dbc.query(mOrg.id);

			comments = new ArrayList<Comment>();

			// An empty cursor makes moveToFirst false, so the list stays empty.
			for(boolean ok = c.moveToFirst(); ok; ok = c.moveToNext()) {
				Comment comment = new Comment();
				comment.fromCursor(c);
				// Attachments are read while dba is still open; it is closed only after the loop.
				comment.resolveAttachments(dba);
				comments.add(comment);
			}
			c.close();
			dba.close();
			dbc.close();
			// Always true, so the list view is shown even when no comments are stored.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean ret) {
			mAdapter.setData(comments);

			TextView tv = (TextView)mActivity.findViewById(R.id.text_no_comments);
			ListView lv = (ListView)mActivity.findViewById(R.id.list_comment);

			if(ret) {
				tv.setVisibility(View.GONE);
				lv.setVisibility(View.VISIBLE);
			} else {
				tv.setVisibility(View.VISIBLE);
				lv.setVisibility(View.GONE);
			}
			
			super.onPostExecute(ret);
		}
	}


}
