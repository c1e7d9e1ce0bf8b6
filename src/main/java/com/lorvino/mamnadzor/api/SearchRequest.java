/*
 * Builds a free-text search URL in the constructor and fetches it in instantExecute, parsing the
 * orgs array the same way as the other request classes. A null url marks a failed construction and
 * returns FailureResponse at once.
 */
package com.lorvino.mamnadzor.api;

import android.util.Log;

import com.lorvino.mamnadzor.api.model.LazyOrganization;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchRequest {
	String url = null;
	
	public SearchRequest(String query, Fields fields, Categories categories) {
		// URLEncoder encodes the query as form data, so spaces become + and non-ASCII letters
		// become UTF-8 percent escapes.
		try {
			url = "http://api.orgmap.example/search?v=5" + 
					"&q=" + URLEncoder.encode(query, "UTF-8") + 
					"&fields=" + fields.toString() + 
					categories.toString();
		} catch (UnsupportedEncodingException e) {
		}
		Log.i("LocateRequest.url", url);
	}

	public Response instantExecute () {
		// url stays null only when UTF-8 encoding was reported as unsupported, so no request is
		// sent.
		if (url == null) return new FailureResponse();
		
		GetRequest gr = new GetRequest(url);
		JSONObject jO;
		Response response;
		try {
			jO = gr.executeAsJson();

			// error must be present and false; otherwise the result is FailureResponse.
			boolean jError = jO.getBoolean("error");
			if (!jError) {
				response = new OrgRequestResponse();
				JSONArray  jOrgs =	jO.getJSONArray("orgs");
				
				//Обработка полученных организаций
				//Достаем из каждой св-ва и записываем
				ArrayList<LazyOrganization> orgs = new ArrayList<LazyOrganization>();
				for (int i = 0; i < jOrgs.length(); i++) {
					LazyOrganization lo = new LazyOrganization();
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
