/*
 * Robolectric tests for the category screen. They cover moving between the group tree and category
 * lists, loading and searching a category's organisations, choosing categories for the map, and
 * answers that arrive after the screen has moved on or stopped. rows idles the main looper before
 * reading the tree. orgs waits until FragmentOrgsList has replaced the waiting fragment. answered
 * waits for every query started so far and then lets the screen handle the results. The second
 * test returns to the main activity and checks its map markers against the chosen categories.
 */
package com.lorvino.mamnadzor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.lorvino.mamnadzor.api.model.LazyOrganization;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {

	private static List<String> rows(CategoryActivity a) {
		// Idling first lets pending fragment changes and posted results reach the tree before it
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		// The tree's ListView is looked up inside the fragment in R.id.list, so the list from
		// another fragment is not read by mistake.
		ListView tree = (ListView) a.findViewById(R.id.list).findViewById(R.id.listview);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < tree.getCount(); i++)
			rows.add(((CategoryActivity.Node) tree.getItemAtPosition(i)).getTitle());
		return rows;
	}

	private static String title(CategoryActivity a) {
		return ((TextView) a.findViewById(R.id.title)).getText().toString();
	}

	/** The ids the category's organisation list shows, once FragmentOrgsList has replaced the waiting one. */
	private static List<Integer> orgs(final CategoryActivity a) throws Exception {
		TestSupport.waitFor(() -> a.getSupportFragmentManager().findFragmentById(R.id.list) instanceof FragmentOrgsList
				&& a.getSupportFragmentManager().findFragmentById(R.id.list).getView() != null);
		Fragment list = a.getSupportFragmentManager().findFragmentById(R.id.list);
		return MainScreenTest.ids((ListView) list.getView().findViewById(R.id.listview));
	}

	/** Waits until the queries started so far have had their answers, then lets the screen handle them. */
	static void answered() throws Exception {
		// Tasks on the default executor run one at a time. This empty task finishes only after
		// every earlier query, and get blocks until then or fails after 20 s.
		new AsyncTask<Void, Void, Void>() { // queries run one after another
			protected Void doInBackground(Void... none) {
				return null;
			}
		}.execute().get(20, TimeUnit.SECONDS);
		// The finished queries' onPostExecute calls are posted to the main looper and run only
		// when it idles.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aCategorysLateAnswerNeitherReplacesTheTreeNorCommitsIntoAStoppedScreen() throws Exception {
		TestSupport.categoriesLoaded();
		ActivityController<CategoryActivity> c = Robolectric.buildActivity(CategoryActivity.class,
				new Intent(TestSupport.app(), CategoryActivity.class)).setup();
		CategoryActivity cats = c.get();
		ListView tree = (ListView) cats.findViewById(R.id.listview);
		// The first tap opens the group and the second opens its first category, Школы, which
		// starts that category's query.
		tree.performItemClick(null, 0, 0);
		tree.performItemClick(null, 0, 0); // Школы, its query under way
		cats.getSupportFragmentManager().executePendingTransactions(); // the waiting one shown
		// Going back before the answer arrives. The late answer below must not replace the tree
		// with an organisation list.
		cats.onBackPressed();
		answered();
		assertTrue(cats.getSupportFragmentManager().findFragmentById(R.id.list) instanceof FragmentCategoryTree);
		assertEquals(Arrays.asList("Школы", "Детские сады"), rows(cats));

		((ListView) cats.findViewById(R.id.listview)).performItemClick(null, 0, 0);
		// The answer is handled while the screen is stopped. It must not commit a fragment then,
		// yet the list must show once the screen resumes.
		c.pause().stop();
		answered();
		c.start().resume();
		assertEquals(Arrays.asList(101, 107), orgs(cats));

		cats.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		((ListView) cats.findViewById(R.id.listview)).performItemClick(null, 1, 0);
		// Destroyed before its answer arrives. answered only lets the late result be handled, with
		// nothing left to show.
		c.pause().stop().destroy();
		answered();
	}

	@Test
	public void theCategoriesOpenGroupsListAndFilterOrganisationsAndChooseForTheMap() throws Exception {
		TestSupport.installPlayServices();
		TestSupport.setFix(MainScreenTest.HOME.latitude, MainScreenTest.HOME.longitude);
		final Activity main = TestSupport.startFromLauncher();
		final ListView nearest = (ListView) main.findViewById(R.id.listNearest);
		// Waits for nearest rows so the main screen has a fix and markers before the categories
		// are chosen.
		TestSupport.waitFor(() -> nearest.isShown() && nearest.getCount() > 0);
		MainScreenTest.iconsPrepared();

		main.findViewById(R.id.category_btn).performClick();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		// Started for a result, so the main screen handles the choice in its result callback.
		assertEquals(MainActivity.IDM_CATEGORY, started.requestCode);
		CategoryActivity cats = (CategoryActivity) TestSupport.start(started.intent);
		List<String> groups = Arrays.asList("Образование", "Здоровье и соцзащита", "Городские службы");
		assertEquals("Выберите категорию:", title(cats));
		assertEquals(groups, rows(cats));
		ListView tree = (ListView) cats.findViewById(R.id.listview);
		tree.performItemClick(null, 0, 0);
		assertEquals("Образование", title(cats));
		assertEquals(Arrays.asList("Школы", "Детские сады"), rows(cats));
		cats.onBackPressed();
		assertEquals("Выберите категорию:", title(cats));
		assertEquals(groups, rows(cats));

		tree.performItemClick(null, 0, 0);
		tree.performItemClick(null, 0, 0);
		assertEquals("Школы", title(cats));
		assertEquals(Arrays.asList(101, 107), orgs(cats));
		((EditText) cats.findViewById(R.id.searchEdit)).setText("2072");
		cats.onSearchClick(null);
		assertEquals(Arrays.asList(107), orgs(cats));
		// The first back leaves the search results for the whole category, and the second returns
		// to the tree.
		cats.onBackPressed();
		assertEquals(Arrays.asList(101, 107), orgs(cats));
		cats.onBackPressed();
		assertEquals(Arrays.asList("Школы", "Детские сады"), rows(cats));

		tree = (ListView) cats.findViewById(R.id.listview);
		((CheckBox) tree.getAdapter().getView(0, null, tree).findViewById(R.id.checkbox)).setChecked(true);
		// The show button turns white on blue once at least one category is checked.
		assertEquals(cats.getResources().getColor(R.color.white), ((TextView) cats.findViewById(R.id.text_show)).getCurrentTextColor());
		assertEquals(R.drawable.button_blue, shadowOf(cats.findViewById(R.id.btn_show).getBackground()).getCreatedFromResId());
		cats.findViewById(R.id.btn_show).performClick();
		assertTrue(cats.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(cats).getResultCode());
		SharedPreferences chosen = main.getSharedPreferences("Categories", Activity.MODE_PRIVATE);
		// Choices are kept in the "Categories" preferences, keyed by category index as a string.
		// Category 1 is checked and 2 is not.
		assertTrue(chosen.getBoolean("1", false));
		assertFalse(chosen.getBoolean("2", true));

		GoogleMap map = MainScreenTest.map(main);
		// Delivers the category screen's result to the main screen by hand.
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
		// One marker for each nearest row plus one more.
		assertEquals(nearest.getCount() + 1, map.getMarkers().size());
		float zoom = map.getCameraPosition().zoom;
		// icons are set on the markers the map shows
		LatLngBounds shown = map.getProjection().getVisibleRegion().latLngBounds;
		int checked = 0;
		for (int i = 0; i < nearest.getCount(); i++) {
			LazyOrganization o = (LazyOrganization) nearest.getItemAtPosition(i);
			for (Marker m : map.getMarkers())
				if (m.getPosition().equals(o.getPosition()) && shown.contains(m.getPosition())) {
					// A marker carries its category's bitmap for the current zoom. Only markers
					// inside the visible region are compared.
					assertSame(o.getName(), o.getCategory().getMarkerForZoom(zoom), m.getIcon());
					checked++;
				}
		}
		// Two or more checked markers show that the icons were compared and not skipped because
		// none were visible.
		assertTrue(checked > 1);
	}
}
