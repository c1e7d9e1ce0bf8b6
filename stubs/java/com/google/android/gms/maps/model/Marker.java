/* Stand-in for Google Play services (stubs/): a marker on a GoogleMap; equal only to itself. */
package com.google.android.gms.maps.model;

public final class Marker {
	private LatLng position;
	private BitmapDescriptor icon;
	private boolean removed = false;

	public Marker(MarkerOptions options) {
		position = options.getPosition();
		icon = options.getIcon();
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	public void remove() {
		removed = true;
	}

	/** Not in Play services: whether remove() was called (GoogleMap.getMarkers() leaves it out). */
	public boolean isRemoved() {
		return removed;
	}

	/** Not in Play services: the icon last set (null is the default marker). */
	public BitmapDescriptor getIcon() {
		return icon;
	}
}
