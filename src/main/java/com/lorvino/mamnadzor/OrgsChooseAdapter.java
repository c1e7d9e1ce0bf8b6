/*
 * Renders search results. Each row highlights every occurrence of the current query in the
 * organization's name and address, shows the distance from a set position, and shows the category
 * icon. setQueryString must be called before rows are drawn, since the query is passed straight to
 * the matcher.
 */
package com.lorvino.mamnadzor;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvino.mamnadzor.api.model.LazyOrganization;
import com.google.android.gms.maps.model.LatLng;

public class OrgsChooseAdapter extends OrgsAdapter {

	public OrgsChooseAdapter(Context context) {
		super(context);
	}
	
	String query = null;
	LatLng position = null;
	
	public void setQueryString(String queryString){
		query = queryString.toLowerCase();
	}
	
	public void setPosition(LatLng latLng) {
		position = latLng;
	}
	
	// wraps every occurrence of n in hs with ostr/cstr, copying characters from original
	public String underscore(String original, String hs, String n, String ostr, String cstr) {
		
		// Finds matches in hs but copies characters from original at the same index, so both must
		// have equal length. Overlapping or touching matches merge into one tag pair: hs "aaa"
		// with n "aa" gives ranges 0-1 and 1-2, which unite to 0-2 and produce ostr+"aaa"+cstr.
		Ranges ranges = new Ranges();
		
		StringBuilder sb = new StringBuilder();
		
		int i;
		
		// The bound stops before a match could run past the end; when n is longer than hs, no
		// position is tried and the text is copied unchanged.
		for (i = 0; i < hs.length()-n.length()+1; i++) {
			boolean match = true;
			for (int j = 0; j < n.length(); j++) {
				if (hs.charAt(i+j) != n.charAt(j)) {
					match = false;
					break;
				}
			}
			
			if (match == true) {
				ranges.addRange(new Ranges.Range(i, n.length()));
			}
		}
		
		boolean open = false;
		for (i = 0; i < hs.length(); i++) {
			if (ranges.inside(i) && !open) {
				open = true;
				sb.append(ostr);
				sb.append(original.charAt(i));
			} else if (ranges.inside(i) && open) {
				sb.append(original.charAt(i));
			} else if (!ranges.inside(i) && open) {
				sb.append(cstr);
				open = false;
				sb.append(original.charAt(i));
			} else if (!ranges.inside(i) && !open) {
				sb.append(original.charAt(i));
			}
		}
		
		// Closes a tag left open by a match that ends on the last character.
		if (open) {
			sb.append(cstr);
		}
		return sb.toString();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		LazyOrganization lo = (LazyOrganization)getItem(position);
		if (lo == null) return null;
		
		// Reuses a recycled row when the list supplies one, and inflates only when none is given.
		View rowView = convertView;
		
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.orglistview, parent, false);
		}

		TextView textView1 = (TextView) rowView.findViewById(R.id.firstline);
		TextView textView2 = (TextView) rowView.findViewById(R.id.orglistview_secondline);
		ImageView imageView = (ImageView) rowView.findViewById(R.id.orglistview_icon);

		// The query, lowercased by setQueryString, is matched against the lowercased name.
		textView1.setText(Html.fromHtml(underscore(lo.getName(), lo.getName().toLowerCase(), query, "<b><u>", "</u></b>")));
		// Distance is measured to the position last passed to setPosition.
		Geo.Distance dist = new Geo.Distance(lo.getPosition(), this.position);
		textView2.setText(Html.fromHtml
				(underscore(lo.getAddress(), lo.getAddress().toLowerCase(), query, "<b><u>", "</u></b>")
				+ "<br/>"
				+ "<font color='#00B0C5'>" + dist.toString() + "</font>"
				), TextView.BufferType.SPANNABLE);
		
		imageView.setImageBitmap(categoryBitmap(lo));

		return rowView;
	}
}
