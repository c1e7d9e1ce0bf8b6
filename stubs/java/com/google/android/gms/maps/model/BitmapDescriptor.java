/* Stand-in for Google Play services (stubs/): a marker image, either a Bitmap or a drawable resource id. */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
	private final Bitmap bitmap;
	private final int resourceId;

	BitmapDescriptor(Bitmap bitmap, int resourceId) {
		this.bitmap = bitmap;
		this.resourceId = resourceId;
	}

	/** Not in Play services: the bitmap given to fromBitmap, else null. */
	public Bitmap getBitmap() {
		return bitmap;
	}

	/** Not in Play services: the id given to fromResource, else 0. */
	public int getResourceId() {
		return resourceId;
	}
}
