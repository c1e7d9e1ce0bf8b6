/* Stand-in for Google Play services (stubs/): hands on to Android's LocationManager. connect() posts
 * onConnected(null) to the main looper; updates come from the GPS and network providers. */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LocationClient {
	private static final String[] LAST_KNOWN = { LocationManager.GPS_PROVIDER,
			LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER };
	private static final String[] UPDATES = { LocationManager.GPS_PROVIDER,
			LocationManager.NETWORK_PROVIDER };

	private final LocationManager manager;
	private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Transport> transports = new ArrayList<Transport>();
	private boolean connected = false;

	private final Runnable connecting = new Runnable() {
		@Override
		public void run() {
			connected = true;
			callbacks.onConnected(null);
		}
	};

	/**
	 * One per provider: forwards Android fixes to the app's listener.
	 */
	private static class Transport implements android.location.LocationListener {
		final LocationListener listener;

		Transport(LocationListener listener) {
			this.listener = listener;
		}

		@Override
		public void onLocationChanged(Location location) {
			listener.onLocationChanged(location);
		}
	}

	public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
			GooglePlayServicesClient.OnConnectionFailedListener connectionFailedListener) {
		// connectionFailedListener is dropped, so onConnectionFailed is never called; Play
		// services calls it when connecting fails.
		this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.callbacks = callbacks;
	}

	public void connect() {
		if (connected)
			return;
		handler.removeCallbacks(connecting);
		handler.post(connecting);
	}

	/**
	 * Drops a pending onConnected and every location update requested.
	 */
	public void disconnect() {
		handler.removeCallbacks(connecting);
		for (Transport t : transports)
			manager.removeUpdates(t);
		transports.clear();
		connected = false;
	}

	/**
	 * The LocationManager's last known fix: GPS, else network, else passive; null if none.
	 */
	public Location getLastLocation() {
		// Also answers before onConnected, where Play services throws IllegalStateException.
		for (String provider : LAST_KNOWN) {
			try {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null)
					return location;
			} catch (RuntimeException e) { // no such provider, or no permission
			}
		}
		return null;
	}

	/**
	 * Replaces any earlier request for the same listener; fixes arrive on the main looper. The
	 * request's intervals are not enforced (minTime 0), so every fix a provider gives is passed on.
	 */
	public void requestLocationUpdates(LocationRequest request, LocationListener listener) {
		// Runs whether or not connected; Play services throws IllegalStateException until
		// onConnected.
		for (Iterator<Transport> it = transports.iterator(); it.hasNext();) {
			Transport t = it.next();
			if (t.listener == listener) {
				manager.removeUpdates(t);
				it.remove();
			}
		}
		for (String provider : UPDATES) {
			if (!manager.getAllProviders().contains(provider))
				continue;
			Transport t = new Transport(listener);
			try {
				manager.requestLocationUpdates(provider, 0, 0, t, Looper.getMainLooper());
				transports.add(t);
			} catch (RuntimeException e) { // no permission
			}
		}
	}
}
