/*
 * Turns a list of organization ids into repeated id[] query parameters.
 */
package com.lorvino.mamnadzor.api;

import java.util.ArrayList;

public class Ids {
	ArrayList <Integer> ids;
	public Ids(ArrayList <Integer> ids) {
		this.ids = ids;
	}
	public Ids(int id) {
		ids = new ArrayList<Integer>();
		ids.add(new Integer(id));
	}
	/**
	 * Ids 3 and 7 give "id[]=3&id[]=7", because the & is skipped after the last element; an empty
	 * list gives an empty string.
	 */
	public String toHttpString() {
		StringBuilder sb = new StringBuilder();

		int i = 0; // Счетчик по
		for (Integer ii:ids) {
			sb.append("id[]=");
			sb.append(ii.intValue());
			if (i != ids.size()-1)
				sb.append('&');
			i++;
		}

		return sb.toString();
	}
}
