/*
 * Builds a bounding-box query URL once, at construction, and instantExecute fetches it and turns
 * the returned orgs array into LazyOrganization objects. A server-reported error or any JSON
 * problem ends in a FailureResponse rather than an exception.
 */
package com.lorvino.mamnadzor.api;

import android.util.Log;

import com.lorvino.mamnadzor.api.model.LazyOrganization;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocateRequest {
	String url;
	
	public LocateRequest (Fields fields, Categories categories, LatLng northWest, LatLng southEast) {
		// The north-west corner supplies lat2 and lon1, and the south-east corner supplies lat1
		// and lon2; the Categories text is appended right after the fields list with nothing
		// inserted before it.
		url = "http://api.orgmap.example/locate?v=5" + 
				"&lat2=" + Double.toString(northWest.latitude) + 
				"&lon1=" + Double.toString(northWest.longitude) +
				"&lat1=" + Double.toString(southEast.latitude) + 
				"&lon2=" + Double.toString(southEast.longitude) + 
				"&fields=" + fields.toString() + 
				categories.toString();
		Log.i("LocateRequest.url", url);
	}
	
	
	public Response instantExecute () {
		GetRequest gr = new GetRequest(url);
		JSONObject jO;
		Response response;
		try {
			// Blocks the calling thread across retries until the server answers.
			jO = gr.executeAsJson();

			// A missing error key throws JSONException, which also ends in FailureResponse.
			boolean jError = jO.getBoolean("error");
			if (!jError) {
				response = new OrgRequestResponse();
				JSONArray  jOrgs =	jO.getJSONArray("orgs");
				
				//Обработка полученных организаций
				//Достаем из каждой св-ва и записываем
				ArrayList<LazyOrganization> orgs = new ArrayList<LazyOrganization>();
				for (int i = 0; i < jOrgs.length(); i++) {
					LazyOrganization lo = new LazyOrganization();
					// fromJson tolerates absent keys, so each organization carries only the fields
					// the server returned.
					lo.fromJson(jOrgs.getJSONObject(i));
					orgs.add(lo);
				}

				((OrgRequestResponse)response).setOrgs(orgs);
				return response;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return new FailureResponse();
	}
}
