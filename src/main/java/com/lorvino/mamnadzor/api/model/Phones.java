/*
 * Base for a typed group of phone numbers read from a JSON object's "phones" array; fromJson picks
 * the subclass from the "type" key and returns null for any other type.
 */
package com.lorvino.mamnadzor.api.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Phones {
	ArrayList<Phone> phones;
	public Phones(JSONObject jO) throws JSONException {
		phones = new ArrayList<Phone>();
		
		// A missing phones array makes the constructor throw JSONException.
		JSONArray jPhones = jO.getJSONArray("phones");
		for (int i = 0; i < jPhones.length(); i++) {
			phones.add(new Phone(jPhones.getString(i)));
		}		
	}
	public static Phones fromJson(JSONObject jO) throws JSONException {
		
		String type = jO.getString("type");
		if (type.equals("public")) {
			return new PublicPhones(jO);
		}
		if (type.equals("chief")) {
			return new ChiefPhones(jO);
		}
		
		return null;
	}
	public ArrayList<Phone> getPhones() {
		return phones;
	}
}
