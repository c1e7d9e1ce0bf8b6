/*
 * Lets the user write a comment about one organization, attach photos from the gallery or the
 * camera, and send it. onCreate loads the organization named by the "ID" extra from the local
 * database and shows its name and address, and chosen photos collect in previewBar. onAddClick
 * starts the inner Query task, which posts the comment and then each image, moving its progress
 * dialog forward one step each time. The dialog is dismissed on pause and built again on resume.
 * After a successful send ShareActivity opens with request code 2, and any result from it closes
 * this screen with RESULT_OK and the organization id.
 */
package com.lorvino.mamnadzor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

@Deprecated
public class TodoActivity extends Activity {
	private Organization mOrg = null;
	private Comment comment;
	private PreviewBar previewBar = null;
	private String mText;
	private double mLat, mLon;
	private Query query = null;
	/**
	 * Set when a send starts and never cleared, so onAddClick ignores every later tap while this
	 * screen lives.
	 */
	private boolean sent = false;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The preview bar writes its own state into the same bundle, to read back in
		// onRestoreInstanceState.
		previewBar.onSaveInstanceState(outState);
	} 

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);	

		previewBar.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_todo);

		// The launching intent must carry extras, since getExtras() is dereferenced at once;
		// getInt gives 0 when "ID" is missing.
		int id = getIntent().getExtras().getInt("ID");
		previewBar = new PreviewBar(this);
		
		LinearLayout ll = (LinearLayout)findViewById(R.id.images);
		previewBar.inflate(ll);

		comment = new Comment();
		// The comment is bound to the organization id from the intent before the database lookup
		// runs.
		comment.org.id = id;

		DbOrgs dbo = new DbOrgs(this);
		try {
			dbo.openReadable();
			mOrg = Organization.findByIndex(dbo, id);
			// The coordinates are kept in fields because the share extras read them after the
			// database is closed.
			mLat = mOrg.getPosition().latitude;
			mLon = mOrg.getPosition().longitude;
			
			TextView title = (TextView) findViewById(R.id.text_name);
			title.setText(mOrg.name);
			TextView address = (TextView) findViewById(R.id.text_address);
			address.setText(mOrg.address);
		} finally {
			// Runs even when the lookup throws, so the database is always closed.
			dbo.close();
		}
	}
	@Override
	protected void onResume() {
		// query is non-null only while a send is running, since onPostExecute clears it, so the
		// progress dialog comes back after a pause.
		if (query != null)
			query.createDialog();
		previewBar.refresh();
		super.onResume();
	}
	@Override
	protected void onPause() {
		if (query != null)
			query.hideDialog(); 
		super.onPause();
	}
	public void onCancelClick(View v) {
		Intent i = new Intent();
		setResult(RESULT_CANCELED, i);
		finish();
	}
	public void onAddClick(View v) {
		if (sent)
			return;
		EditText et = (EditText) findViewById(R.id.edit_comment);
		mText = et.getText().toString();
		// trim() makes whitespace-only text count as empty: a toast is shown and nothing is sent.
		if (mText.trim().isEmpty()) {
			Toast toast = Toast.makeText(this, "Вы не ввели текст сообщения.", Toast.LENGTH_LONG);
			toast.show();
		} else {
			// The comment's fields are filled before execute because doInBackground reads comment
			// on the worker thread.
			comment.text = mText;
			comment.likes = 0;
			comment.dislikes = 0;
			query = new Query(this);
			query.execute((Void)null);
			sent = true;
		}
	}
	public void onMakeShotClick(View v) {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(Intent.createChooser(cameraIntent, "Select Picture"), MAKE_SHOT);		
	}
	public void onAddPhotoClick(View v) {	
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, SELECT_PHOTO);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) { 
		// Matches the request code used to start ShareActivity. Both OK and CANCELED end this
		// screen with RESULT_OK.
		case 2:
			if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED) {
				Intent out = new Intent();
				out.putExtra("ID", mOrg.id);
				setResult(RESULT_OK, out);
				finish();
			}
			break;		
		case SELECT_PHOTO:
			if(resultCode == RESULT_OK){  
				Uri selectedImage = data.getData();
				Log.i("URI", selectedImage.toString());
				// New images are numbered one past the current count; with two already shown, this
				// one gets 3.
				Image image = new Image(selectedImage, previewBar.count()+1);
				previewBar.add(image);
			}

			break;
		case MAKE_SHOT:
			// A camera that hands back only a thumbnail gives no address: nothing is added then.
			if (resultCode == RESULT_OK && data.getData() != null) {
				Uri selectedImage = data.getData();
				Log.i("URI", selectedImage.toString());
				Image image = new Image(selectedImage, previewBar.count()+1);
				if (resultCode == RESULT_OK)
					previewBar.add(image);
			}
			break;
		}
	}
	private final int SELECT_PHOTO = 102;
	private final int MAKE_SHOT = 103;

	/**
	 * Progress values are 0 while the comment is sent, 1 once it is stored, then one more after
	 * each image. With 3 images the bar goes 0/3, 1/3, 2/3, 3/3.
	 */
	private class Query extends AsyncTask<Void, Integer, Boolean> {
		public ProgressDialog mDialog = null;
		Activity mActivity;
		public Query(Activity activity_) {
			mActivity = activity_;
		}
		private void hideDialog() {
			if (mDialog != null) 
				mDialog.dismiss();
			mDialog = null;
		}
		private void updateDialog() {
			// The dialog is replaced rather than changed, so its style can switch from spinner to
			// horizontal bar.
			hideDialog();
			createDialog();
		}
		private void createDialog() {
			mDialog = new ProgressDialog(mActivity);
			mDialog.setCancelable(false);
			if (currentProgress == 0) {
				mDialog.setMessage("Отправка комментария...");
				mDialog.setIndeterminate(true);
			} else {
				mDialog.setMessage("Отправка фотографий...");
				mDialog.setIndeterminate(false);
				mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mDialog.setMax(previewBar.count());
				// Step 1 is the comment itself, so the bar shows images done as currentProgress-1.
				mDialog.setProgress(currentProgress-1);
			}
			mDialog.show();
		}
		@Override
		protected void onPreExecute() {	
			createDialog();
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			int progress = 0;
			boolean result; 
			publishProgress(progress++);
			try {
				result = comment.add();
				if (result == false)
					return false;
				publishProgress(progress++);

				// The comment starts a fresh attachments list before the images are posted with
				// it.
				comment.attachments = new ArrayList<Attachment>();
				for (Image i: previewBar.images) {
					result = i.post(comment);
					if (result == false)
						return false;
					publishProgress(progress++);
				}
			} catch (Exception e) {
				return false;
			}
			return true;
		}
		/**
		 * Written on the UI thread in onProgressUpdate and read there by createDialog.
		 */
		int currentProgress;
		@Override
		protected void onProgressUpdate(Integer... values) {
			currentProgress = values[0];
			updateDialog();
			previewBar.updateImages();
			super.onProgressUpdate(values);
		}
		@Override
		protected void onCancelled() {
			hideDialog();
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Boolean ret) {
			hideDialog();
			// A finished send has no dialog left to show again on resume.
			query = null;
			if (ret) {
				Intent intent = new Intent(TodoActivity.this, ShareActivity.class);
				intent.putExtra("ID", mOrg.id);
				intent.putExtra("TITLE", mOrg.name);
				intent.putExtra("TEXT", mText);
				intent.putExtra("LAT", mLat);
				intent.putExtra("LON", mLon);
				// ShareActivity gets the count under "ATTS" and each URL under "ATT0" up to
				// ATT(count-1).
				intent.putExtra("ATTS", comment.attachmentsCount());
				Log.i("ATTS", String.format("%d", comment.attachmentsCount()));
				for (int i=0; i<comment.attachmentsCount(); i++) {
					intent.putExtra(String.format("ATT%d", i), comment.attachments.get(i).url);
					Log.i(String.format("ATT%d", i), comment.attachments.get(i).url);
				}
				startActivityForResult(intent, 2);
			} else {
				Toast toast = Toast.makeText(TodoActivity.this, "Не удалось отправить отзыв.", Toast.LENGTH_LONG);
				toast.show();
			}
			super.onPostExecute(ret);
		}
	}
}
