/*
 * Performs a blocking HTTP GET and returns the response body as text; executeAsJson wraps execute
 * in a retry loop and parses the result into a JSONObject. Failures in execute show up only as
 * null, which is the value the retry loop waits on.
 */
package com.lorvino.mamnadzor.api;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRequest {
	String url;
	public GetRequest(String url) {
		this.url = url;
	}
	public String execute() {
		DefaultHttpClient dhc = new DefaultHttpClient();
		HttpGet hg = new HttpGet(url);
		try {
			HttpResponse hr = dhc.execute(hg);
	        InputStream is = hr.getEntity().getContent();

	        
	        StringBuilder sb = new StringBuilder();
	        // Lines are joined with no separator, so line breaks in the body are dropped.
	        BufferedReader br = new BufferedReader(new InputStreamReader(is));            
            while (true) {
	            String s = br.readLine();
	            if (s == null)
	                break;
	            sb.append(s);
		    }
            return sb.toString();
		} catch (ClientProtocolException e) {
			Log.e("ClientProtocolException","GetRequest");
		} catch (IOException e) {
				Log.e("IOException","GetRequest");
		}
		// Reached only after a logged protocol or I/O error; null tells executeAsJson to try
		// again.
		return null;
	}

	/**
	 * Keeps calling execute until it gets a body, pausing 500 ms after every attempt, including a
	 * successful one; a body that is not a JSON object throws JSONException.
	 */
	public JSONObject executeAsJson() throws JSONException {
		String result;
		do {
			result = execute();
			try {
			    Thread.sleep(500); //1000 milliseconds is one second.
			} catch(InterruptedException ex) {
				// An interrupted caller stops waiting for a server that did not answer.
				if (result == null)
					throw new JSONException("interrupted");
			}
		} while (result == null);
		
		return new JSONObject(result);
	}
}
