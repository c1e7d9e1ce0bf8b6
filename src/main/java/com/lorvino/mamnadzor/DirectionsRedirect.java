/*
 * Builds a view intent that asks a maps web address for directions to the stored position, and
 * starts it from the given activity. Any installed application that handles the address can then
 * show the route.
 */
package com.lorvino.mamnadzor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

/**
 * Hands a position to whatever application shows directions.
 */
public class DirectionsRedirect {
	/**
	 * The activity that starts the intent. It is kept so that the redirect can happen later than
	 * construction.
	 */
	Activity activity;
	LatLng destination;

	public DirectionsRedirect(Activity activity, LatLng destination) {
		this.activity = activity;
		this.destination = destination;
	}

	public void redirect() {
		// The destination goes into the daddr parameter as "latitude,longitude". For example,
		// 55.75 and 37.62 become daddr=55.75,37.62.
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr="
				+ destination.latitude + "," + destination.longitude));
		activity.startActivity(i);
	}
}
