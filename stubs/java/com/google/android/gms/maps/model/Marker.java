/* Stand-in for Google Play services (stubs/): a marker on a GoogleMap; equal only to itself. */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
	private LatLng position;
	private BitmapDescriptor icon;
	private final List<Marker> map;

	/** map: the markers of the map this one is on; remove() takes it off. */
	public Marker(MarkerOptions options, List<Marker> map) {
		position = options.getPosition();
		icon = options.getIcon();
		this.map = map;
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
		map.remove(this);
	}

	/** Not in Play services: the icon last set (null is the default marker). */
	public BitmapDescriptor getIcon() {
		return icon;
	}
}
