/*
 * Phones group that also requires "position" and "name" keys; if either is missing the constructor
 * throws JSONException, so the whole PhonesBook fails to build.
 */
package com.lorvino.mamnadzor.api.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ChiefPhones extends Phones {
	public ChiefPhones(JSONObject jO) throws JSONException {
		super(jO);
		position = jO.getString("position");
		name = jO.getString("name");

	}
	String position;
	String name;
	public String getPosition() {
		return position;
	}
	public String getName() {
		return name;
	}
}
