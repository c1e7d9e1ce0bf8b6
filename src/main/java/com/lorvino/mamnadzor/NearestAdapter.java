/*
 * List adapter for the main screen's nearest organisations, built on OrgsAdapter's data and
 * context. setSource replaces the organisations through changeData. setPosition stores the point
 * distances are measured from. getView fills each row with the category bitmap, the name, and the
 * distance from that point. The two setters are independent: rows can be drawn before a position
 * is known.
 */
package com.lorvino.mamnadzor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvino.mamnadzor.api.model.LazyOrganization;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * The nearest organisations: category icon, name and distance from the position.
 */
public class NearestAdapter extends OrgsAdapter {

	/**
	 * Null until setPosition is called. While it is null, rows show an empty distance.
	 */
	LatLng position = null;

	public NearestAdapter(Context context) {
		super(context);
	}

	public void setSource(ArrayList<LazyOrganization> orgs) {
		// Delegates to OrgsAdapter.changeData, which holds the list that getItem reads.
		changeData(orgs);
	}

	public void setPosition(LatLng latLng) {
		position = latLng;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LazyOrganization lo = (LazyOrganization)getItem(position);
		// A missing item yields no row view.
		if (lo == null) return null;

		// A recycled row is refilled rather than inflated again. Every field is set below, so
		// nothing from the row's previous organisation stays.
		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.item_nearest_org, parent, false);
		}

		((ImageView) rowView.findViewById(R.id.icon)).setImageBitmap(categoryBitmap(lo));
		((TextView) rowView.findViewById(R.id.textName)).setText(lo.getName());
		((TextView) rowView.findViewById(R.id.textDistance)).setText(
				this.position == null ? "" : new Geo.Distance(this.position, lo.getPosition()).toString());
		// Geo.Distance's toString gives the shown distance text, so its format decides how rows
		// read.
		return rowView;
	}
}
