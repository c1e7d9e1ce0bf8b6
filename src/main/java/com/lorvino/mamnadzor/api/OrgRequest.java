/*
 * Fetches organizations by id: instantExecute builds the URL from Ids and Fields, blocks until the
 * server answers, and turns the orgs array into LazyOrganization objects wrapped in an
 * OrgRequestResponse. An error flag, a missing key or an unparsable body yields FailureResponse.
 */
package com.lorvino.mamnadzor.api;

import android.util.Log;

import com.lorvino.mamnadzor.api.model.LazyOrganization;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrgRequest {	
	Ids ids;
	Fields fields;
	public OrgRequest(Ids ids, Fields fields) {
		this.ids = ids;
		this.fields = fields;
	}

	public Response instantExecute () {
		// For Ids(5) and Fields(ID, ORGNAME) the query part reads v=5&id[]=5&fields=id,orgname.
		String url = "http://api.orgmap.example/org?v=5&" + ids.toHttpString() + "&fields=" + fields.toString();
		Log.e("urlwer", "utl:"+url);
		GetRequest gr = new GetRequest(url);
		JSONObject jO;
		Response response;
		try {
			jO = gr.executeAsJson();

			// Parsing follows the same steps as in LocateRequest and SearchRequest.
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
