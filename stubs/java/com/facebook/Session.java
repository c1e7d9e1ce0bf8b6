/* Stand-in for the Facebook SDK (stubs/): sign-in is not rebuilt; a session opens at once with
 * the permissions asked for and calls its callbacks synchronously (OPENED on open,
 * OPENED_TOKEN_UPDATED on new permissions). No activity is started. The active session is static:
 * tests reset it with Session.setActiveSession(null). */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Session {
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		List<String> permissions = new ArrayList<String>();
		StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setPermissions(String... permissions) {
			this.permissions = new ArrayList<String>(Arrays.asList(permissions));
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	public static class NewPermissionsRequest {
		final List<String> permissions;

		public NewPermissionsRequest(Activity activity, String... permissions) {
			this.permissions = Arrays.asList(permissions);
		}
	}

	private static final String SAVE_STATE = "com.facebook.Session.state";
	private static final String SAVE_PERMISSIONS = "com.facebook.Session.permissions";
	private static Session activeSession;

	private SessionState state = SessionState.CREATED;
	private final List<String> permissions = new ArrayList<String>();
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

	public Session(Context context) {
	}

	public static synchronized Session getActiveSession() {
		return activeSession;
	}

	public static synchronized void setActiveSession(Session session) {
		activeSession = session;
	}

	/** The active session, opened if it was not (a new one if none or closed); null without login UI. */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = getActiveSession();
		if (session == null || session.isClosed()) {
			session = new Session(activity);
			setActiveSession(session);
		}
		if (!session.isOpened()) {
			if (!allowLoginUI && session.state != SessionState.CREATED_TOKEN_LOADED)
				return null;
			session.open(Collections.<String>emptyList(), callback, SessionState.OPENED);
		} else if (callback != null) {
			session.addCallback(callback);
		}
		return session;
	}

	public static void saveSession(Session session, Bundle bundle) {
		if (session == null || bundle == null)
			return;
		// Only the state name and permissions are saved; the SDK saves the whole session, access
		// token included.
		bundle.putString(SAVE_STATE, session.state.name());
		bundle.putStringArrayList(SAVE_PERMISSIONS, new ArrayList<String>(session.permissions));
	}

	/** The session saved by saveSession, or null if the bundle holds none. */
	public static Session restoreSession(Context context, Object tokenCachingStrategy, StatusCallback callback, Bundle bundle) {
		// tokenCachingStrategy is ignored here, while the SDK gives the restored session that
		// strategy.
		if (bundle == null || bundle.getString(SAVE_STATE) == null)
			return null;
		Session session = new Session(context);
		session.state = SessionState.valueOf(bundle.getString(SAVE_STATE));
		List<String> saved = bundle.getStringArrayList(SAVE_PERMISSIONS);
		if (saved != null)
			session.permissions.addAll(saved);
		if (callback != null)
			session.addCallback(callback);
		return session;
	}

	public final SessionState getState() {
		return state;
	}

	public final boolean isOpened() {
		return state.isOpened();
	}

	public final boolean isClosed() {
		return state.isClosed();
	}

	public final List<String> getPermissions() {
		return Collections.unmodifiableList(new ArrayList<String>(permissions));
	}

	public final void addCallback(StatusCallback callback) {
		synchronized (callbacks) {
			if (callback != null && !callbacks.contains(callback))
				callbacks.add(callback);
		}
	}

	public final void removeCallback(StatusCallback callback) {
		synchronized (callbacks) {
			callbacks.remove(callback);
		}
	}

	public final void openForPublish(OpenRequest openRequest) {
		if (isOpened() || isClosed())
			throw new UnsupportedOperationException("Session: an attempt was made to open a session that is " + state);
		open(openRequest.permissions, openRequest.callback, SessionState.OPENED);
	}

	public final void requestNewPublishPermissions(NewPermissionsRequest request) {
		if (!isOpened())
			throw new UnsupportedOperationException("Session: new permissions requested for a session that is not open");
		open(request.permissions, null, SessionState.OPENED_TOKEN_UPDATED);
	}

	/** No login activity is ever started here, so no result belongs to the session. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	private void open(List<String> asked, StatusCallback callback, SessionState newState) {
		for (String p : asked)
			if (!permissions.contains(p))
				permissions.add(p);
		state = newState;
		addCallback(callback);
		List<StatusCallback> snapshot;
		synchronized (callbacks) {
			snapshot = new ArrayList<StatusCallback>(callbacks);
		}
		for (StatusCallback c : snapshot)
			c.call(this, newState, null);
	}
}
