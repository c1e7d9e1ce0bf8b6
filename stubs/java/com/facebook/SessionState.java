/* Stand-in for the Facebook SDK (stubs/): only the session states the app reads. */
package com.facebook;

public enum SessionState {
	CREATED, CREATED_TOKEN_LOADED, OPENED, OPENED_TOKEN_UPDATED, CLOSED;

	public boolean isOpened() {
		return this == OPENED || this == OPENED_TOKEN_UPDATED;
	}

	public boolean isClosed() {
		return this == CLOSED;
	}
}
