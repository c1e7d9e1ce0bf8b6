/*
 * Phones group of type public, with no fields beyond the inherited number list.
 */
package com.lorvino.mamnadzor.api.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicPhones extends Phones {

	public PublicPhones(JSONObject jO) throws JSONException {
		super(jO);
	}

}
