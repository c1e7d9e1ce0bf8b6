/*
 * Robolectric tests for infographics. One starts from the launcher, opens the topics, checks each
 * row's title and icon, and taps one to get the image for the screen's width. The other checks
 * getBestUrl's choice directly.
 */
package com.lorvino.mamnadzor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class InfographicsActivityTest {

	@Test
	@Config(qualifiers = "w360dp-h640dp-hdpi") // 540 px wide
	public void theTopicsAreListedWithIconsAndATapOpensTheImageThatFitsTheScreen() throws Exception {
		TestSupport.installPlayServices();
		Activity main = TestSupport.startFromLauncher();
		main.findViewById(R.id.info_btn).performClick();
		Activity ig = TestSupport.start(shadowOf(main).getNextStartedActivity());
		final ListView list = (ListView) ig.findViewById(R.id.list);
		// Five child views show all five topics once the query has been answered.
		TestSupport.waitFor(() -> list.getChildCount() == 5);

		String[] titles = {"Ведомства и учреждения", "Жильё и ЖКХ", "Здоровье", "Пособия и выплаты", "Учёба и образование"};
		int[] icons = {R.drawable.ig_departments, R.drawable.ig_dwelling, R.drawable.ig_health, R.drawable.ig_payments, R.drawable.ig_studies};
		for (int i = 0; i < 5; i++) {
			assertEquals(titles[i], ((TextView) list.getChildAt(i).findViewById(R.id.text)).getText().toString());
			ImageView icon = (ImageView) list.getChildAt(i).findViewById(R.id.icon);
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
		list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
		Intent view = shadowOf(ig).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// Of the health topic's images, the 640 px one is the narrowest at least 540 px wide.
		assertEquals("http://api.orgmap.example/ig/health_640.png", view.getDataString());
	}

	@Test
	public void theBestUrlIsTheNarrowestWideEnoughElseTheWidest() {
		InfographicsItem item = new InfographicsItem();
		item.urls = new ArrayList<>();
		// Widths are added out of order, so the choice cannot depend on list order.
		for (int w : new int[] {640, 1080, 320})
			item.urls.add(new ResolutionUrl(w, "w" + w));
		// 640 is wide enough itself. For 100, 320 is the narrowest that is wide enough. For 1440
		// none is, so the widest, 1080, is chosen.
		assertEquals("w640", item.getBestUrl(640));
		assertEquals("w320", item.getBestUrl(100));
		assertEquals("w1080", item.getBestUrl(1440));
	}
}
