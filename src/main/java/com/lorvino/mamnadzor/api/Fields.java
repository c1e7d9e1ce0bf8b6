/*
 * Bit set of Field values, built by OR-ing each field's mask and used both as the fields query
 * parameter and as a stored record of which attributes are present.
 */
package com.lorvino.mamnadzor.api;

public class Fields {
	int mask;
	public Fields(int mask) {
		this.mask = mask;
	}
	/**
	 * Called with no arguments, as new Fields(), this yields an empty mask of 0.
	 */
	public Fields(Field... fs) {
		mask = 0;
		for (Field f: fs) {
			addField(f);
		}
	}
	public void addField(Field field) {
		mask |= field.getMask();
	}
	public void addAll() {
		for (Field f: Field.values()) {
			addField(f);
		}
	}
	
	/**
	 * True when every bit of subset is also set here: mask 0b1011 holds 0b0011 but not 0b0100.
	 */
	public boolean isSupersetOf (Fields subset) {
		return ( (getMask() & subset.getMask()) == subset.getMask() );
	}
	public boolean hasField(Field field) {
		return (getMask() & field.getMask()) != 0;
	}
	/**
	 * Walks Field in declaration order, so ID and LAT (mask 9) print as "id,lat"; an empty mask
	 * gives "".
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		for (Field f: Field.values()) {
			if (hasField(f)) {
				// Добавляем запятую на всех, кроме первого (i==0) шагов 
				if (i!=0) sb.append(',');
				sb.append(f);
				i++;
			}
		}
		return sb.toString();
	}
	public int getMask() {
		return mask;
	}
}
