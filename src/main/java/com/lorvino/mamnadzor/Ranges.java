package com.lorvino.mamnadzor;

import java.util.ArrayList;

/**
 * Integer intervals from start to start+width-1, with touching or overlapping ones merged as they
 * are added.
 */
public class Ranges {
	
	static public class Range {
		int start;
		int width;
		
				
		public Range(int start_, int width_) {
			start = start_;
			width = width_;
		}
		public int left() { return start; }
		public int right() { return start+width-1; }
		
		public boolean inside(int j) {
			return j >= left() && j <= right();
		}
		
		/**
		 * Checks only r's left end, inside or right after this range, so merging is correct only
		 * when ranges arrive in increasing start order, as underscore adds them.
		 */
		public boolean canUnite(Range r) {
			return inside(r.left()) || inside(r.left()-1);
		}
		
		public void unite(Range r) {
			// Moves the right end to r's right end unless it lies further; for example, 0-1 united
			// with 1-2 covers 0-2, and 0-4 united with 1-2 stays 0-4.
			width = Math.max(right(), r.right())-left()+1;
		}
	}
	
	ArrayList<Range> array = null;
	
	public Ranges() {
		array = new ArrayList<Range>();
	}
	
	public void addRange(Range r) {
		boolean found = false;
		
		for (Range i : array) {
			if (i.canUnite(r)) {
				i.unite(r);
				found = true;
				break;
			}
		}
		
		if (!found) {
			array.add(r);
		}
	}
	
	public ArrayList<Range> ranges() {
		return array;
	}
	
	public boolean inside(int j) {
		for (Range r : array) {
			if (r.inside(j)) {
				return true;
			}
		}
		return false;
	}
}
