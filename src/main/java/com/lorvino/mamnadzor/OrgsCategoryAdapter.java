/*
 * Renders organization rows that show only the name and the address, with the category icon
 * hidden.
 */
package com.lorvino.mamnadzor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvino.mamnadzor.api.model.LazyOrganization;

public class OrgsCategoryAdapter extends OrgsAdapter {

	public OrgsCategoryAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		LazyOrganization lo = (LazyOrganization)getItem(position);
		// Returns null when no list is set, since getItem then yields null.
		if (lo == null) return null;
		
		// convertView is not used, so each call inflates a fresh row.
		View rowView = inflater.inflate(R.layout.orglistview, parent, false);

		TextView textView1 = (TextView) rowView.findViewById(R.id.firstline);
		TextView textView2 = (TextView) rowView.findViewById(R.id.orglistview_secondline);
		textView1.setText(lo.getName());
		textView2.setText(lo.getAddress());
		
		ImageView imageView = (ImageView) rowView.findViewById(R.id.orglistview_icon);
		// GONE removes the icon from the layout entirely, letting the text take its space.
		imageView.setVisibility(View.GONE);

		return rowView;
	}
}
