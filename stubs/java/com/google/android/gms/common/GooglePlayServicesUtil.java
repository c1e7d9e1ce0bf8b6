/* Stand-in for Google Play services (stubs/): services count as available only when the package
 * com.google.android.gms is installed (under Robolectric: ShadowPackageManager.installPackage). */
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

public class GooglePlayServicesUtil {
	public static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

	public static int isGooglePlayServicesAvailable(Context context) {
		try {
			// Presence only; the library also checks version and enabled state.
			context.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
			return ConnectionResult.SUCCESS;
		} catch (PackageManager.NameNotFoundException e) {
			return ConnectionResult.SERVICE_MISSING;
		}
	}
}
