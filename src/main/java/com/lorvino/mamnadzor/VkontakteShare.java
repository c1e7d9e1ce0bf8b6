/*
 * Publishes a comment to VK with the token from the VkontakteAccount passed to login, which must
 * come first. share builds the message from the title and text, then posts it on a new thread,
 * first to the group wall and then to the user's wall. Both posts use the same text and
 * coordinates and carry an app store link. When the posts end, one of the two runnables is run on
 * the activity's UI thread.
 */
package com.lorvino.mamnadzor;

import android.app.Activity;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.perm.kate.api.Api;
import com.perm.kate.api.KException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.json.JSONException;

public class VkontakteShare extends SharePlatform {
	VkontakteAccount vka;

	@Override
	public void login(ShareAccount sa_) {
		vka = (VkontakteAccount) sa_;
	}

	final static String APP_ID = "YOUR_VK_APP_ID"; 
	final static long  GROUP_ID = -59704430;

	public void share(final String title, final String text, final LatLng position, final Activity activity, final Runnable success) {
		final Api api = new Api(vka.token, APP_ID);
		Thread t = new Thread() {
			@Override
			public void run() {
				// A failed post is told to the user and VK stays checked, so sharing can be tried
				// again.
				Runnable failure = new Runnable() {
					public void run() {
						Toast.makeText(activity, "Не удалось опубликовать отзыв во ВКонтакте.", Toast.LENGTH_LONG).show();
					}
				};
				try {
					String lat = null, lon = null;
					// Without a position both coordinates stay null and go to the API as null.
					if (position != null) {
						lat = Double.toString(position.latitude);
						lon = Double.toString(position.longitude);
					}
					ArrayList<String> atts = new ArrayList<String>();
					atts.add("https://play.google.com/store/apps/details?id=com.lorvino.mamnadzor");
					String message = "Отзыв к учреждению «" + title + "»:\n" + text;
					// If the group post throws, the user's wall post is never attempted.
					api.createWallPost(GROUP_ID, message, atts, null, false, true, true, lat, lon, null, null, null);
					api.createWallPost(vka.userId, message, atts, null, false, false, false, lat, lon, null, null, null);
					activity.runOnUiThread(success);
				} catch (MalformedURLException e) {
					activity.runOnUiThread(failure);
				} catch (IOException|JSONException e) {
					activity.runOnUiThread(failure);
				} catch (KException e) {
					activity.runOnUiThread(success);
				}
			}
		};
		t.start();
	}
}
