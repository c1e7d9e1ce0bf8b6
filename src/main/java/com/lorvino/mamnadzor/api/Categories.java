/*
 * Collects category indexes for a request and renders them as repeated cat[] query parameters.
 * addAll takes every category from the app-wide list, and toString is appended to a request
 * address. Duplicates are not removed.
 */
package com.lorvino.mamnadzor.api;

import com.lorvino.mamnadzor.Category;

import java.util.ArrayList;

/**
 * The categories a request is limited to; toString gives the query-string tail.
 */
public class Categories {
	/**
	 * Insertion order is kept, so the parameters appear in the order categories were added.
	 */
	ArrayList<Integer> indexes = new ArrayList<Integer>();

	public void addCategory(Category category) {
		indexes.add(category.getIndex());
	}

	public void addAll() {
		// This is the app's com.lorvino.mamnadzor.Categories, not this class. The names only
		// differ by package.
		for (Category c: com.lorvino.mamnadzor.Categories.getCategories()) {
			addCategory(c);
		}
	}

	@Override
	public String toString() {
		// Each entry starts with "&", so the result is meant to follow an existing query. Indexes
		// 1 and 3 give "&cat[]=1&cat[]=3", and no indexes give "".
		StringBuilder sb = new StringBuilder();
		for (Integer i: indexes) {
			sb.append("&cat[]=");
			sb.append(i.intValue());
		}
		return sb.toString();
	}
}
