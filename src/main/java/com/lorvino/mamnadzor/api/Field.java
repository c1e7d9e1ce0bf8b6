/*
 * Lists the organization attributes a request can ask for; each constant carries a one-bit mask
 * and the query label that its toString returns.
 */
package com.lorvino.mamnadzor.api;

public enum Field {
	ID (0, "id"),
	ADDRESS (1, "address"),
	CATEGORY_ID (2, "cat"),
	LAT (3, "lat"),
	LON (4, "lon"),
	ORGNAME (5, "orgname"),
	PHONE (6, "phone"),
	SERVICE_HOURS (7, "wh");
	
	private String name;
	private int mask;
	Field(int bit, String label) {
		name = label;
		// Each bit index is unique, so masks can be OR-ed without collision; PHONE at bit 6 gets
		// mask 64.
		mask = 1 << bit;
	}
	
	public int getMask(){
		return mask;
	}
	@Override
	public String toString() {
		return name;
	}
}
