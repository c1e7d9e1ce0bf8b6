/*
 * Robolectric tests for the main screen and its data. They cover icon storage by the Loader, the
 * nearest list and map markers following the location fix, search results and their underlining,
 * merging organisation records, and a request to a server that never answers. iconsPrepared is
 * also called at the end of several tests, so that work the Loader still has running ends before
 * the next test. map, meters and ids are shared with CategoryActivityTest.
 */
package com.lorvino.mamnadzor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.lorvino.mamnadzor.api.Field;
import com.lorvino.mamnadzor.api.GetRequest;
import com.lorvino.mamnadzor.api.model.LazyOrganization;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * The fix used by these tests and by CategoryActivityTest. Organisations 101 to 107 lie within
	 * 1.5 km of it.
	 */
	static final LatLng HOME = new LatLng(55.7547, 37.6216);

	/** Waits until this app's Loader has stored every served icon and prepared every category. */
	static void iconsPrepared() throws Exception {
		// Every file in the served icons directory must end up as a stored local copy.
		final int icons = new File("stubs/data/icons").list().length;
		TestSupport.waitFor(() -> {
			DbOpenHelper h = new DbOpenHelper(TestSupport.app());
			try (Cursor c = h.getReadableDatabase().rawQuery("select count(*) from REMOTE where STATUS = ?",
					new String[] { "" + RemoteResource.STATUS_LOCAL })) {
				if (!c.moveToFirst() || c.getInt(0) != icons)
					return false;
			} catch (RuntimeException e) { // the Loader holds the database
				return false;
			} finally {
				h.close();
			}
			for (Category cat : Categories.getCategories())
				if (cat.getMarkerForZoom(14f) == null)
					return false;
			return true;
		});
	}

	static GoogleMap map(Activity main) {
		return ((SupportMapFragment) ((MainActivity) main).getSupportFragmentManager().findFragmentById(R.id.mapview)).getMap();
	}

	static double meters(LatLng a, LatLng b) {
		return new Geo.Distance(a, b).getDistance();
	}

	static List<Integer> ids(ListView list) {
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < list.getCount(); i++)
			ids.add(((LazyOrganization) list.getItemAtPosition(i)).getId());
		return ids;
	}

	@Test
	public void theLoaderStoresEveryIconAndPreparesTheCategories() throws Exception {
		TestSupport.installPlayServices();
		TestSupport.startFromLauncher();
		iconsPrepared();
		DbOpenHelper h = new DbOpenHelper(TestSupport.app());
		try (Cursor c = h.getReadableDatabase().rawQuery("select URL, LOCAL from REMOTE", null)) {
			while (c.moveToNext()) {
				// The stored address minus its prefix is the icon's file name, so the stored copy
				// can be compared byte for byte with the served file.
				String name = c.getString(0).replace("http://android.service.example/icons/", "");
				assertArrayEquals(name, Files.readAllBytes(new File("stubs/data/icons", name).toPath()),
						Files.readAllBytes(new File(c.getString(1)).toPath()));
			}
		} finally {
			h.close();
		}
		assertEquals(6, Categories.getCategories().size());
		for (Category cat : Categories.getCategories()) {
			assertNotNull(cat.getIcon().getCategoryBitmap());
			// Every category has its own bitmap, not the shared default one.
			assertNotSame(Categories.Icon.defaultCategoryBitmap(), cat.getIcon().getCategoryBitmap());
			// Marker bitmaps get wider as the zoom grows.
			assertTrue(cat.getMarkerForZoom(16f).getBitmap().getWidth() > cat.getMarkerForZoom(10f).getBitmap().getWidth());
		}
	}

	@Test
	public void theMainScreenListsAndMarksTheNearestOrganisationsAndFollowsTheFix() throws Exception {
		TestSupport.installPlayServices();
		TestSupport.setFix(HOME.latitude, HOME.longitude);
		final Activity main = TestSupport.startFromLauncher();
		final ListView list = (ListView) main.findViewById(R.id.listNearest);
		TestSupport.waitFor(() -> list.isShown() && list.getCount() > 0);
		assertEquals("Ближайшие к вам учреждения в радиусе 1.5 км:",
				((TextView) main.findViewById(R.id.textNearest)).getText().toString());
		assertEquals(new HashSet<Integer>(Arrays.asList(101, 102, 103, 104, 105, 106, 107)), new HashSet<Integer>(ids(list)));
		// Rows are ordered by distance from the fix, with equal distances allowed.
		for (int i = 1; i < list.getCount(); i++)
			assertTrue(meters(HOME, ((LazyOrganization) list.getItemAtPosition(i - 1)).getPosition())
					<= meters(HOME, ((LazyOrganization) list.getItemAtPosition(i)).getPosition()));

		GoogleMap map = map(main);
		// One marker for each row plus one more.
		assertEquals(list.getCount() + 1, map.getMarkers().size());
		Marker clinic = null;
		for (int i = 0; i < list.getCount(); i++) {
			LatLng at = ((LazyOrganization) list.getItemAtPosition(i)).getPosition();
			int found = 0;
			for (Marker m : map.getMarkers())
				if (m.getPosition().equals(at)) {
					found++;
					if (((LazyOrganization) list.getItemAtPosition(i)).getId() == 103)
						clinic = m;
				}
			// Each organisation's position has exactly one marker.
			assertEquals(1, found);
		}

		list.performItemClick(null, 0, list.getItemIdAtPosition(0));
		Intent row = shadowOf(main).getNextStartedActivity();
		assertEquals(OrgViewActivity.class.getName(), row.getComponent().getClassName());
		assertEquals(ids(list).get(0).intValue(), row.getIntExtra("ID", 0));
		// A tap on the info window of organisation 103's marker opens that organisation.
		map.getOnInfoWindowClickListener().onInfoWindowClick(clinic);
		Intent info = shadowOf(main).getNextStartedActivity();
		assertEquals(OrgViewActivity.class.getName(), info.getComponent().getClassName());
		assertEquals(103, info.getIntExtra("ID", 0));

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(55.733);
		fix.setLongitude(37.619);
		fix.setAccuracy(10);
		fix.setTime(System.currentTimeMillis());
		// A new fix to the south must move the camera and rebuild both the list and the markers.
		// Organisation 108 is then nearest.
		shadowOf((LocationManager) main.getSystemService(Activity.LOCATION_SERVICE)).simulateLocation(fix);
		TestSupport.waitFor(() -> list.isShown() && list.getCount() > 0 && ids(list).get(0) == 108);
		assertEquals(new LatLng(55.733, 37.619), map.getCameraPosition().target);
		assertEquals(list.getCount() + 1, map.getMarkers().size());
		iconsPrepared();
	}

	@Test
	public void theSearchListsTheMatchesByDistanceUnderlinedAndOpensOne() throws Exception {
		TestSupport.installPlayServices();
		TestSupport.setFix(HOME.latitude, HOME.longitude);
		Activity main = TestSupport.startFromLauncher();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.find_btn).performClick();
		ChooseActivity choose = (ChooseActivity) TestSupport.start(shadowOf(main).getNextStartedActivity());
		EditText query = (EditText) choose.findViewById(R.id.searchEdit);
		query.setText("район");
		choose.onSearchClick(null);
		final ListView list = choose.getListView();
		TestSupport.waitFor(() -> list.getCount() > 0);
		// Only these six names contain "район".
		assertEquals(new HashSet<Integer>(Arrays.asList(104, 105, 106, 109, 110, 112)), new HashSet<Integer>(ids(list)));
		for (int i = 0; i < list.getCount(); i++) {
			LazyOrganization o = (LazyOrganization) list.getItemAtPosition(i);
			if (i > 0)
				assertTrue(meters(HOME, ((LazyOrganization) list.getItemAtPosition(i - 1)).getPosition()) <= meters(HOME, o.getPosition()));
			View row = list.getAdapter().getView(i, null, list);
			Spanned name = (Spanned) ((TextView) row.findViewById(R.id.firstline)).getText();
			UnderlineSpan[] u = name.getSpans(0, name.length(), UnderlineSpan.class);
			// Exactly one span per name, covering just the matched text.
			assertEquals(o.getName(), 1, u.length);
			assertEquals("район", name.subSequence(name.getSpanStart(u[0]), name.getSpanEnd(u[0])).toString());
			// The second line ends with the same distance text that Geo.Distance gives.
			assertTrue(((TextView) row.findViewById(R.id.orglistview_secondline)).getText().toString()
					.endsWith(new Geo.Distance(HOME, o.getPosition()).toString()));
		}
		list.performItemClick(null, 1, list.getItemIdAtPosition(1));
		Intent open = shadowOf(choose).getNextStartedActivity();
		assertEquals(OrgViewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(ids(list).get(1).intValue(), open.getIntExtra("ID", 0));

		query.setText("нет такого учреждения");
		choose.onSearchClick(null);
		// A query that matches nothing empties the list.
		TestSupport.waitFor(() -> list.getCount() == 0);
		iconsPrepared();
	}

	private static LazyOrganization served(int index) throws Exception {
		LazyOrganization o = new LazyOrganization();
		// Reads one organisation from the served organisations file, by its position in the array.
		o.fromJson(new JSONArray(new String(Files.readAllBytes(new File("stubs/data/orgs.json").toPath()), "UTF-8")).getJSONObject(index));
		return o;
	}

	@Test
	public void anAnswerWithoutHoursKeepsTheStoredOnesAndANullOneMeansNone() throws Exception {
		TestSupport.categoriesLoaded();
		LazyOrganization stored = served(0), located = new LazyOrganization();
		located.fromJson(new JSONObject("{\"id\":101,\"cat\":1,\"orgname\":\"x\",\"lat\":55.758,\"lon\":37.624}"));
		// The located record has no hours field, so merging keeps the stored hours.
		stored.merge(located);
		assertNotNull(stored.getServiceHours());
		assertTrue(served(3).getFields().hasField(Field.SERVICE_HOURS));
		// Record 3 has the hours field but with a null value, which means no hours.
		assertNull(served(3).getServiceHours());
		iconsPrepared();
	}

	@Test
	public void theSearchUnderlinesTheMatchWhateverTheCaseTyped() throws Exception {
		TestSupport.categoriesLoaded();
		OrgsChooseAdapter adapter = new OrgsChooseAdapter(TestSupport.app());
		adapter.setPosition(HOME);
		// The query is upper case. The underline still covers the name's own "Школа".
		adapter.setQueryString("ШКОЛА");
		adapter.changeData(new ArrayList<LazyOrganization>(Arrays.asList(served(0))));
		Spanned name = (Spanned) ((TextView) adapter.getView(0, null, new FrameLayout(TestSupport.app()))
				.findViewById(R.id.firstline)).getText();
		UnderlineSpan[] u = name.getSpans(0, name.length(), UnderlineSpan.class);
		assertEquals(1, u.length);
		assertEquals("Школа", name.subSequence(name.getSpanStart(u[0]), name.getSpanEnd(u[0])).toString());
		Ranges marked = new Ranges(); // a range inside an earlier, longer one keeps that one whole
		marked.addRange(new Ranges.Range(0, 5));
		marked.addRange(new Ranges.Range(1, 2));
		// Range 1..2 lies inside 0..5, so 0..5 stays whole and 4 is still inside.
		assertTrue(marked.inside(4));
		iconsPrepared();
	}

	@Test
	public void aRequestToAServerThatDoesNotAnswerEndsWhenItsThreadIsInterrupted() throws Exception {
		Exception[] thrown = new Exception[1];
		Thread t = new Thread(() -> {
			try {
				// Nothing answers on port 1, so the request waits until its thread is interrupted.
				new GetRequest("http://api.orgmap.example:1/locate").executeAsJson();
			} catch (Exception e) {
				thrown[0] = e;
			}
		});
		// A daemon thread cannot keep the JVM alive if it hangs.
		t.setDaemon(true);
		t.start();
		// Gives the request time to start before the interrupt.
		Thread.sleep(200);
		t.interrupt();
		t.join(5000);
		assertFalse(t.isAlive());
		// The interrupted request ends in a JSONException.
		assertTrue(thrown[0] instanceof JSONException);
	}
}
