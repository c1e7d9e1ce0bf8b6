/*
 * Resolves a drawable's id by name in this package on each call; getIdentifier returns 0 when no
 * drawable matches.
 */
package com.lorvino.mamnadzor;

import android.content.res.Resources;

public class NamedResource {
	String name;
	Resources resources;
	
	public NamedResource(Resources res, String name) {
		this.name = name;
		resources = res;
	}
	
	public int getResource() {
		return resources.getIdentifier(name, "drawable", "com.lorvino.mamnadzor");
	}
}
