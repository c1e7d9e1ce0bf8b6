package com.lorvino.mamnadzor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Test
	public void withPlayServicesTheSplashOpensTheMainScreen() throws Exception {
		TestSupport.installPlayServices();
		assertTrue(TestSupport.startFromLauncher() instanceof MainActivity);
		assertTrue(TestSupport.app().isGpsAvail());
		assertEquals(TestSupport.app().getResources().getDisplayMetrics().density, TestSupport.app().getDensity(), 0.01f);
	}

	@Test
	public void withoutPlayServicesItOffersTheInstallAndOpensNothing() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(shadowOf(splash).getNextStartedActivity());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Установить", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(splash.isFinishing());
		assertFalse(TestSupport.app().isGpsAvail());
		TestSupport.app().setGpsAvail(true); // lets this app's Loader stop waiting
	}
}
