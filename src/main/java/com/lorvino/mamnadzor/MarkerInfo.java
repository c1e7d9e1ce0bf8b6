package com.lorvino.mamnadzor;

import android.graphics.Point;
import android.location.Location;
import android.util.AndroidRuntimeException;

import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

/**
 * Per-marker data used to choose an icon from the on-screen distance to a neighbour.
 */
public class MarkerInfo implements Comparable<MarkerInfo> {
	int id;
	LatLng geoPosition;
	Point pixelPosition;
	MarkerInfo nearest;
	double estimate;
	Category category;
	BitmapDescriptor oldBitmap;

	public MarkerInfo(int id, Category category, LatLng position) {
		this.id = id;
		this.category = category;
		this.geoPosition = position;
		this.pixelPosition = null;
		nearest = null;
		// Starts at infinity, so any real estimate compares smaller.
		estimate = Double.POSITIVE_INFINITY;
	}

	public void setNearest(MarkerInfo nearest) {
		this.nearest = nearest;
	}

	/**
	 * Обновляет положение на экране
	 * 
	 * @param projection
	 */
	public void updatePixelPosition(Projection projection) {
		if (geoPosition == null)
			throw new AndroidRuntimeException(
					"MarkerInfo: trying to find screen location of unknown geo position.");
		if (projection == null)
			throw new AndroidRuntimeException("MarkerInfo.updatePixelPosition(): projection is not specified.");
		// Must be recalculated after every camera change, since screen positions depend on the
		// projection.
		pixelPosition = projection.toScreenLocation(geoPosition);
	}

	/**
	 * Очень быстро берет квадрат расстояния до другой точки в градусах.
	 * Не учитывает кривизну земли.
	 * 
	 * @param other
	 * @return
	 */
	public double getFastGeoDistance(MarkerInfo other) {
		// Squared degrees: offsets of 0.03 and 0.04 give 0.0025. Suitable only for comparisons.
		double x = other.geoPosition.latitude - geoPosition.latitude;
		double y = other.geoPosition.longitude - geoPosition.longitude;
		return x * x + y * y;
	}

	/**
	 * Гораздо медленнее, чем по длине проекции на координатные оси (так как
	 * учитывается кривизна земли)
	 * 
	 * @param other
	 * @return
	 */
	public double getNearestGeoDistance(MarkerInfo other) {
		// Result is in metres.
		float[] results = new float[1];
		Location.distanceBetween(other.geoPosition.latitude,
				other.geoPosition.longitude, this.geoPosition.latitude,
				this.geoPosition.longitude, results);
		return results[0];
	}

	/**
	 * Возвращает расстояние до ближайшего соседа, измеренное в пикселах. Чтобы
	 * переводить его в расстояние на местности, надо сообразовываться с
	 * текущим масштабом.
	 * 
	 * @return
	 */
	public double getNearestPixelDistance() {
		// Requires a neighbour and fresh pixel positions for both markers. Offsets of 3 and 4 px
		// give 5.
		if (nearest == null || pixelPosition == null
				|| nearest.pixelPosition == null)
			throw new AndroidRuntimeException("MarkerInfo.getNearestDistance(): marker neighbour or their positions is not known.");
		return Math.sqrt(Math.pow((nearest.pixelPosition.x - pixelPosition.x),
				2)
				+ Math.pow((nearest.pixelPosition.y - pixelPosition.y), 2));
	}

	/**
	 * Orders by longitude only; markers on the same meridian compare equal.
	 */
	@Override
	public int compareTo(MarkerInfo other) {
		double first = geoPosition.longitude;
		double second = other.geoPosition.longitude;
		return (first < second ? -1 : (first == second ? 0 : 1));
	}
}
