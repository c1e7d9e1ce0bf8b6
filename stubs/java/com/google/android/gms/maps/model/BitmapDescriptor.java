/* Stand-in for Google Play services (stubs/): a marker image, a Bitmap (none for a drawable resource). */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
	private final Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/** Not in Play services: the bitmap given to fromBitmap, else null. */
	public Bitmap getBitmap() {
		return bitmap;
	}
}
