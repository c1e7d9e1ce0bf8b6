/* Stand-in for the VK API library (stubs/): nothing is sent to VK; wall posts are logged and kept
 * in Api.posts (thread-safe; tests may read and clear it). */
package com.perm.kate.api;

import android.util.Log;

import org.json.JSONException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class Api {
	public static class WallPost {
		public final long id, ownerId;
		public final String message, lat, lon, accessToken;
		public final List<String> attachments;
		public final boolean friendsOnly, fromGroup, signed;

		WallPost(long id, long ownerId, String message, Collection<String> attachments, boolean friendsOnly,
				boolean fromGroup, boolean signed, String lat, String lon, String accessToken) {
			this.id = id;
			this.ownerId = ownerId;
			this.message = message;
			this.attachments = attachments == null ? Collections.<String>emptyList()
					: Collections.unmodifiableList(new ArrayList<String>(attachments));
			this.friendsOnly = friendsOnly;
			this.fromGroup = fromGroup;
			this.signed = signed;
			this.lat = lat;
			this.lon = lon;
			this.accessToken = accessToken;
		}
	}

	/** Every wall post made, in order. */
	public static final List<WallPost> posts = Collections.synchronizedList(new ArrayList<WallPost>());

	private final String accessToken;

	public Api(String access_token, String api_id) {
		this.accessToken = access_token;
	}

	/** Records the post and returns its id (its 1-based place in posts). */
	public long createWallPost(long owner_id, String text, Collection<String> attachments, String export,
			boolean friends_only, boolean from_group, boolean signed, String lat, String lon, Long publish_date,
			Long post_id, String guid) throws MalformedURLException, IOException, JSONException, KException {
		Log.i("vk.Api", "wall post to " + owner_id + ": " + text + " " + attachments);
		synchronized (posts) {
			long id = posts.size() + 1;
			posts.add(new WallPost(id, owner_id, text, attachments, friends_only, from_group, signed, lat, lon, accessToken));
			return id;
		}
	}
}
