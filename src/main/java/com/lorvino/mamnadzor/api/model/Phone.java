/*
 * Wraps one phone number string and turns it into a tel: Uri and a click listener that calls it.
 */
package com.lorvino.mamnadzor.api.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class Phone {
	String phone;
	
	public Phone (String phone) {
		this.phone = phone;
	}
	
	public Uri toUri() {
		// An 11-character number gets a leading +, so it is dialed in international form; any
		// other length, 7 included, is used unchanged.
		if (phone.length() == 11)
			return Uri.parse("tel:+" + phone);
		if (phone.length() == 7)
			return Uri.parse("tel:" + phone);
		return Uri.parse("tel:" + phone);
	}
	public View.OnClickListener getOnClickListener(final Context context) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        // ACTION_CALL places the call directly instead of opening a dialer, which Android
		        // allows only with the CALL_PHONE permission.
		        Intent i = new Intent(Intent.ACTION_CALL);
		        i.setData(toUri());
		        context.startActivity(i);
			}
		};
	}
	
	public String toString() {
		return phone;
	}
}
