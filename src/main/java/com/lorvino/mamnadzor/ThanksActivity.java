/*
 * Thank-you screen that keeps the review title and text and can hand them to ShareActivity.
 * Whatever comes back, from any request, it returns RESULT_OK and closes, so sharing and
 * cancelling both end here.
 */
package com.lorvino.mamnadzor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

public class ThanksActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.layout_thanks);

		{ // Extract intent values
			Bundle extras = getIntent().getExtras();

			mTitle = extras.getString("TITLE");
			mText = extras.getString("TEXT");
		}

	}

	public void onShareClick(View v) {
		// Only TITLE and TEXT are passed, so ShareActivity reads zero for the position and the
		// attachment count.
		Intent i = new Intent(ThanksActivity.this, ShareActivity.class);
		i.putExtra("TITLE", mTitle);
		i.putExtra("TEXT", mText);

		startActivityForResult(i, REQUEST_SHARE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Intent i = new Intent();
		setResult(RESULT_OK, i);
		finish();
	}

	private static final int REQUEST_SHARE = Service.IDM_SHARE;

	String mText;
	String mTitle;
}
