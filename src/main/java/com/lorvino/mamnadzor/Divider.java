/*
 * Inflates the fragment_divider layout and sets its top and bottom margins from values given in
 * typographic points. The layout params are cast to LinearLayout.LayoutParams, so the inflated
 * view must receive params of that type from root. With attachToRoot true, inflate returns root
 * rather than the divider view.
 */
package com.lorvino.mamnadzor;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class Divider {
	float top;
	float bottom;
	
	
	
	public Divider(float top_, float bottom_) {
		top = top_;
		bottom = bottom_;
	}
	
	public View inflate(Context context, ViewGroup root, 
			boolean attachToRoot) {
		LayoutInflater inflater = (LayoutInflater) 
				context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Resources resources = context.getResources();
		
		View divider = inflater.inflate(R.layout.fragment_divider, 
				root, attachToRoot);
		
		LinearLayout.LayoutParams lp = 
				(LinearLayout.LayoutParams) divider.getLayoutParams();
		
		// Points are 1/72 inch, so px = pt × xdpi / 72 and the int cast truncates: 6 pt at an xdpi
		// of 320 gives 26.67, which becomes 26.
		int iTop = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT,
	            top, resources.getDisplayMetrics());
		int iBottom = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT,
	            bottom, resources.getDisplayMetrics());
		
		lp.setMargins(0, iTop, 0, iBottom);
		
		divider.setLayoutParams(lp);
		
		return divider;
	}
}
