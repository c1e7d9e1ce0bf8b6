/*
 * Lists infographics topics loaded from the server on a background task and opens the chosen
 * topic's image for viewing. onCreate wires the click listener and starts Query. Query parses the
 * JSON answer into InfographicsItem objects, each with its title, icon and per-width image
 * addresses. onPostExecute then hands the list to IGArrayAdapter. On a tap, the screen's pixel
 * width is passed to getBestUrl to pick which address to open.
 */
package com.lorvino.mamnadzor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorvino.mamnadzor.api.GetRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Infographics topics; a tap opens the topic's image at the resolution that best fits the screen.
 */
public class InfographicsActivity extends Activity {

	ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_infographics);
		// The listener reads the tapped row from the adapter, so it works only once Query has set
		// one. Before that the list has no rows to tap.
		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Width is measured at tap time in physical pixels, so a rotated screen uses its
				// current width.
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				InfographicsItem item = (InfographicsItem) parent.getItemAtPosition(position);
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getBestUrl(dm.widthPixels))));
			}
		});
		// Started last, after the list and its listener exist, because onPostExecute sets the
		// adapter on listView.
		new Query().execute();
	}

	class Query extends AsyncTask<Void, Void, ArrayList<InfographicsItem>> {

		@Override
		protected ArrayList<InfographicsItem> doInBackground(Void... params) {
			ArrayList<InfographicsItem> items = new ArrayList<InfographicsItem>();
			try {
				JSONArray jItems = new GetRequest("http://api.orgmap.example/infographics?v=5")
						.executeAsJson().getJSONArray("items");
				for (int i = 0; i < jItems.length(); i++) {
					JSONObject jO = jItems.getJSONObject(i);
					InfographicsItem item = new InfographicsItem();
					item.title = jO.getString("title");
					// NamedResource turns the icon name from the answer into one of the app's
					// resources.
					item.icon = new NamedResource(getResources(), jO.getString("icon"));
					item.urls = new ArrayList<ResolutionUrl>();
					JSONArray jUrls = jO.getJSONArray("urls");
					for (int j = 0; j < jUrls.length(); j++) {
						item.urls.add(new ResolutionUrl(jUrls.getJSONObject(j).getInt("width"),
								jUrls.getJSONObject(j).getString("url")));
					}
					items.add(item);
				}
			} catch (JSONException e) {
				// A malformed answer stops parsing. The items read before the error are still
				// returned, and an answer that fails at once gives an empty list.
				e.printStackTrace();
			}
			// Never null, so onPostExecute always gets a list to adapt.
			return items;
		}

		@Override
		protected void onPostExecute(ArrayList<InfographicsItem> items) {
			// Runs on the main thread, where the view may be touched. Setting a new adapter
			// replaces any earlier rows.
			listView.setAdapter(new IGArrayAdapter(InfographicsActivity.this, items));
		}
	}
}
