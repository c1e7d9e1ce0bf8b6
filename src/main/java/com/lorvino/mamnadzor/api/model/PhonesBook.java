/*
 * Parses a JSON array of phone groups into Phones objects and keeps the array's text, so toString
 * returns JSON that the constructor can parse again.
 */
package com.lorvino.mamnadzor.api.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class PhonesBook {
	String jsonString;
	ArrayList<Phones> book = new ArrayList<Phones>();
	
	public PhonesBook(JSONArray jA) throws JSONException {
		fromJSON(jA);
	}
	public void fromJSON(JSONArray jA) throws JSONException {
		jsonString = jA.toString();
		
		for (int i = 0; i < jA.length(); i++) {
			// An unknown type adds a null entry; the instanceof checks in the getters skip it,
			// since null is never an instance.
			book.add(Phones.fromJson(jA.getJSONObject(i)));
		}
	}
	/**
	 * Returns the first chief group, or null when there is none.
	 */
	public ChiefPhones getChiefPhones() {
		for (Phones p: book) {
			if (p instanceof ChiefPhones) {
				return (ChiefPhones)p;
			}
		}
		return null;
	}
	public PublicPhones getPublicPhones() {
		for (Phones p: book) {
			if (p instanceof PublicPhones) {
				return (PublicPhones)p;
			}
		}
		return null;
	}
	
	public String toString() {
		return jsonString;
	}
}
