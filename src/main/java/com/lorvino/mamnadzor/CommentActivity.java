/*
 * Shows one stored comment, read from the local database by the ID extra together with its
 * organization and attachments, and lets the user vote on it. Attachment previews are added to a
 * PreviewBar at once and filled in by the background ImageQuery as each image is fetched. A vote
 * is saved in DbLikes and in the comment's counters and row. Only a first vote is sent through the
 * shared NetWorkManager, and the screen closes once that send succeeds.
 */
package com.lorvino.mamnadzor;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

@Deprecated
public class CommentActivity extends Activity {

	Comment comment;
	PreviewBar previewBar = null;
	ImageQuery iquery = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);

		Bundle b = getIntent().getExtras();
		int id = b.getInt("ID");

		// findCommentByIndex inserts a row for this bare id if none exists, then loads the stored
		// row into the object.
		comment = new Comment(id);

		DbComments dbc = new DbComments(this);
		dbc.openReadable();
		dbc.findCommentByIndex(comment);
		dbc.close();

		DbOrgs dbo = new DbOrgs(this);
		dbo.openReadable();
		comment.resolveOrganization(dbo);
		dbo.close();

		DbAttachments dba = new DbAttachments(this);
		dba.openReadable();
		comment.resolveAttachments(dba);
		dba.close();

		TextView tvOrgName = (TextView) findViewById(R.id.text_orgname);
		tvOrgName.setText(comment.org.name);

		TextView tvAddress = (TextView) findViewById(R.id.text_address);
		tvAddress.setText(comment.org.address);

		TextView tvAgree = (TextView) findViewById(R.id.text_agree);
		tvAgree.setText(Integer.toString(comment.likes));

		TextView tvDisagree = (TextView) findViewById(R.id.text_disagree);
		tvDisagree.setText(Integer.toString(comment.dislikes));

		TextView tvComment = (TextView) findViewById(R.id.text_comment);
		tvComment.setText(comment.text);

		previewBar = new PreviewBar(this);
		LinearLayout ll = (LinearLayout) findViewById(R.id.images);
		previewBar.inflate(ll);
		int i = 0;

		// resolveAttachments has already set a list, possibly empty, so no null check is needed
		// here. i gives each preview its position: 0, 1, 2 and so on.
		for (Attachment a : comment.attachments) {
			a.createRemote(this);
			previewBar.add(new Image(a.remote, i++));
		}
		// Stops any earlier image task before starting a new one.
		cancelQuery();
		iquery = new ImageQuery();
		iquery.execute();
	}

	/**
	 * plus is 1 for agree and -1 for disagree. A first vote stores the Like, raises the matching
	 * counter, saves the comment and queues a VoteWork with the same sign; for example, a first
	 * agree on a comment with 4 likes stores 5 and sends +1. A repeat vote rewrites the comment
	 * row unchanged and closes the screen at once.
	 */
	private void vote(int commentId, int plus) {

		// One helper is shared by DbLikes and DbComments, and it is closed only after both tables.
		DbOpenHelper dboh = new DbOpenHelper(getApplicationContext());

		DbLikes dbl = new DbLikes(dboh);
		dbl.openWritable();
		Like like = dbl.getLike(commentId);

		if (like == null) {
			like = new Like();
			like.commentId = commentId;
			like.value = plus;
			dbl.updateLike(like);
		} else {
			// already voted: only the stored vote changes, counters and server stay untouched
			like.value = plus;
			plus = 0;
			dbl.updateLike(like);
		}

		DbComments dbc = new DbComments(dboh);
		dbc.openWritable();

		if (plus > 0) {
			comment.likes++;
		} else if (plus < 0) {
			comment.dislikes++;
		}
		dbc.replaceComment(comment);

		dbc.close();
		dbl.close();
		dboh.close();

		if (plus == 0) {
			finish();
			return;
		}

		VoteWork vw = new VoteWork(comment.id, plus);

		// Only success closes the screen. Both failure callbacks just log, so the screen stays
		// open and the user can vote again.
		vw.setListener(new NetWork.NetWorkListener() {

			@Override
			public void onSuccess(NetWork data) {
				finish();
			}

			@Override
			public void onNetworkFailure(NetWork data) {
				Log.e("NetworkFailure", "NF");
			}

			@Override
			public void onFailure(NetWork data) {
				Log.e("Failure", "Failure");
			}
		});

		Momwatcher.getNetWorkManager().queueWork(vw, NetWorkManager.Priority.HIGH);
	}

	private void cancelQuery() {
		if (iquery != null) {
			iquery.cancel(false);
		}
	}

	@Override
	protected void onDestroy() {

		// Once the task is cancelled, publishProgress no longer delivers updates, so a fetch that
		// finishes later does not touch this activity's preview bar.
		cancelQuery();
		super.onDestroy();
	}

	public void onAgreeClick(View v) {
		vote(comment.id, 1);
	}

	public void onDisagreeClick(View v) {
		vote(comment.id, -1);
	}

	/**
	 * Fetches, queues and prepares each attachment in turn off the UI thread. publishProgress
	 * after each one lets onProgressUpdate refresh the previews on the UI thread, so the images
	 * appear one at a time.
	 */
	private class ImageQuery extends AsyncTask<Void, Integer, Boolean> {

		public ImageQuery() {

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			for (Attachment a : comment.attachments) {
				a.remote.fetch();
				a.remote.queue();
				a.remote.prepare(CommentActivity.this);
				publishProgress();
			}
			return true;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			previewBar.updateImages();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
		}

	}
}
