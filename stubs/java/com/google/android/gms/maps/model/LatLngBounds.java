/* Stand-in for Google Play services (stubs/): a box of LatLngs; it spans the antimeridian when
 * southwest.longitude > northeast.longitude. */
package com.google.android.gms.maps.model;

public final class LatLngBounds {
	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public boolean contains(LatLng point) {
		if (point.latitude < southwest.latitude || point.latitude > northeast.latitude)
			return false;
		if (southwest.longitude <= northeast.longitude)
			return point.longitude >= southwest.longitude && point.longitude <= northeast.longitude;
		return point.longitude >= southwest.longitude || point.longitude <= northeast.longitude;
	}

	@Override
	public String toString() {
		return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
	}

	/**
	 * The smallest box (without wrapping round the antimeridian) holding every included point.
	 */
	public static final class Builder {
		private double south = Double.POSITIVE_INFINITY, north = Double.NEGATIVE_INFINITY,
				west = Double.POSITIVE_INFINITY, east = Double.NEGATIVE_INFINITY;

		public Builder() {
		}

		public Builder include(LatLng point) {
			south = Math.min(south, point.latitude);
			north = Math.max(north, point.latitude);
			west = Math.min(west, point.longitude);
			east = Math.max(east, point.longitude);
			return this;
		}

		public LatLngBounds build() {
			if (south > north)
				throw new IllegalStateException("no included points");
			return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
		}
	}
}
