/*
 * Hosts a WebView for either a VK login or a Twitter web tweet, chosen by the TYPE extra, and
 * reports back through setResult. On each page start the matching client inspects the URL. For VK,
 * the redirect carries the token and user id; for Twitter, the completion URL carries the new
 * status id. Cache and cookies are cleared first, so no earlier web login is reused.
 */
package com.lorvino.mamnadzor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.perm.kate.api.Auth;
import com.perm.utils.Utils;

public class ShareWebActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_web);

		// Extract intent values
		Bundle extras = getIntent().getExtras();
		String type = extras.getString("TYPE");
		String url = extras.getString("URL");

		WebView wv = (WebView) findViewById(R.id.webShare);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.clearCache(true);

		// Any other TYPE gets no client, so no URL is inspected and only Back ends the activity.
		if (type.equals("VK")) {
			wv.setWebViewClient(new VkontakteWebViewClient());
		} else if (type.equals("TWITTER")) {
			wv.setWebViewClient(new TwitterWebViewClient());
		}

		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();

		// For VK the passed URL is replaced by the auth page, which asks for the wall permission.
		if (type.equals("VK")) {
			url = Auth.getUrl("YOUR_VK_APP_ID", "wall");
		}

		wv.loadUrl(url);

	}

	class VkontakteWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			parseUrl(url);
		}
	}

	class TwitterWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Log.i("Share::Twitter::?.onPageStarted", url);
			twitterParseUrl(url);
		}
	}

	private void twitterParseUrl(String url) {
		if (url == null)
			return;

		// Example: a URL containing latest_status_id=123& returns 123 as a long.
		if (url.contains("complete")) {
			String tweetId = Utils.extractPattern(url, "latest_status_id=(.*?)&");
			Log.i("Share:Twitter:?.parseUrl", "latest_status_id="  + tweetId);
			
			Intent intent = new Intent();
			intent.putExtra("latest_status_id", Long.parseLong(tweetId));
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	private void parseUrl(String url) {
		try {
			if (url == null) {
				return;
			}

			// An error redirect finishes without setResult, so the caller receives
			// RESULT_CANCELED. A parse failure is only printed and leaves the page open.
			if (url.startsWith(Auth.redirect_url)) {
				if (!url.contains("error=")) {
					String[] auth = Auth.parseRedirectUrl(url);

					Intent intent = new Intent();
					intent.putExtra("token", auth[0]);
					intent.putExtra("user_id", Long.parseLong(auth[1]));

					setResult(RESULT_OK, intent);
				}
				finish();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}
}
