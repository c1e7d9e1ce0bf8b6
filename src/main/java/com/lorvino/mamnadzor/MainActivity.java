/*
 * Shows a map and a list of organizations near the user. Location comes from a LocationClient
 * connected in onResume; onConnected and onLocationChanged call setPosition, which moves the
 * camera, places the own-position marker and starts a Query AsyncTask. The Query fetches
 * organizations in a square around the position, stores them in the local database and hands them
 * to updateOrgs. updateOrgs sorts them by distance, fills the list adapter and rebuilds one map
 * marker per organization in mMarkers. Camera changes then recompute marker icons through
 * updateMarkers and setIconForZoom.
 */
package com.lorvino.mamnadzor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.AndroidRuntimeException;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvino.mamnadzor.api.FailureResponse;
import com.lorvino.mamnadzor.api.Field;
import com.lorvino.mamnadzor.api.Fields;
import com.lorvino.mamnadzor.api.LocateRequest;
import com.lorvino.mamnadzor.api.OrgRequestResponse;
import com.lorvino.mamnadzor.api.Response;
import com.lorvino.mamnadzor.api.model.DistanceComparator;
import com.lorvino.mamnadzor.api.model.LazyOrganization;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class MainActivity extends FragmentActivity implements
		GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener, LocationListener,
		GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener,
		GoogleMap.OnCameraChangeListener {

	private NearestAdapter nearestAdapter = null;
	private Query nearestQuery = null;
	private ListView nearestListView = null;
	private ImageView imageWaiting = null;

	/**
	 * Guards used by setPosition: positionSet marks that the last-known-position pass has run, and
	 * accuracyPositionSet marks that the first live-fix pass has run. locationPresent records that
	 * updateMyLocation got past its map check.
	 */
	private boolean locationPresent = false, boundsSet = false,
			positionSet = false, accuracyPositionSet = false;

	/**
	 * Latest fix. It stays null when no last location exists, and getMyPosition then returns
	 * defaultPosition.
	 */
	private Location position = null;

	private LatLng defaultPosition = new LatLng(55.754711, 37.62158);

	private LocationClient mLocationClient;
	private GoogleMap mMap;

	private LatLngBounds mBounds = null;

	/**
	 * Maps each organization marker to its id, category and screen position. The own-position
	 * marker is not put in this map.
	 */
	private HashMap<Marker, MarkerInfo> mMarkers = new HashMap<Marker, MarkerInfo>();

	private ArrayList<LazyOrganization> orgs = null;

	private boolean nearestAvailable = false;

	private BitmapDescriptor myLocationMarkerBd = null;

	private Marker myLocationMarker = null;

	/**
	 * Creates the icon and the own-position marker on the first call. Later calls only move and
	 * re-icon that same marker, so one such marker exists per activity.
	 */
	public void setMyLocationMarker(LatLng location) {
		if (myLocationMarkerBd == null)
			myLocationMarkerBd = BitmapDescriptorFactory
					.fromResource(R.drawable.my_location);
		if (myLocationMarker == null)
			myLocationMarker = mMap.addMarker(new MarkerOptions()
					.position(location));
		myLocationMarker.setPosition(location);
		myLocationMarker.setIcon(myLocationMarkerBd);
	}

	/**
	 * Takes the icon from the marker's category: by pixel distance to the nearest neighbour when
	 * nearestAvailable is set, otherwise by zoom. The distance branch needs MarkerInfo.nearest and
	 * both pixel positions to be set, or MarkerInfo throws. The reference comparison with
	 * oldBitmap skips setIcon when the chosen descriptor is unchanged.
	 */
	public void setIconForZoom(Marker marker, float zoom) {

		MarkerInfo mi = mMarkers.get(marker);
		if (mi == null)
			throw new AndroidRuntimeException(
					"setIconForZoom: MarkerInfo is null.");
		BitmapDescriptor bitmap;
		if (nearestAvailable) {
			double distance = mi.getNearestPixelDistance();
			bitmap = mi.category.getMarkerForDistance(distance);
		} else {
			bitmap = mi.category.getMarkerForZoom(zoom);
		}
		if (bitmap != mi.oldBitmap) {
			marker.setIcon(bitmap);
			mi.oldBitmap = bitmap;
		}
	}

	public LatLng getMyPosition() {
		if (position != null)
			return new LatLng(position.getLatitude(), position.getLongitude());
		else
			return defaultPosition;
	}

	/**
	 * Search radius in metres passed to every Query that setPosition starts.
	 */
	static final double radius = 1500.0;

	public static final int IDM_CATEGORY = 105;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The map must exist at this point because the next line dereferences mMap.
		setUpMapIfNeeded();
		mMap.getUiSettings().setZoomControlsEnabled(false);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		nearestListView = (ListView) findViewById(R.id.listNearest);
		nearestListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						LazyOrganization org = (LazyOrganization) parent
								.getItemAtPosition(position);
						Intent i = new Intent(MainActivity.this,
								OrgViewActivity.class);
						i.putExtra("ID", org.getId());
						startActivity(i);
					}
				});
		nearestAdapter = new NearestAdapter(this);
		nearestAdapter.setSource(null);
		nearestListView.setAdapter(nearestAdapter);
		imageWaiting = (ImageView) findViewById(R.id.image_waiting);
		positionSet = false;
		Categories.setChoosed(true);
		// orgs is still null here, so loadMarkers returns without touching the map.
		loadMarkers();
	}

	@Override
	protected void onStart() {
		super.onStart();
		loadDatabaseIfNeeded();
	}

	@Override
	protected void onResume() {
		super.onResume();
		nearestAdapter.notifyDataSetChanged();
		setUpMapIfNeeded();
		mMap.setOnInfoWindowClickListener(this);
		mMap.setOnMarkerClickListener(this);
		mMap.setOnCameraChangeListener(this);
		// The client is created once and reconnected on every resume. onPause disconnects it, and
		// each new connection registers location updates again in onConnected.
		setUpLocationClientIfNeeded();
		mLocationClient.connect();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mLocationClient != null) {
			mLocationClient.disconnect();
		}
	}

	private void updateMarkers(float zoom) {
		Projection projection = mMap.getProjection();
		LatLngBounds visibleBounds = projection.getVisibleRegion().latLngBounds;
		// Only markers inside the visible region get new pixel positions and icons. Off-screen
		// markers keep their last icon until they scroll into view.
		for (Marker marker : mMarkers.keySet()) {
			if (visibleBounds.contains(marker.getPosition())) {
				MarkerInfo mi = mMarkers.get(marker);
				if (mi == null)
					throw new AndroidRuntimeException(
							"updateMarkers: MarkerInfo is null");
				mi.updatePixelPosition(projection);
				// The neighbour's pixel position is refreshed as well because the distance branch
				// of setIconForZoom reads it.
				if (mi.nearest != null)
					mi.nearest.updatePixelPosition(projection);
				setIconForZoom(marker, zoom);
			}
		}
	}

	private void updateRadiusText(double radius) {
		TextView tv = (TextView) findViewById(R.id.textNearest);
		tv.setText("Ближайшие к вам учреждения в радиусе "
				+ new Geo.Distance(radius) + ":");
	}

	/**
	 * Sorting uses the position at the time the results arrive, not the one the query was built
	 * from, so the list order follows the latest fix.
	 */
	public void updateOrgs(ArrayList<LazyOrganization> orgs, double radius) {
		Collections.sort(orgs, new DistanceComparator(getMyPosition()));
		this.orgs = orgs;
		updateRadiusText(radius);
		nearestAdapter.setSource(this.orgs);
		nearestAdapter.notifyDataSetChanged();
		loadMarkers();
	}

	/**
	 * Rebuilds from scratch. Old markers are removed from the map and mMarkers is cleared first,
	 * so repeated calls don't stack duplicate markers.
	 */
	private void loadMarkers() {
		if (orgs != null) {
			for (Marker marker : mMarkers.keySet())
				marker.remove();
			mMarkers.clear();
			for (LazyOrganization o : orgs) {
				Marker marker = mMap.addMarker(new MarkerOptions()
						.position(o.getPosition()));
				MarkerInfo mi = new MarkerInfo(o.getId(), o.getCategory(),
						o.getPosition());
				mMarkers.put(marker, mi);
			}
			// Applies icons at once instead of waiting for the next camera change.
			updateMarkers(mMap.getCameraPosition().zoom);
		} else
			return;
	}

	private void loadDatabaseIfNeeded() {
	}

	private void setUpMapIfNeeded() {
		if (mMap == null) {
			mMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.mapview)).getMap();
		}
	}

	private void setUpLocationClientIfNeeded() {
		if (mLocationClient == null) {
			// The activity serves as both the connection callback and the failure callback.
			mLocationClient = new LocationClient(getApplicationContext(), this, // ConnectionCallbacks
					this); // OnConnectionFailedListener
		}
	}

	private boolean checkReady() {
		if (mMap == null) {
			Toast.makeText(this, "Карта ещё не подгрузилась...",
					Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	private void updateMyLocation() {
		// Without a loaded map it shows a toast and leaves locationPresent false, so the next fix
		// tries again.
		if (!checkReady())
			return;
		mMap.setMyLocationEnabled(false);
		mMap.getUiSettings().setMyLocationButtonEnabled(true);
		locationPresent = true;
	}

	/**
	 * Converts accuracy in metres to a zoom level, one level per halving: accuracy 8 gives -3 +
	 * 21.5 = 18.5 and accuracy 1 gives 21.5, so a larger accuracy value gives a lower zoom.
	 */
	public float accuracyToZoom(float accuracy) {
		return (float) (-Math.log(accuracy) / Math.log(2) + 21.5);
	}

	private static LatLngBounds mMoscowBounds = null;

	private static void initMoscowBounds() {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		builder.include(new LatLng(56.072, 36.727));
		builder.include(new LatLng(55.472, 38.399));
		mMoscowBounds = builder.build();
	}

	static {
		initMoscowBounds();
	}

	public void setPosition(boolean isLocated) {
		// Runs at most once for each kind of position. isLocated true (a live fix) passes only
		// while accuracyPositionSet is unset, and false (last known or default position) passes
		// only while positionSet is unset. For example, onConnected calls setPosition(false) and
		// it runs; the first onLocationChanged calls setPosition(true) and it runs once more;
		// later fixes only update position.
		if (!(isLocated && accuracyPositionSet)
				&& !(!isLocated && positionSet)) {
			if (isLocated)
				accuracyPositionSet = true;
			if (!isLocated)
				positionSet = true;
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(getMyPosition(),
					(float) Geo.getZoomForX(2500.0)));
			setMyLocationMarker(getMyPosition());
			nearestAdapter.setPosition(getMyPosition());
			// cancel(false) lets a running request finish, but AsyncTask then skips its
			// onPostExecute, so only the newest query fills the list.
			if (nearestQuery != null)
				nearestQuery.cancel(false);
			nearestQuery = new Query(this, getMyPosition().latitude,
					getMyPosition().longitude, radius);
			nearestQuery.execute();
		} else
			return;
	}

	@Override
	public void onLocationChanged(Location location) {
		position = location;
		if (!locationPresent)
			updateMyLocation();
		setPosition(true);
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// getLastLocation may return null, and setPosition then centres on defaultPosition.
		position = mLocationClient.getLastLocation();
		if (position != null && !locationPresent)
			updateMyLocation();
		setPosition(false);

		LocationRequest locationRequest = LocationRequest.create()
				.setInterval(5000) // 5 seconds
				.setFastestInterval(16) // 16ms = 60fps
				.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		mLocationClient.requestLocationUpdates(locationRequest, this);
	}

	@Override
	public void onDisconnected() {
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Toast.makeText(this, "Не могу соединиться...", Toast.LENGTH_SHORT)
				.show();
	}

	public void onFindClick(View v) {
		Intent i = new Intent(this, ChooseActivity.class);
		i.putExtra("COMMENT", false);
		i.putExtra("LAT", getMyPosition().latitude);
		i.putExtra("LON", getMyPosition().longitude);
		startActivity(i);
	}

	public void onCommentClick(View v) {
		Intent i = new Intent(this, ChooseActivity.class);
		i.putExtra("COMMENT", true);
		i.putExtra("LAT", getMyPosition().latitude);
		i.putExtra("LON", getMyPosition().longitude);
		startActivity(i);
	}

	public void onInfoClick(View v) {
		Intent i = new Intent(this, InfographicsActivity.class);
		startActivity(i);
	}

	public void onCategoryClick(View v) {
		Intent i = new Intent(this, CategoryActivity.class);
		startActivityForResult(i, IDM_CATEGORY);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Markers are refreshed only when the category screen returns RESULT_OK; otherwise the map
		// stays as it was.
		if (requestCode == IDM_CATEGORY && resultCode == RESULT_OK) {
			boundsSet = false;
			loadMarkers();
			updateMarkers(mMap.getCameraPosition().zoom);
		}
	}

	/**
	 * Fetches organizations around (lat, lon) off the UI thread and shows a spinning image in
	 * place of the list while it runs. It touches the activity's views only in onPreExecute and
	 * onPostExecute, which run on the UI thread.
	 */
	public class Query extends AsyncTask<Void, Integer, Boolean> {

		ArrayList<LazyOrganization> orgs = null;
		MainActivity mActivity;
		Context mContext;
		double lat, lon, radius;
		public ProgressDialog mDialog;

		public Query(MainActivity activity, double latitude, double longitude,
				double searchRadius) {
			mActivity = activity;
			mContext = activity.getApplicationContext();
			lat = latitude;
			lon = longitude;
			radius = searchRadius;
		}

		@Override
		 protected void onPreExecute() {
		 RelativeLayout rl = (RelativeLayout)mActivity.findViewById(R.id.list_layout);
		 rl.getLayoutParams().height = RelativeLayout.LayoutParams.MATCH_PARENT;
		 mActivity.imageWaiting.setVisibility(View.VISIBLE);
		 mActivity.nearestListView.setVisibility(View.GONE);
		 Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.rotate);
		 mActivity.imageWaiting.startAnimation(anim);
		 }

		@Override
		protected Boolean doInBackground(Void... params) {

			Fields fields = new Fields(Field.CATEGORY_ID, Field.ORGNAME,
					Field.ID, Field.LAT, Field.LON);

			com.lorvino.mamnadzor.api.Categories categories = new com.lorvino.mamnadzor.api.Categories();
			categories.addAll();
			
			// The search area is a square whose half-side is radius converted to degrees. It is
			// given by its north-west corner (lat + dR, lon - dR) and its south-east corner (lat -
			// dR, lon + dR).
			double dR = Geo.metersToDegrees(radius);
			LocateRequest lr = new LocateRequest(fields, categories,
					new LatLng(lat + dR, lon - dR), new LatLng(lat - dR, lon
							+ dR));

			// instantExecute blocks this background thread until a response returns.
			Response r = lr.instantExecute();
			if (!(r instanceof FailureResponse)) {
				orgs = ((OrgRequestResponse) r).getOrgs();
				DbOpenHelper dboh = new DbOpenHelper(mContext);
				DbOrgs dbo = new DbOrgs(dboh);
				dbo.openWritable();
				// Each result is stored through replaceLazyOrganization, and the table and helper
				// are closed before the method returns true.
				for (LazyOrganization lo : orgs) {
					dbo.replaceLazyOrganization(lo);
				}
				dbo.close();
				dboh.close();
				return true;
			} else {
				return false;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			progress[0].intValue();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// On failure the list keeps its previous contents, but the layout and the spinner are
			// restored in both cases.
			if (result)
				mActivity.updateOrgs(orgs, radius);
			RelativeLayout rl = (RelativeLayout)mActivity.findViewById(R.id.list_layout);
			rl.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			mActivity.imageWaiting.clearAnimation();
			mActivity.imageWaiting.setVisibility(View.GONE);
			mActivity.nearestListView.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false lets the map run its default marker-click behaviour.
		return false;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		int id = mMarkers.get(marker).id;
		Intent intent = new Intent(this, OrgViewActivity.class);
		intent.putExtra("ID", id);
		startActivity(intent);
	}

	@Override
	public void onCameraChange(CameraPosition position) {
		// Each pan or zoom recomputes pixel positions and icons for the visible markers.
		updateMarkers(position.zoom);
	}

}
