/*
 * Asks a remote locate service over HTTP POST for organizations within a radius of a point, parses
 * its line-based reply into Organization objects and writes each one to the local database through
 * DbOrgs. fetchFull and fetchInfo differ in the get parameter, in which CSV loader parses each
 * line and in what they return when the reply is not ok. Each call opens its own database helper
 * and closes the streams and the database in finally blocks.
 */
package com.lorvino.mamnadzor;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

@Deprecated
public class Locate
{
	double lat, lon, radius;
	
	public Locate(double lat, double lon, double radius)
	{
		this.lat = lat;
		this.lon = lon;
		this.radius = radius;
	}
	
	public ArrayList<Organization> fetchFull(Context context)
	{
		HttpClient hc = new DefaultHttpClient();
		// Coordinates and radius travel in the query string; the POST is sent without a body.
		HttpPost hp = new HttpPost("http://android.locate-service.example/locate?v=3&get=full&lat=" + Double.toString(lat) +
				"&lon=" + Double.toString(lon) + "&radius=" + Double.toString(radius));
		  
		try
		{
			InputStream is = null;
			BufferedReader br = null;
			DbOpenHelper db = null;
			DbOrgs dbo = null;
			
			HttpResponse resp = hc.execute(hp);
			try {
				HttpEntity e = resp.getEntity();

				String s;
				ArrayList<Organization> al = new ArrayList<Organization>();
				db = new DbOpenHelper(context);
				dbo = new DbOrgs(db);
				dbo.openWritable();
				is = e.getContent();
				br = new BufferedReader(new InputStreamReader(is));
				// The first reply line must be "ok" and the second an integer that is parsed but
				// not kept; each later line is one CSV record. Any other first line yields an
				// empty list here.
				if ("ok".equals(br.readLine()))
				{
					Integer.parseInt(br.readLine());
					while ((s = br.readLine()) != null)
					{
						Organization o = new Organization();
						o.loadFromFullCsv(s);
						// The line is parsed again after the lookup, so the server's values are
						// the ones written by replaceOrganization.
						dbo.findOrganizationByIndex(o);
						o.loadFromFullCsv(s);
						dbo.replaceOrganization(o);
						al.add(o);
					}
				}
				return al;
			}
			catch (IllegalStateException e) {
			}
			catch (IOException e) {
			}
			finally {
				try {
					if (is != null)
						is.close();
				} catch (IOException e1) {
				}
				try {
					if (br != null)
						br.close();
				} catch (IOException e1) {
				}
				// The null checks cover failures that happen before the object was created.
				if (dbo != null)
					dbo.close();
				if (db != null)
					db.close();
			}
		}
		catch (ClientProtocolException e) {
		}
		catch (IOException e) {
		}
		// Reached after any HTTP, I/O or state exception, so null here means the request or the
		// read failed.
		return null;
	}

	public ArrayList<Organization> fetchInfo(Context context)
	{
		HttpClient hc = new DefaultHttpClient();
		HttpPost hp = new HttpPost("http://android.locate-service.example/locate?v=3&get=info&lat=" + Double.toString(lat) +
				"&lon=" + Double.toString(lon) + "&radius=" + Double.toString(radius));
		
		try
		{
			InputStream is = null;
			BufferedReader br = null;
			DbOpenHelper db = null;
			DbOrgs dbo = null;
			
			HttpResponse resp = hc.execute(hp);
			try {
				HttpEntity e = resp.getEntity();

				String s;
				ArrayList<Organization> al = new ArrayList<Organization>();
				db = new DbOpenHelper(context);
				dbo = new DbOrgs(db);
				dbo.openWritable();
				is = e.getContent();
				br = new BufferedReader(new InputStreamReader(is));
				// Unlike fetchFull, a first line other than "ok" returns null instead of an empty
				// list.
				if ("ok".equals(br.readLine()))
				{
					Integer.parseInt(br.readLine());
					while ((s = br.readLine()) != null)
					{
						Organization o = new Organization();
						o.loadFromInfoCsv(s);
						dbo.findOrganizationByIndex(o);
						o.loadFromInfoCsv(s);
						dbo.replaceOrganization(o);
						al.add(o);
					}
					return al;
				}
				return null;
			}
			catch (IllegalStateException e) {
			}
			catch (IOException e) {
			}
			finally {
				try {
					if (is != null)
						is.close();
				} catch (IOException e1) {
				}
				try {
					if (br != null)
						br.close();
				} catch (IOException e1) {
				}
				if (dbo != null)
					dbo.close();
				if (db != null)
					db.close();
			}
		}
		catch (ClientProtocolException e) {
		}
		catch (IOException e) {
		}
		return null;
	}
}
