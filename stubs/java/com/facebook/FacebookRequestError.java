/* Stand-in for the Facebook SDK (stubs/): the error a Response may carry; the stand-in Request never fails. */
package com.facebook;

public final class FacebookRequestError {
	private final int errorCode;
	private final String errorMessage;

	public FacebookRequestError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public int getErrorCode() {
		return errorCode;
	}

	@Override
	public String toString() {
		return "{FacebookRequestError: errorCode: " + errorCode + ", errorMessage: " + errorMessage + "}";
	}
}
