/*
 * Builds an empty, full-width View whose top and bottom margins are given in typographic points,
 * for vertical spacing in a LinearLayout.
 */
package com.lorvino.mamnadzor;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class Space {
	float top;
	float bottom;

	public Space(float top, float bottom) {
		this.top = top;
		this.bottom = bottom;
	}

	public View inflate(Context context, ViewGroup root, boolean attachToRoot) {

		final Resources r = context.getResources();

		View space = new View(context);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// Points become pixels from the display's xdpi at 72 points per inch, and the result is
		// truncated; at 160 xdpi, 9 pt becomes 20 px.
		int iTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, this.top,
				r.getDisplayMetrics());
		int iBottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, this.bottom,
				r.getDisplayMetrics());
		lp.setMargins(0, iTop, 0, iBottom);

		space.setLayoutParams(lp);
		return space;
	}
}
