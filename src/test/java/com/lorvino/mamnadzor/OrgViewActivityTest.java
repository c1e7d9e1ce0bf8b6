/*
 * Drives OrgViewActivity under Robolectric the way the main list opens it, with an int ID extra,
 * and checks the organisation card: its name and address, a single map marker with the camera on
 * it, and the intents its buttons start. openCard creates the activity, can check that
 * FragmentWaiting sits in the stub container before the lifecycle goes on, then polls until
 * FragmentOrgView has replaced it; stub and click work on whatever that container holds. The tests
 * also check that the fetch leaves a DbOrgs row holding every CARD field, that a second open
 * reuses the kept object, that recreation refills the card, and how OrgManager merges stored and
 * served fields.
 */
package com.lorvino.mamnadzor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.lorvino.mamnadzor.api.Field;
import com.lorvino.mamnadzor.api.Fields;
import com.lorvino.mamnadzor.api.model.LazyOrganization;
import com.lorvino.mamnadzor.utils.OrgManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class OrgViewActivityTest {

	/** The fields the card asks for. */
	static final Fields CARD = new Fields(Field.CATEGORY_ID, Field.ORGNAME, Field.ADDRESS,
			Field.LAT, Field.LON, Field.ID, Field.PHONE, Field.SERVICE_HOURS);

	/** As MainActivity's list opens an organisation, then until FragmentOrgView is shown. */
	private static OrgViewActivity openCard(int id, boolean waitingFirst) throws Exception {
		// Only create() runs at first, so a card whose organisation has not yet arrived can be
		// caught showing the waiting fragment; start through visible follow once that check is
		// done.
		ActivityController<OrgViewActivity> c = Robolectric.buildActivity(OrgViewActivity.class,
				new Intent(TestSupport.app(), OrgViewActivity.class).putExtra("ID", id)).create();
		c.get().getSupportFragmentManager().executePendingTransactions(); // the looper (and the answer) waits
		// Callers pass false when they do not assert the waiting stage, as for the second open of
		// 101, whose object is already kept.
		if (waitingFirst)
			assertTrue(stub(c.get()) instanceof FragmentWaiting);
		final OrgViewActivity card = c.start().postCreate(null).resume().visible().get();
		// Returns only once FragmentOrgView is in place; if it never appears, waitFor fails the
		// test.
		TestSupport.waitFor(() -> stub(card) instanceof FragmentOrgView);
		return card;
	}

	/**
	 * The waiting fragment and the org view fragment both go into R.id.stub, so this returns
	 * whichever one is showing.
	 */
	private static Fragment stub(OrgViewActivity card) {
		return card.getSupportFragmentManager().findFragmentById(R.id.stub);
	}

	/**
	 * Clicks the first view in the current stub fragment whose text matches label and returns the
	 * intent that click started, or null if nothing was started; with no matching view,
	 * found.get(0) throws IndexOutOfBoundsException.
	 */
	private static Intent click(OrgViewActivity card, String label) {
		ArrayList<View> found = new ArrayList<>();
		// findViewsWithText with FIND_VIEWS_WITH_TEXT matches views whose text contains label,
		// ignoring case.
		stub(card).getView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		// getNextStartedActivity removes the intent from the shadow's queue, so each click in a
		// loop sees only its own start.
		return shadowOf(card).getNextStartedActivity();
	}

	@Test
	public void theCardShowsTheOrganisationOnItsMapKeepsItAndOpensItsScreens() throws Exception {
		TestSupport.categoriesLoaded();
		// true makes openCard assert the waiting fragment before the answer is in.
		OrgViewActivity card = openCard(101, true);
		assertEquals("ГБОУ «Школа № 1701»", ((TextView) card.findViewById(R.id.textName)).getText().toString());
		// On this card the view named textDistance holds the address.
		assertEquals("Москва, Никольская ул., д. 10", ((TextView) card.findViewById(R.id.textDistance)).getText().toString());
		// Exactly one marker, at the organisation's lat/lon, with the camera centred on it at zoom
		// 17.
		GoogleMap map = ((SupportMapFragment) card.getSupportFragmentManager().findFragmentById(R.id.mapview)).getMap();
		LatLng at = new LatLng(55.758, 37.624);
		assertEquals(1, map.getMarkers().size());
		assertEquals(at, map.getMarkers().get(0).getPosition());
		assertEquals(at, map.getCameraPosition().target);
		assertEquals(17f, map.getCameraPosition().zoom, 0f);

		// The card's fetch must also have stored the row: reading it back checks that its field
		// set covers CARD, not only the fields the list keeps.
		DbOrgs dbo = new DbOrgs(TestSupport.app());
		dbo.openReadable();
		LazyOrganization stored = dbo.findLazyOrganizationByIndex(101);
		dbo.close();
		assertTrue(stored.getFields().isSupersetOf(CARD));
		assertEquals("ГБОУ «Школа № 1701»", stored.getName());
		// A second open takes the kept object: a server answer would be a new one.
		assertSame(card.org, openCard(101, false).org);

		// Each entry pairs a visible button label with the activity class it must start; every
		// started intent must carry 101 as its int ID extra, read with a default of 0 so that a
		// missing extra fails.
		String[][] buttons = {{"Написать", TodoActivity.class.getName()},
				{card.getString(R.string.information), ActivityOrgInfo.class.getName()},
				{card.getString(R.string.comments_title), ActivityComments.class.getName()}};
		for (String[] b : buttons) {
			Intent next = click(card, b[0]);
			assertEquals(b[1], next.getComponent().getClassName());
			assertEquals(101, next.getIntExtra("ID", 0));
		}
	}

	@Test
	public void aRecreatedCardShowsItsOrganisationAgain() throws Exception {
		TestSupport.categoriesLoaded();
		// setup() runs the whole lifecycle to resume at once, so the waiting stage is not checked
		// here.
		ActivityController<OrgViewActivity> c = Robolectric.buildActivity(OrgViewActivity.class,
				new Intent(TestSupport.app(), OrgViewActivity.class).putExtra("ID", 101)).setup();
		TestSupport.waitFor(() -> stub(c.get()) instanceof FragmentOrgView);
		final OrgViewActivity card = c.recreate().get(); // as on a rotation
		// After recreate the fragment can be back before its org is set, so the wait also requires
		// a non-null org before the name is read.
		TestSupport.waitFor(() -> stub(card) instanceof FragmentOrgView && ((FragmentOrgView) stub(card)).org != null);
		assertEquals("ГБОУ «Школа № 1701»", ((TextView) card.findViewById(R.id.textName)).getText().toString());
	}

	@Test
	public void theRouteButtonHandsThePositionToADirectionsIntent() throws Exception {
		TestSupport.categoriesLoaded();
		// The route intent is a VIEW whose data carries the position as "lat,lon" in daddr, here
		// 55.7573 and 37.63.
		Intent route = click(openCard(102, false), "Маршрут");
		assertEquals(Intent.ACTION_VIEW, route.getAction());
		assertEquals("55.7573,37.63", route.getData().getQueryParameter("daddr"));
	}

	@Test
	public void orgManagerAsksTheServerOnlyForMissingFieldsThenKeepsTheMergedRow() throws Exception {
		TestSupport.categoriesLoaded();
		DbOrgs dbo = new DbOrgs(TestSupport.app());
		dbo.openWritable();
		// Seeds 104 with only the list's fields, so a CARD request finds address, phones and
		// service hours missing.
		LazyOrganization listed = new LazyOrganization(); // as the main list stores it
		listed.fromJson(new JSONObject("{\"id\":104,\"cat\":4,\"orgname\":\"Старое\",\"lat\":55.7515,\"lon\":37.63}"));
		dbo.replaceLazyOrganization(listed);

		OrgManager first = new OrgManager(TestSupport.app());
		// The served name replaces the seeded "Старое", which shows that the missing fields sent
		// the manager to the server.
		LazyOrganization served = first.l_requestOrganization(104, CARD).execute();
		assertEquals("Отдел социальной защиты населения района Китай-город", served.getName());

		// Changes the stored name behind the manager; a fresh OrgManager that returns "Из базы"
		// proves it answered from the merged row, not from the server.
		dbo.openWritable().execSQL("UPDATE ORGS SET ORGNAME=? WHERE _id=?", new Object[] {"Из базы", 104});
		dbo.close();
		LazyOrganization stored = new OrgManager(TestSupport.app()).l_requestOrganization(104, CARD).execute();
		assertEquals("Из базы", stored.getName());
		assertEquals("Москва, ул. Варварка, д. 14", stored.getAddress());
		// The position keeps the seeded coordinates while address and phones came from the server:
		// the row is the merge of both.
		assertEquals(new LatLng(55.7515, 37.63), stored.getPosition());
		assertEquals("Волкова Наталья Ивановна", stored.getPhones().getChiefPhones().getName());
		assertEquals("74956210401", stored.getPhones().getPublicPhones().getPhones().get(0).toString());
		assertEquals(null, stored.getServiceHours()); // "wh": null is known, not missing
		// toString ends with serviceHours and prints the null as is.
		assertTrue(stored.toString().endsWith("serviceHours: null"));
		assertTrue(stored.getFields().isSupersetOf(CARD));
		// The first manager keeps what it got and hands back the same instance for the same id and
		// fields.
		assertSame(served, first.l_requestOrganization(104, CARD).execute());

		// a kept copy with fewer fields than asked for is not the answer
		OrgManager kept = new OrgManager(TestSupport.app());
		// 105 is first fetched with three fields only, so the kept copy lacks the name, and a CARD
		// request must go to the server again.
		kept.l_requestOrganization(105, new Fields(Field.ID, Field.PHONE, Field.SERVICE_HOURS)).execute();
		assertEquals("ГБУ «Жилищник Тверского района»", kept.l_requestOrganization(105, CARD).execute().getName());
	}
}
