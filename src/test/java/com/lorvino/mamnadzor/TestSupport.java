/*
 * Holds the steps all the Robolectric tests here share. app() starts stubserver.StubServer before
 * it returns the application, so every helper that touches the app passes through it.
 * installPlayServices and setFix shape the shadow device, categoriesLoaded sets what the Loader
 * needs and waits for its result, and waitFor runs the main looper in steps while work on other
 * threads completes. start and startFromLauncher build activities from intents.
 */
package com.lorvino.mamnadzor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Steps the tests share: the replacement server, a device with Play services and a location
 * fix, the app's start, and waiting for work on other threads.
 */
class TestSupport {

	static Momwatcher app() {
		// Called on every access, so any test that reaches the app has the server started first.
		stubserver.StubServer.start();
		return (Momwatcher) RuntimeEnvironment.getApplication();
	}

	static void installPlayServices() {
		PackageInfo pi = new PackageInfo();
		pi.packageName = "com.google.android.gms";
		shadowOf(app().getPackageManager()).installPackage(pi);
	}

	static void setFix(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		// The fix becomes the GPS provider's last known location, with an accuracy of 20 m.
		l.setAccuracy(20);
		shadowOf((LocationManager) app().getSystemService(Activity.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	/** As the splash does it: Play services there, the density known, so the Loader runs. */
	static void categoriesLoaded() throws Exception {
		installPlayServices();
		app().setGpsAvail(true);
		app().setDensity(2f);
		// Categories.getAppearance turns non-null once the Loader has finished.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Categories.getAppearance() != null;
			}
		});
	}

	/** Runs the main looper until the condition holds, failing after 20 s. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// 400 rounds of 50 ms looper time plus 50 ms of real sleep; the sleep gives other threads
		// wall-clock time, since idling the looper only advances its own clock.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.call())
				return;
			Thread.sleep(50);
		}
		fail("timed out");
	}

	/** The app's start from its launcher: the splash, its 500 ms, then MainActivity. */
	static Activity startFromLauncher() throws Exception {
		Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		Activity splash = Robolectric.buildActivity(
				Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
				.setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Intent next = shadowOf(splash).getNextStartedActivity();
		// If the splash started nothing, as without Play services, the splash itself is returned.
		return next == null ? splash : start(next);
	}

	static Activity start(Intent intent) throws Exception {
		// The class comes from the intent's component by name, and setup takes it through the
		// whole lifecycle.
		return Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
	}

	/** The texts a view shows, one a line. */
	static String texts(View v) {
		// A hidden or gone view adds nothing, and neither do its children.
		if (v.getVisibility() != View.VISIBLE)
			return "";
		// A TextView's text is taken whole, with no descent; Buttons count, being TextViews.
		if (v instanceof TextView)
			return ((TextView) v).getText() + "\n";
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}
}
