/* Stand-in for Google Play services (stubs/): fails when Play services are not installed. */
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class MapsInitializer {
	public static void initialize(Context context) throws GooglePlayServicesNotAvailableException {
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		if (status != ConnectionResult.SUCCESS)
			throw new GooglePlayServicesNotAvailableException(status);
	}
}
