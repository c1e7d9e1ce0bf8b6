/*
 * Lets the user pick any of four networks (VK, Twitter, Facebook, Google+) for a titled review,
 * then posts to the checked ones one at a time. The checked state lives in the Button enum
 * constants. processPost handles only the first checked network, in the order VK, Facebook,
 * Twitter, Google. Each completion path calls uncheckAndQuit, which clears that network and
 * re-enters processPost until nothing is left, then finishes with RESULT_OK. VK and Twitter may
 * detour through ShareWebActivity and come back through onActivityResult.
 */
package com.lorvino.mamnadzor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.plus.PlusShare;

import java.util.ArrayList;
import java.util.List;

public class ShareActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestFeature must run before setContentView, or the window rejects the feature.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_share);

		// The enum's static activity must be set before any button redraws, because setResource
		// finds its ImageView through it. Enum constants outlive this activity instance, so each
		// icon is redrawn from whatever status it already carries.
		Button.setActivity(this);
		for (Button button : Button.values())
			button.setResource(button.isChecked());

		{ // Get incoming intent values
			// Expects TITLE, TEXT, LAT, LON, ATTS and then ATT0 up to ATT(n-1); with ATTS of 2 the
			// loop reads ATT0 and ATT1.
			Bundle extras = getIntent().getExtras();

			mTitle = extras.getString("TITLE");
			mText = extras.getString("TEXT");
			position = new LatLng(extras.getDouble("LAT"),
					extras.getDouble("LON"));
			attsCount = extras.getInt("ATTS");
			Log.i("attsCount", String.format("%d", attsCount));
			atts = new ArrayList<String>();
			for (int i = 0; i < attsCount; i++) {
				String att = extras.getString(String.format("ATT%d", i));
				Log.i("atts", att);
				atts.add(att);
			}

		}

		// Only a valid stored account is logged into the sharer here; otherwise onVkClick sends
		// the user to the web login first.
		vka = new VkontakteAccount(this);
		vka.load();

		vks = new VkontakteShare();

		if (!vka.isInvalid())
			vks.login(vka);

		// Runs only when no Facebook session is active. It restores one from saved state if it
		// can, or else creates a new one. It then makes that session active, so onStart, onStop
		// and the click handlers can rely on a non-null active session. A session that already
		// holds a cached token is opened for publishing at once.
		Session session = Session.getActiveSession();
		if (session == null) {
			if (savedInstanceState != null) {
				session = Session.restoreSession(this, null, statusCallback,
						savedInstanceState);
			}
			if (session == null) {
				session = new Session(this);
			}
			Session.setActiveSession(session);
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				Session.OpenRequest op = new Session.OpenRequest(this);
				op.setPermissions("publish_actions");
				op.setCallback(statusCallback);
				session.openForPublish(op);
			}
		}

		updateShareButtonStatus();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The status callback is attached only while the activity is started, so only a permission
		// update that arrives in that window reaches facebookPublish.
		Session.getActiveSession().addCallback(statusCallback);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Session.getActiveSession().removeCallback(statusCallback);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Session session = Session.getActiveSession();
		// Lets onCreate restore this session through Session.restoreSession after recreation.
		Session.saveSession(session, outState);
	}

	private boolean hasPublishPermission() {
		Session session = Session.getActiveSession();
		return session != null
				&& session.getPermissions().contains("publish_actions");
	}

	/**
	 * Posts only when processPost has marked a share as pending and publish_actions is granted;
	 * otherwise it does nothing, and the status callback may call it again later. Success moves on
	 * to the next network through uncheckAndQuit, while failure leaves Facebook checked and shows
	 * a toast.
	 */
	private void facebookPublish() {
		if (facebookAction == FacebookAction.SHARE && hasPublishPermission()) {
			String message = String
					.format("Отзыв к учреждению \"%1$s\":%n%2$s",
							mTitle, mText);

			Request request = Request.newStatusUpdateRequest(
					Session.getActiveSession(), message, new Request.Callback() {

						public void onCompleted(Response response) {

							if (response.getError() == null) {
								uncheckAndQuit(Button.FACEBOOK);
							} else {
								int errorCode = response.getError()
										.getErrorCode();
								// Code 506 gets its own centered message; any other code shows the
								// number and logs the whole response.
								if (errorCode == 506) {
									Toast toast = Toast
											.makeText(ShareActivity.this,
													"Facebook не позволяет оставлять сообщения так часто.",
													Toast.LENGTH_LONG);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								} else {
									Toast toast = Toast.makeText(
											ShareActivity.this,
											String.format(
													"Ошибка при взаимодействии с Facebook №%d.",
													errorCode), Toast.LENGTH_LONG);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
									Log.e("Share.Facebook", response.toString());
								}
							}
						}
					});

			request.executeAsync();
		}
	}

	// Publishes a pending post once the session has received new permissions
	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			// facebookPublish checks facebookAction itself, so an update with no pending share
			// posts nothing.
			if (state == SessionState.OPENED_TOKEN_UPDATED) {
				facebookPublish();
			}
		}
	}

	private Session.StatusCallback statusCallback = new SessionStatusCallback();

	private void toggle(Button button) {
		setButtonStatus(button, !button.getStatus());
	}

	private void setButtonStatus(Button button, boolean status) {
		button.setStatus(status);

		updateShareButtonStatus();

	}

	/**
	 * A pending Facebook share counts as checked on its own, whatever the buttons show.
	 */
	private boolean isAnyChecked() {
		boolean anyChecked = false;
		for (Button button : Button.values()) {
			if (button.isChecked()) {
				anyChecked = true;
				break;
			}
		}

		if (facebookAction == FacebookAction.SHARE)
			anyChecked = true;

		return anyChecked;
	}

	/**
	 * The status argument only picks the colors and background. The label and icon follow
	 * isAnyChecked, so with nothing checked the button reads "close" (Закрыть) and hides its icon.
	 */
	private void setShareButtonStatus(boolean status) {
		View v = findViewById(R.id.button_share);
		v.setBackgroundResource(status ? R.drawable.button_blue
				: R.drawable.button_gray);

		ImageView iv = (ImageView) findViewById(R.id.icon_share);
		iv.setImageResource(status ? R.drawable.btn_share_active
				: R.drawable.btn_share_inactive);

		TextView tv = (TextView) findViewById(R.id.text_share);
		tv.setTextColor(getResources().getColor(
				status ? R.color.white : R.color.darkgray));

		if (isAnyChecked()) {
			tv.setText("Поделиться");
			iv.setVisibility(View.VISIBLE);
		} else {
			tv.setText("Закрыть");
			iv.setVisibility(View.GONE);
		}
	}

	/**
	 * Always passes true, so the bottom button keeps its active look and only its label and icon
	 * change.
	 */
	private void updateShareButtonStatus() {
		setShareButtonStatus(true);
	}

	/**
	 * An invalid account opens the web login instead of toggling; onActivityResult switches VK on
	 * once a token comes back.
	 */
	public void onVkClick(View v) {
		if (vka.isInvalid()) {
			Intent i = new Intent(this, ShareWebActivity.class);
			i.putExtra("TYPE", "VK");
			startActivityForResult(i, REQUEST_WEB_VK);
		} else {
			toggle(Button.VK);
		}
	}

	public void onTwitterClick(View v) {
		toggle(Button.TWITTER);
	}

	private FacebookAction facebookAction = FacebookAction.NONE;

	/**
	 * Clears any pending share, flips the button, and then starts the login or permission request
	 * at once. An unopened session is opened for publishing, an open one without permission asks
	 * for it, and anything else reopens the active session with UI allowed.
	 */
	public void onFacebookClick(View v) {
		if (facebookAction != FacebookAction.NONE) {
			facebookAction = FacebookAction.NONE;
		}
		toggle(Button.FACEBOOK);
		Session session = Session.getActiveSession();
		if (!session.isOpened() && !session.isClosed()) {
			Log.i("TYPE", "1");
			Session.OpenRequest op = new Session.OpenRequest(this);
			op.setPermissions("publish_actions");
			op.setCallback(statusCallback);
			session.openForPublish(op);
		} else if (session.isOpened() && !hasPublishPermission()) {
			Log.i("TYPE", "2");
			session.requestNewPublishPermissions(new Session.NewPermissionsRequest(this,
					"publish_actions"));
		} else {
			Log.i("TYPE", "3");
			Session.openActiveSession(this, true, statusCallback);
		}

	}

	/**
	 * Toggles only when Play services report SUCCESS; any other status leaves the button unchanged
	 * and shows nothing.
	 */
	public void onGoogleClick(View v) {
		int status = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(ShareActivity.this);

		switch (status) {
		case ConnectionResult.SUCCESS:
			toggle(Button.GOOGLE);
			break;
		}
	}

	
	/**
	 * With nothing checked the activity finishes without setting a result, so the caller sees
	 * RESULT_CANCELED.
	 */
	private void processPost() {
		if (!isAnyChecked()) {
			finish();
		} else {

			if (Button.VK.isChecked()) {
				vkPost();

			} else if (Button.FACEBOOK.isChecked()) {
				// Marks the share as pending before any login step, so facebookPublish posts
				// whether it is reached from the callback or called directly below.
				facebookAction = FacebookAction.SHARE;
				Session session = Session.getActiveSession();
				if (!session.isOpened() && !session.isClosed()) {
					Log.i("TYPE", "1");
					Session.OpenRequest op = new Session.OpenRequest(this);
					op.setPermissions("publish_actions");
					op.setCallback(statusCallback);
					session.openForPublish(op);
				} else if (session.isOpened() && !hasPublishPermission()) {
					Log.i("TYPE", "2");
					session.requestNewPublishPermissions(new Session.NewPermissionsRequest(
							this, "publish_actions"));
				} else {
					Log.i("TYPE", "3");
					Session.openActiveSession(this, true, statusCallback);
					facebookPublish();
				}

			} else if (Button.TWITTER.isChecked()) {

				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");

				String text = mTitle + ":\n" + mText + "\n" + getUrls();
				Log.i("text", text);

				intent.putExtra(Intent.EXTRA_TEXT, text);

				// If a resolved activity's package name contains the Twitter app id, the intent is
				// aimed at that app directly; otherwise the text goes to the web tweet page.
				PackageManager pm = getPackageManager();
				List<ResolveInfo> ris = pm
						.queryIntentActivities(intent, 0);

				boolean embedExist = false;

				if (!ris.isEmpty())
					for (ResolveInfo ri : ris)
						if (ri.activityInfo.packageName
								.contains("com.twitter.android")) {
							// we found the Twitter app and can get it to tweet text for us.
							intent.setPackage(ri.activityInfo.packageName);
							embedExist = true;
							break;
						}

				if (embedExist)
					twitterNativePost(intent);
				else
					twitterWebPost();

			} else if (Button.GOOGLE.isChecked()) {
				googlePost();
			}
		}
	}

	public void onShareClick(View v) {
		processPost();
	}

	/**
	 * Resetting facebookAction before unchecking matters, because isAnyChecked would otherwise
	 * still report true. If anything is still checked it re-enters processPost, which chains the
	 * networks one after another; if nothing is left it finishes with RESULT_OK.
	 */
	private void uncheckAndQuit(Button button) {
		if (button == Button.FACEBOOK) {
			facebookAction = FacebookAction.NONE;
			
		}
		button.uncheck();
		updateShareButtonStatus();

		if (!isAnyChecked()) {
			setResult(RESULT_OK);
			finish();
		} else {
			processPost();
		}
	}

	private void googlePost() {

		Intent si = new PlusShare.Builder(this)
				.setType("text/plain")
				.setText(mTitle + ":\n" + mText)
				.setContentUrl(
						Uri.parse("https://play.google.com/store/apps/details?id=com.lorvino.mamnadzor"))
				.getIntent();

		startActivityForResult(si, REQUEST_GOOGLE);
	}

	/**
	 * Wraps each attachment in single spaces, so a and b give " a  b "; with no attachments it
	 * returns an empty string.
	 */
	private String getUrls() {
		String urls = "";
		for (int i = 0; i < attsCount; i++) {
			urls += " " + atts.get(i) + " ";
		}
		return urls;
	}

	private void twitterWebPost() {

		Intent i = new Intent(this, ShareWebActivity.class);
		i.putExtra("TYPE", "TWITTER");
		// The text is URL-encoded into the text parameter; ShareWebActivity returns once a page
		// URL contains "complete".
		i.putExtra(
				"URL",
				"http://www.twitter.com/intent/tweet?text=" + Uri.encode(mTitle + ":\n"
						+ mText + "\n" + getUrls()));
		startActivityForResult(i, REQUEST_WEB_TWITTER);
	}

	private void twitterNativePost(Intent intent) {
		startActivityForResult(intent, REQUEST_NATIVE_TWITTER);
	}

	private void vkPost() {
		// The Runnable unchecks VK and continues with the next checked network.
		vks.share(mTitle, mText, position, this, new Runnable() {
			public void run() {
				uncheckAndQuit(Button.VK);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to the Facebook session first, so its login and permission flows can
		// complete; the checks below match only this activity's own request codes.
		Session.getActiveSession().onActivityResult(ShareActivity.this,
				requestCode, resultCode, data);

		// Google and Twitter move on whether the user posted or cancelled, so one cancelled share
		// does not block the remaining networks.
		if (requestCode == REQUEST_GOOGLE
				&& (resultCode == RESULT_CANCELED || resultCode == RESULT_OK)) {
			uncheckAndQuit(Button.GOOGLE);
		}

		if ((requestCode == REQUEST_WEB_TWITTER || requestCode == REQUEST_NATIVE_TWITTER)
				&& (resultCode == RESULT_OK || resultCode == RESULT_CANCELED)) {
			uncheckAndQuit(Button.TWITTER);
		}

		// A successful login stores and saves the token and user id, logs the sharer in and
		// switches VK on, but it does not post. A cancelled login unchecks VK and may finish the
		// activity.
		if (requestCode == REQUEST_WEB_VK) {
			if (resultCode == RESULT_OK) {
				String token = data.getExtras().getString("token");
				long userId = data.getExtras().getLong("user_id");
				
				vka.token = token;
				vka.userId = userId;
				vka.save();
				
				vks.login(vka);		
				
				toggle(Button.VK);
				
			} else if (resultCode == RESULT_CANCELED) {
				uncheckAndQuit(Button.VK);
			}
		}
	}
	
	private static final int REQUEST_GOOGLE = Service.IDM_GPLUS;
	private static final int REQUEST_WEB_VK = Service.IDM_VK_WEB;
	private static final int REQUEST_WEB_TWITTER = Service.IDM_TWITTER_WEB;
	private static final int REQUEST_NATIVE_TWITTER = Service.IDM_TWITTER_NATIVE;

	private LatLng position = null;

	private int attsCount = 0;
	private ArrayList<String> atts = null;

	private VkontakteAccount vka = null;
	private VkontakteShare vks = null;

	/**
	 * Each constant holds one network's ImageView id, its active and inactive drawables, and its
	 * checked status. Enum constants are process-wide singletons, so the status and the static
	 * activity are shared by every ShareActivity instance.
	 */
	enum Button {
		VK(R.id.imageButton1, R.drawable.share_vk_active,
				R.drawable.share_vk_inactive),
		TWITTER(R.id.imageButton4, R.drawable.share_twitter_active,
				R.drawable.share_twitter_inactive),
		FACEBOOK(R.id.imageButton2, R.drawable.share_fb_active,
				R.drawable.share_fb_inactive),
		GOOGLE(R.id.imageButton3, R.drawable.share_google_active,
				R.drawable.share_google_inactive);

		private static Activity activity = null;
		private boolean status = false;
		private ShareAccount account = null;

		int id;
		int active;
		int inactive;

		Button(int id, int active, int inactive) {
			this.id = id;
			this.active = active;
			this.inactive = inactive;
		}

		public static void setActivity(Activity activity) {
			Button.activity = activity;
		}

		private int getId() {
			return id;
		}

		private int getActiveResource() {
			return active;
		}

		private int getInactiveResource() {
			return inactive;
		}

		private int getResource(boolean status) {
			return status ? getActiveResource() : getInactiveResource();
		}

		public void setResource(boolean status) {
			setResource(getResource(status));
		}

		private void setResource(int res) {
			ImageView iv = (ImageView) activity.findViewById(getId());
			iv.setImageResource(res);
		}

		public void setStatus(boolean status) {
			setResource(getResource(status));
			this.status = status;
		}

		@Deprecated
		public boolean getStatus() {
			return status;
		}

		public boolean isChecked() {
			return status;
		}

		public void uncheck() {
			setStatus(false);
		}

		public void toggle() {
			setStatus(!getStatus());
		}
	}

	private enum FacebookAction {
		NONE, SHARE
	}


	String mText;
	String mTitle;
	Button resources;

}
