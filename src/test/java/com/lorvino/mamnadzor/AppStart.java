/*
 * Starts the app from its launcher with Play services present and a location fix given by the fix
 * system property. It waits for the nearest-organisations query to be answered, then prints the
 * main screen's texts and each nearest row. It asserts nothing: it shows what the screen displays
 * for a chosen place.
 */
package com.lorvino.mamnadzor;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * The app's start (not a test): a device with Play services and the location fix given as
 * -Dfix=lat,lon, the launcher's activity, then what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		// With no -Dfix, a default point is used. The value must be "latitude,longitude" with a
		// comma and no other separator.
		String[] fix = System.getProperty("fix", "55.7540,37.6200").split(",");
		TestSupport.installPlayServices();
		TestSupport.setFix(Double.parseDouble(fix[0]), Double.parseDouble(fix[1]));
		Activity main = TestSupport.startFromLauncher();
		final ListView list = (ListView) main.findViewById(R.id.listNearest);
		final TextView heading = (TextView) main.findViewById(R.id.textNearest);
		// The nearest query has answered once its heading is set and the list is shown again.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Both conditions are needed: the heading is filled by the answer, and the list is
				// hidden while the query runs.
				return heading.length() > 0 && list.getVisibility() == ListView.VISIBLE;
			}
		});
		System.out.println("== " + main.getClass().getSimpleName());
		System.out.print(TestSupport.texts(main.getWindow().getDecorView()));
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++)
			System.out.println("- " + TestSupport.texts(a.getView(i, null, list)).replace("\n", " | "));
	}
}
