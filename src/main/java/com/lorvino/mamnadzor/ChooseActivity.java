package com.lorvino.mamnadzor;

import android.app.Activity;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvino.mamnadzor.api.Field;
import com.lorvino.mamnadzor.api.Fields;
import com.lorvino.mamnadzor.api.OrgRequestResponse;
import com.lorvino.mamnadzor.api.Response;
import com.lorvino.mamnadzor.api.SearchRequest;
import com.lorvino.mamnadzor.api.model.LazyOrganization;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

@Deprecated
public class ChooseActivity extends ListActivity implements TextView.OnEditorActionListener, TextWatcher {

	/**
	 * List adapter used by onCreate, updateList and search; onCreate creates it before any search
	 * can start.
	 */
	OrgsChooseAdapter adapter;
	/**
	 * Set from the COMMENT extra; decides what a tap on a list row opens.
	 */
	private boolean mComment = false;
	/**
	 * Reference point for the distance sort in updateList and for the adapter.
	 */
	private LatLng mPosition = null;

	EditText mQueryEdit = null;
	/**
	 * Trimmed text of the last search started, overwritten in Query.onPostExecute with the query
	 * that produced the listed results.
	 */
	String mQueryText = "";
	/**
	 * The latest background search, kept so that search() can cancel it before starting another.
	 */
	private Query mQuery;

	/**
	 * Can be called from any thread, because both the sort and the adapter change run on the UI
	 * thread. The list passed in is sorted in place.
	 */
	public void updateList(final ArrayList<LazyOrganization> orgs) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// nearest organizations first
				Collections.sort(orgs, new Comparator<LazyOrganization>() {

					@Override
					public int compare(LazyOrganization lhs, LazyOrganization rhs) {
						double thisDist, thatDist;
						thisDist = (new Geo.Distance(lhs.getPosition(),
								mPosition)).get();
						thatDist = (new Geo.Distance(rhs.getPosition(),
								mPosition)).get();
						if (thisDist < thatDist) {
							return -1;
						} else if (thisDist > thatDist) {
							return 1;
						} else {
							return 0;
						}
					}
				});
				adapter.changeData(orgs);
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Expects the launching intent to carry extras; a missing LAT or LON reads as 0.0 and a
		// missing COMMENT as false.
		Bundle b = getIntent().getExtras();
		mComment = b.getBoolean("COMMENT");
		mPosition = new LatLng(b.getDouble("LAT"), b.getDouble("LON"));
		setContentView(R.layout.layout_choose);
		adapter = new OrgsChooseAdapter(getApplicationContext());
		adapter.setPosition(mPosition);
		setListAdapter(adapter);
		adapter.notifyDataSetChanged();

		AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LazyOrganization lo = (LazyOrganization) parent
						.getItemAtPosition(position);
				if (!mComment) {
					Intent i = new Intent(ChooseActivity.this,
							OrgViewActivity.class);
					i.putExtra("ID", lo.getId());
					startActivity(i);
				} else {
					Intent i = new Intent(ChooseActivity.this,
							TodoActivity.class);
					i.putExtra("ID", lo.getId());
					i.putExtra("COMMENT", true);
					// IDM_ADD_TODO is what onActivityResult matches to open the chosen
					// organization.
					startActivityForResult(i, Service.IDM_ADD_TODO);
				}
			}
		};
		getListView().setOnItemClickListener(itemListener);
		
		mQueryEdit = (EditText)findViewById(R.id.searchEdit);
		mQueryEdit.addTextChangedListener(this);
		mQueryEdit.setOnEditorActionListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Intent i;
		switch (requestCode) {
		case Service.IDM_ADD_TODO:
			// Any other result code leaves the chooser open. On success the returned ID extra is
			// opened and the chooser is finished, so Back goes past it.
			if (resultCode == RESULT_OK) {
				i = new Intent(this, OrgViewActivity.class);
				int id = data.getExtras().getInt("ID");
				i.putExtra("ID", id);
				startActivity(i);
				finish();
			}
			break;

		default:
			break;
		}
	}
		
	private void search(){
		// Trimming means a query made only of spaces is sent as an empty string.
		mQueryText = mQueryEdit.getText().toString().trim();
		adapter.setQueryString(mQueryText);
		// cancel(false) lets a running request finish, but AsyncTask then skips its onPostExecute,
		// so a stale result never replaces a newer one.
		if (mQuery != null) {
			mQuery.cancel(false);
		}
		mQuery = new Query(this);
		mQuery.execute(new String[] { mQueryText });
		// The keyboard is hidden after every search, whether it was started by the editor action
		// or by the button.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mQueryEdit.getWindowToken(), 0);

	}


	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (s.length() < 2) {
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returns true for any action id, so the editor never applies its own default handling.
		search();
		return true;
	}
	
	public void onSearchClick(View v) {
		search();
	}
	
	
	/**
	 * Searches the server for one query string and reports the outcome on the UI thread. AsyncTask
	 * runs doInBackground before onPostExecute, so orgs is filled before it is read.
	 */
	public class Query extends AsyncTask<String, Integer, Boolean> {

		Activity mActivity;
		Context mCtx;
		public ProgressDialog mDialog;
		String mQuery;
		ArrayList<LazyOrganization> orgs = new ArrayList<LazyOrganization>();

		public Query(Activity activity) {
			mActivity = activity;
			mCtx = mActivity.getApplicationContext();

		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(String... queries) {
			Response response;
			Boolean ret = false;
			// Only the first argument is used; search() always passes exactly one.
			mQuery = queries[0];
				Fields fields = new Fields(Field.ID, Field.ORGNAME,
						Field.ADDRESS, Field.LAT, Field.LON, Field.CATEGORY_ID);
				// addAll selects every category, so the search is not narrowed by category.
				com.lorvino.mamnadzor.api.Categories cats = new com.lorvino.mamnadzor.api.Categories();
				cats.addAll();
				SearchRequest sr = new SearchRequest(mQuery, fields, cats);
				response = sr.instantExecute();
				// Any other response type counts as failure and leads to the no-results toast. An
				// OrgRequestResponse counts as success even when it holds zero organizations.
				if (response instanceof OrgRequestResponse) {
					orgs = ((OrgRequestResponse) response).getOrgs();
					DbOrgs dbo = new DbOrgs(mCtx);
					dbo.openWritable();
					// Stored as MainActivity.Query does, so the chosen organization can be read
					// back by id (TodoActivity).
					for (LazyOrganization lo : orgs) {
						dbo.replaceLazyOrganization(lo);
					}
					dbo.close();
					ret = true;
				}
			return ret;
		}

		@Override
		protected void onPostExecute(Boolean res) {
			if (res) {
				// Records which query the list now on screen belongs to.
				mQueryText = mQuery;
				Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				// hasVibrator exists only from Honeycomb on, so older devices vibrate without the
				// check. Success buzzes for 50 ms and failure, below, for 200 ms.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					if (v.hasVibrator()) {
						v.vibrate(50);
					}
				}else{
					v.vibrate(50);
				}
				updateList(orgs);
			} else {
				Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					if (v.hasVibrator()) {
						v.vibrate(200);
					}
				}else{
					v.vibrate(200);
				}
				Toast t = Toast
						.makeText(ChooseActivity.this,
								"Ничего не найдено по этому запросу",
								Toast.LENGTH_LONG);
				t.setGravity(Gravity.CENTER_HORIZONTAL
						| Gravity.CENTER_VERTICAL, 0, 0);
				t.show();
			}
			super.onPostExecute(res);
		}

	}
}
