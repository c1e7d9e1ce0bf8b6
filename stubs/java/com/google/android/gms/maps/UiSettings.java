/* Stand-in for Google Play services (stubs/): only remembers the settings. */
package com.google.android.gms.maps;

public final class UiSettings {
	private boolean zoomControlsEnabled = true, myLocationButtonEnabled = true;

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public boolean isZoomControlsEnabled() {
		return zoomControlsEnabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public boolean isMyLocationButtonEnabled() {
		return myLocationButtonEnabled;
	}
}
