/*
 * Checks how the ad banner, the remove-ads offer and interstitials depend on the API settings and
 * on whether the paid license app is installed. It also checks that a tap on the info zone toggles
 * the social zone while events reach the tracker log.
 */
package com.zaltarex.android.wctime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.view.Menu;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;

/** Jobs 14 and 18: ads and the paid version, analytics and the social info zone. */
public class AdsTest extends AppTest {

	private int banner() {
		return app.getSupportFragmentManager().findFragmentById(R.id.adFragment).getView().getVisibility();
	}

	private boolean removeAdsInMenu() {
		// A fresh menu is built through onCreateOptionsMenu, so the item's visibility reflects the
		// app's own decision.
		Menu menu = new RoboMenu(app);
		app.onCreateOptionsMenu(menu);
		return menu.findItem(R.id.action_removeads).isVisible();
	}

	@Test
	public void freeVersionShowsAdsAsConfiguredAndOffersThePaidApp() throws Exception {
		api.settings.addProperty("adsEnable", 0);
		launch();
		assertEquals(View.GONE, banner());
		assertTrue(removeAdsInMenu());
		menu(R.id.action_removeads);
		assertEquals("market://details?id=com.zaltarex.android.wctime.license", started().getDataString());
		assertTrue(app.isFinishing());
	}

	@Test
	public void paidVersionHidesAdsInterstitialsAndTheOffer() throws Exception {
		api.settings.addProperty("adsIntInterval", 3);
		// Registering the license activity makes the package manager report the paid app as
		// present.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(
				new ComponentName(WCTime.app_name, WCTime.app_name + ".LicenseActivity"));
		launch();
		assertEquals(View.GONE, banner());
		assertFalse(removeAdsInMenu());
		swipeTo(2);
		// The empty list text shows nothing was logged under that tag.
		assertEquals("[]", log("AdInterstitial"));
	}

	@Test
	public void eventsReachTheAppTrackerAndTheInfoZoneTogglesTheSocialZone() throws Exception {
		launch();
		app.findViewById(R.id.socialinfozone).performClick();
		// The zone starts shown, so the first click hides it.
		assertFalse(shown(R.id.socialzone));
		app.findViewById(R.id.socialinfozone).performClick();
		assertTrue(shown(R.id.socialzone));
		swipeTo(1);
		// Moving to another page hides the zone again.
		assertFalse(shown(R.id.socialzone));

		menu(R.id.action_help);
		assertTrue(ShadowLog.getLogsForTag("Tracker").stream()
				.anyMatch(hit -> hit.msg.startsWith(R.xml.app_tracker + " ") && hit.msg.contains("&ea=App Menu") && hit.msg.contains("&el=Help")));
	}
}
