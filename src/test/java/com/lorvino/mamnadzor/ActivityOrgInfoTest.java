/*
 * Robolectric tests for the organisation info screen. They cover phone rows and their call
 * intents, the open or closed notice, the folding week of hours, the chief's name and position, a
 * recreate, and blocks dropped for missing data. Each screen is opened with an ID extra. Because
 * the answer is delivered through the main looper, open can check the first fragment before the
 * answer is handled. shown then waits for FragmentOrgInfo. localHour shifts the default time zone
 * so the open/closed state is predictable, and restoreZone undoes it after each test.
 */
package com.lorvino.mamnadzor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvino.mamnadzor.api.model.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ActivityOrgInfoTest {

	/**
	 * Captured at class load so that restoreZone can put back the zone that held before any test
	 * changed it.
	 */
	private static final TimeZone ZONE = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(ZONE);
	}

	/** A default time zone in which the clock now reads hour:xx. */
	private static void localHour(int hour) {
		// Hour difference from UTC, folded into -11..12. For example, UTC hour 15 and wanted 12
		// gives (12-15+24)%24 = 21, then 21-24 = -3.
		int offset = (hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 24) % 24;
		if (offset > 12)
			offset -= 24;
		// %+03d always writes a sign and two digits, so -3 becomes "GMT-03:00" and 5 becomes
		// "GMT+05:00".
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
	}

	/** As the card's info button starts it; the first fragment is checked before the answer can be handled. */
	private static ActivityOrgInfo open(int id, Class<?> first) {
		ActivityController<ActivityOrgInfo> c = Robolectric.buildActivity(ActivityOrgInfo.class,
				new Intent(TestSupport.app(), ActivityOrgInfo.class).putExtra("ID", id)).create();
		// Only create has run, so the answer is not yet delivered. Running the pending
		// transactions shows the first fragment, which can then be checked.
		c.get().getSupportFragmentManager().executePendingTransactions(); // the looper (and the answer) waits
		assertTrue(first.isInstance(info(c.get())));
		// The remaining lifecycle steps let the looper run, so the answer is handled after this
		// point.
		return c.start().postCreate(null).resume().visible().get();
	}

	private static View shown(final ActivityOrgInfo info) throws Exception {
		TestSupport.waitFor(() -> info(info) instanceof FragmentOrgInfo);
		return info(info).getView();
	}

	private static Fragment info(ActivityOrgInfo info) {
		return info.getSupportFragmentManager().findFragmentById(R.id.info);
	}

	/**
	 * Walks the whole view tree depth first, so phones come back in layout order. That order is
	 * what the test's list of numbers relies on.
	 */
	private static List<TextView> phones(View v) {
		List<TextView> found = new ArrayList<>();
		if (v.getId() == R.id.phone)
			found.add((TextView) v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				found.addAll(phones(((ViewGroup) v).getChildAt(i)));
		return found;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void infoShowsPhonesToCallOpenNowTheFoldingWeekAndTheChief() throws Exception {
		TestSupport.categoriesLoaded();
		localHour(12);
		ActivityOrgInfo info = open(103, FragmentWaiting.class);
		View v = shown(info);

		List<String> numbers = new ArrayList<>();
		for (TextView p : phones(v))
			numbers.add(p.getText().toString());
		// The chief's number is listed last, after the three organisation numbers.
		assertEquals(Arrays.asList("74956210301", "74956210302", "74956210303", "74956210300"), numbers);
		((View) phones(v).get(1).getParent()).performClick();
		Intent call = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// An 11-digit number is dialled with a leading "+".
		assertEquals("tel:+74956210302", call.getDataString());
		new Phone("4956210301").getOnClickListener(info).onClick(null); // neither 11 nor 7 digits
		assertEquals("tel:4956210301", shadowOf(info).getNextStartedActivity().getDataString());

		// localHour(12) sets local time to noon, a time when organisation 103 is open.
		assertEquals(info.getString(R.string.currently_open), text(v, R.id.text_open_current));
		View days = v.findViewById(R.id.layout_days);
		assertEquals(View.GONE, days.getVisibility());
		((View) days.getParent()).performClick();
		assertEquals(View.VISIBLE, days.getVisibility());
		String week = TestSupport.texts(days);
		// Each day's short name is followed by its hours on the next line, with Monday first and
		// Sunday last.
		assertTrue(week, week.startsWith("ПН\n08:00 — 20:00\nВТ\n"));
		assertTrue(week, week.endsWith("СБ\n09:00 — 18:00\nВС\n09:00 — 16:00\n"));
		((View) days.getParent()).performClick();
		assertEquals(View.GONE, days.getVisibility());

		assertEquals("Петров Андрей Николаевич", text(v, R.id.text_name));
		assertEquals("Главный врач", text(v, R.id.text_position));

		localHour(22); // 103 closes at 20 at the latest
		// Fragment.class accepts whichever fragment is first, since only the closed notice at
		// 22:00 is checked here.
		assertEquals(info.getString(R.string.currently_closed), text(shown(open(103, Fragment.class)), R.id.text_open_current));
	}

	@Test
	public void aRecreatedInfoScreenShowsThePhonesAgain() throws Exception {
		TestSupport.categoriesLoaded();
		ActivityController<ActivityOrgInfo> c = Robolectric.buildActivity(ActivityOrgInfo.class,
				new Intent(TestSupport.app(), ActivityOrgInfo.class).putExtra("ID", 104)).setup();
		shown(c.get());
		final ActivityOrgInfo info = c.recreate().get(); // as on a rotation
		// Waits for the recreated fragment to have its organisation as well as a view, so the
		// phone rows are filled.
		TestSupport.waitFor(() -> info(info) instanceof FragmentOrgInfo && ((FragmentOrgInfo) info(info)).org != null);
		assertEquals("74956210401", phones(info(info).getView()).get(0).getText().toString());
	}

	@Test
	public void whatAnOrganisationLacksGetsNoBlock() throws Exception {
		TestSupport.categoriesLoaded();
		// Both screens are opened before either is shown, so their answers are handled in the same
		// waits.
		ActivityOrgInfo noPhones = open(107, FragmentWaiting.class), noHours = open(104, FragmentWaiting.class);
		View v = shown(noPhones);
		assertTrue(phones(v).isEmpty());
		// Without a chief, the name block is not in the layout at all, not just left empty.
		assertNull(v.findViewById(R.id.text_name));
		assertTrue(v.findViewById(R.id.text_open_current) != null);

		v = shown(noHours);
		assertNull(v.findViewById(R.id.text_open_current));
		assertEquals("74956210401", phones(v).get(0).getText().toString());
		assertEquals("Волкова Наталья Ивановна", text(v, R.id.text_name));
	}
}
