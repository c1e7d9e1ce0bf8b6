/* Stand-in for Google Play services (stubs/): Web Mercator (256 px tiles, world 256 * 2^zoom px)
 * with the camera target at the centre of a width x height view. */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
	private static final double MAX_LAT = 85.05112878;

	private final double world, centerX, centerY;
	private final int width, height;

	Projection(CameraPosition camera, int width, int height) {
		// Pixels, not dp: Play services makes the world 256 * 2^zoom dp wide, so screen points
		// here differ from it at any density other than 1.
		this.world = 256.0 * Math.pow(2.0, camera.zoom);
		this.width = width;
		this.height = height;
		this.centerX = x(camera.target.longitude);
		this.centerY = y(camera.target.latitude);
	}

	private double x(double lng) {
		return (lng + 180.0) / 360.0 * world;
	}

	private double y(double lat) {
		double s = Math.sin(Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, lat))));
		return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * world;
	}

	private double lat(double y) {
		y = Math.max(0, Math.min(world, y));
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
	}

	private static double wrap(double lng) {
		return lng < -180 ? lng + 360 : lng > 180 ? lng - 360 : lng;
	}

	/**
	 * Points of another copy of the world (across the antimeridian) map to the nearest copy.
	 */
	public Point toScreenLocation(LatLng location) {
		double dx = x(location.longitude) - centerX;
		if (dx > world / 2)
			dx -= world;
		else if (dx < -world / 2)
			dx += world;
		double dy = y(location.latitude) - centerY;
		return new Point((int) Math.round(width / 2.0 + dx), (int) Math.round(height / 2.0 + dy));
	}

	/**
	 * When the view spans the antimeridian, southwest.longitude > northeast.longitude.
	 */
	public VisibleRegion getVisibleRegion() {
		double south = lat(centerY + height / 2.0), north = lat(centerY - height / 2.0);
		double west = -180, east = 180;
		if (width < world) {
			double lng = centerX / world * 360.0 - 180.0, half = width / 2.0 / world * 360.0;
			west = wrap(lng - half);
			east = wrap(lng + half);
		}
		return new VisibleRegion(new LatLngBounds(new LatLng(south, west), new LatLng(north, east)));
	}
}
