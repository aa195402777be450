/*
 * Covers the first run and browsing of the main screen. It checks the help dialog, the first batch
 * of ten items, the info box contents, HTML escaping of feed text, the saved last viewed item and
 * loading more at the end. It also checks switching between the image and text feeds, the double
 * back exit and the portrait lock on small screens.
 */
package com.zaltarex.android.wctime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1, 2, 3 and 17: start, browse, switch feed, back and landscape. */
public class StartTest extends AppTest {

	private int saved(String key) {
		// -1 stands for a key that was never saved.
		return app.getSharedPreferences(WCTime.PREFS_FILE_NAME, Context.MODE_PRIVATE).getInt(key, -1);
	}

	private String page(int id) {
		// Feed pages are WebViews tagged with their element id; this returns the HTML last loaded
		// into one.
		return shadowOf((WebView) WCTime.getViewPager().findViewWithTag(id)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void startShowsHelpLoadsTheImageFeedAndChecksForUpdates() throws Exception {
		// A feed name with & and < checks that the page escapes it as &amp; and &lt;.
		api.find(1).addProperty("feedName", "Gatos & <3");
		launch();
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		help.findViewById(R.id.helpscreen).performClick();
		assertFalse(help.isShowing());

		assertEquals(10, WCTime.getViewPager().getAdapter().getCount());
		assertTrue(shown(R.id.view_pager));
		assertEquals("Un gato con sombrero", text(R.id.feedElementTitle));
		assertEquals("(0)", text(R.id.i_nlikes));
		assertTrue(page(1).contains(">Gatos &amp; &lt;3</a>"));
		assertTrue(ShadowToast.showedToast(app.getString(R.string.update_process_not_found)));
		assertEquals(0, api.callsInClear);
		// The banner shows with default settings.
		assertEquals(View.VISIBLE, app.getSupportFragmentManager().findFragmentById(R.id.adFragment).getView().getVisibility());

		launch();
		// Over both launches the plain help dialog was shown once, so it appears only on the first
		// start.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.getClass() == Dialog.class).count());
	}

	@Test
	public void browsingUpdatesTheInfoBoxSavesTheLastViewedAndLoadsMore() throws Exception {
		// With an interval of 3, reaching page 2 logs an interstitial.
		api.settings.addProperty("adsIntInterval", 3);
		launch();
		swipeTo(1);
		assertEquals("El perro que sabía nadar", text(R.id.feedElementTitle));
		assertEquals("(3)", text(R.id.i_nlikes));
		assertEquals(1, saved(WCTime.PREFS_KEY_LASTVIEWED_IMAGEID));
		swipeTo(2);
		assertTrue(log("Tracker").contains("PagePassed"));
		assertTrue(log("AdInterstitial").contains(app.getString(R.string.admob_interstitial)));

		swipeTo(6);
		// Swiping to page 6 loads three more items onto the first ten.
		assertEquals(13, WCTime.getViewPager().getAdapter().getCount());

		launch();
		// A new launch no longer opens at the first item's title.
		assertEquals("Atardecer en la playa", text(R.id.feedElementTitle));
	}

	@Test
	public void menuSwitchesBetweenImageAndTextFeedAndKeepsTheMode() throws Exception {
		// Text content with < checks the escaping of text pages.
		api.find(14).addProperty("content", "Si a < b y b < c, a < c.");
		launch();
		menu(R.id.action_type);
		assertTrue(shown(R.id.view_pager_2));
		assertFalse(shown(R.id.view_pager));
		assertEquals("El chiste del día", text(R.id.feedElementTitle));
		assertTrue(page(14).contains("<div>Si a &lt; b y b &lt; c, a &lt; c.</div>"));
		// In text mode the menu icon switches to the image type icon.
		assertEquals(R.drawable.image_type, shadowOf(app.menu_contentType.getIcon()).getCreatedFromResId());

		// The text mode survives a new launch.
		launch();
		assertTrue(shown(R.id.view_pager_2));
		menu(R.id.action_type);
		assertTrue(shown(R.id.view_pager));
		assertEquals("Un gato con sombrero", text(R.id.feedElementTitle));
	}

	@Test
	public void backTwiceExits() throws Exception {
		launch();
		app.onBackPressed();
		assertFalse(app.isFinishing());
		// The first back press only warns.
		assertEquals(app.getString(R.string.exit_confirmation), ShadowToast.getTextOfLatestToast());
		app.onBackPressed();
		assertTrue(app.isFinishing());
	}

	@Test
	public void landscapeIsRefusedOnSmallScreens() throws Exception {
		launch();
		// Switching to landscape must make the app request portrait again.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, app.getRequestedOrientation());
	}
}
