/*
 * Holder that tells an unset value apart from one set to null: get returns null in both cases, and
 * only isPresent tells them apart.
 */
package com.lorvino.mamnadzor.api.model;

public class LazyField<T> {
	private T data = null;
	private boolean present = false;
	public T get () {
		if (present) {
			return data;
		}
		return null;
	}
	public void set (T value) {
		data = value;
		present = true;
	}
	public boolean isPresent() {
		return present;
	}
	
	public String toString() {
		if (!isPresent())
			return "(not present);";
		return String.valueOf(get());
	}
}
