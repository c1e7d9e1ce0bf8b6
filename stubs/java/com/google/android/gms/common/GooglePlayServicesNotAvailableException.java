/* Stand-in for Google Play services (stubs/): thrown when the com.google.android.gms package is not installed. */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
	public final int errorCode;

	public GooglePlayServicesNotAvailableException(int errorCode) {
		super("Google Play services not available (" + errorCode + ")");
		this.errorCode = errorCode;
	}
}
