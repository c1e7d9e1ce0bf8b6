/* Stand-in for the Facebook SDK (stubs/): posting is not rebuilt; a status update is logged,
 * kept in lastMessage for tests, and answered at once (synchronously) with a Response without error. */
package com.facebook;

import android.util.Log;

public class Request {
	public interface Callback {
		void onCompleted(Response response);
	}

	/** The message of the last status update executed; tests may read and reset it. */
	public static volatile String lastMessage;

	private final String message;
	private final Callback callback;

	private Request(String message, Callback callback) {
		this.message = message;
		this.callback = callback;
	}

	/**
	 * The session is ignored here; the SDK posts with that session's access token.
	 */
	public static Request newStatusUpdateRequest(Session session, String message, Callback callback) {
		return new Request(message, callback);
	}

	public final void executeAsync() {
		Log.i("facebook.Request", "status update: " + message);
		lastMessage = message;
		if (callback != null)
			callback.onCompleted(new Response(null));
	}
}
