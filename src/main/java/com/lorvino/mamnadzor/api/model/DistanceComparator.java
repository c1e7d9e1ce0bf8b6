/*
 * Comparator that orders organizations by ascending distance from a fixed base point, as measured
 * by Geo.Distance; sorting a list with it puts the nearest first.
 */
package com.lorvino.mamnadzor.api.model;

import com.lorvino.mamnadzor.Geo;
import com.google.android.gms.maps.model.LatLng;

import java.util.Comparator;

public class DistanceComparator implements Comparator<LazyOrganization>{
	private LatLng base;
	public DistanceComparator(LatLng base) {
		this.base = base;
	}
	@Override
	public int compare(LazyOrganization lhs, LazyOrganization rhs) {
        return Double.compare(
        		new Geo.Distance(base, lhs.getPosition()).getDistance(),
        		new Geo.Distance(base, rhs.getPosition()).getDistance()
		);
    }
}
