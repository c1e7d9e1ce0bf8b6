/*
 * Checks the start screen and the connectivity dialog under Robolectric. With Play services
 * installed, the launcher path leads to MainActivity, and the app records GPS as available along
 * with the display density; without them the splash offers the install and starts nothing. The
 * connection test drives Service.assertInternetAvailable through ConnectivityManager's shadow,
 * turning network info off and on while it presses the dialog's buttons.
 */
package com.lorvino.mamnadzor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Test
	public void withPlayServicesTheSplashOpensTheMainScreen() throws Exception {
		TestSupport.installPlayServices();
		assertTrue(TestSupport.startFromLauncher() instanceof MainActivity);
		// The splash sets both on the app before MainActivity starts; density must equal the
		// display's within 0.01.
		assertTrue(TestSupport.app().isGpsAvail());
		assertEquals(TestSupport.app().getResources().getDisplayMetrics().density, TestSupport.app().getDensity(), 0.01f);
	}

	@Test
	public void withoutPlayServicesItOffersTheInstallAndOpensNothing() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Two seconds is far past the splash's 500 ms, so a missing start is not just a late one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(shadowOf(splash).getNextStartedActivity());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Установить", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		// Declining the install finishes the splash and leaves GPS marked unavailable.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(splash.isFinishing());
		assertFalse(TestSupport.app().isGpsAvail());
		TestSupport.app().setGpsAvail(true); // lets this app's Loader stop waiting
	}

	@Test
	public void withoutAConnectionItsDialogStaysUntilANetworkAppearsOrExit() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) TestSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing both types leaves no connection to report, so the call shows its dialog.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		Service.assertInternetAvailable(a);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The neutral button opens the Wi-Fi settings screen.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
		TestSupport.waitFor(() -> dialog.isShowing()); // back from the settings, still without a network
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Once a connected Wi-Fi appears the dialog dismisses itself, which waitFor polls for.
		TestSupport.waitFor(() -> !dialog.isShowing());

		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		// A second loss shows the dialog again; its negative button finishes the activity.
		Service.assertInternetAvailable(a);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		CategoryActivityTest.answered(); // the wait has ended: other tasks run again
	}
}
