/* Stand-in for Google Play services (stubs/): keeps the markers, camera and two listeners;
 * draws nothing. Camera moves take effect at once and call the OnCameraChangeListener. */
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	private final SupportMapFragment fragment;
	private final List<Marker> markers = new ArrayList<Marker>();
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);
	private OnInfoWindowClickListener onInfoWindowClickListener;
	private OnCameraChangeListener onCameraChangeListener;

	GoogleMap(SupportMapFragment fragment) {
		this.fragment = fragment;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, markers);
		markers.add(marker);
		return marker;
	}

	/**
	 * Not in Play services: every marker on the map (added, not removed), in order (read-only).
	 */
	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(markers);
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void moveCamera(CameraUpdate update) {
		// Zoom is kept as given; Play services clamps it to the map's minimum and maximum zoom
		// levels.
		camera = new CameraPosition(update.target, update.zoom);
		if (onCameraChangeListener != null)
			onCameraChangeListener.onCameraChange(camera);
	}

	/**
	 * No animation: the same as moveCamera.
	 */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	/**
	 * A snapshot for the current camera and the fragment view's size (the display's size while
	 * the view is not laid out).
	 */
	public Projection getProjection() {
		View v = fragment.getView();
		if (v != null && v.getWidth() > 0 && v.getHeight() > 0)
			return new Projection(camera, v.getWidth(), v.getHeight());
		DisplayMetrics dm = fragment.getActivity() != null ? fragment.getActivity()
				.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
		return new Projection(camera, dm.widthPixels, dm.heightPixels);
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/**
	 * No location dot is drawn.
	 */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	/**
	 * Nothing taps a marker on a blank map.
	 */
	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChangeListener = listener;
	}

	/**
	 * Not in Play services: the listener set, so a test can play a tap.
	 */
	public OnInfoWindowClickListener getOnInfoWindowClickListener() {
		return onInfoWindowClickListener;
	}
}
