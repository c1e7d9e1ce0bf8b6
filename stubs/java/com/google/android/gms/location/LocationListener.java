/* Stand-in for Google Play services (stubs/): receives the fixes a LocationClient requested. */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
