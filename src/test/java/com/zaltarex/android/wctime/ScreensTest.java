/*
 * Exercises the secondary screens reached from the main activity: the full-screen image viewer,
 * the help, changelog and legal dialogs, the about screen, the rate screen and its buttons, the
 * optional and forced update dialogs, and the Facebook helper with its result handler. Screens
 * started by intents are built with open after the intent's target is checked, so each test
 * follows the same intent the app sent.
 */
package com.zaltarex.android.wctime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltarex.android.wctime.host.Host;
import com.zaltarex.android.wctime.utils.FBToolBox;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

/** Jobs 8, 11, 12, 13, 15 and 16: full screen, help and pages, about, rate, update, Facebook. */
public class ScreensTest extends AppTest {

	/**
	 * Checks a view intent aimed at the market page of the given package.
	 */
	private void assertMarket(Intent intent, String packageName) {
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=" + packageName, intent.getDataString());
	}

	private String pageInDialog() {
		// The latest dialog's content view is a WebView, and its last loaded URL tells which page
		// it shows.
		return shadowOf((WebView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).getLastLoadedUrl();
	}

	@Test
	public void fullScreenDownloadsScansAndShowsTheImage() throws Exception {
		launch();
		app.findViewById(R.id.gallerybuttonzone_btn).performClick();
		Intent intent = started();
		assertEquals("http://api.feedservice.example/img/1.png", intent.getStringExtra(FullscreenActivity.KEY_IMAGE_SOURCE));
		FullscreenActivity screen = open(FullscreenActivity.class, intent);
		// A drawable on the image view and one scanned path show that the download was saved and
		// shown.
		assertNotNull(((ImageView) screen.findViewById(R.id.fullscreenimage)).getDrawable());
		assertEquals(1, ShadowMediaScannerConnection.getSavedPaths().size());
		assertFalse(screen.isFinishing());
		assertTrue(log("Tracker").contains("Fullscreen"));

		Locale.setDefault(new Locale("tr", "TR"));
		swipeTo(2);
		app.findViewById(R.id.gallerybuttonzone_btn).performClick();
		open(FullscreenActivity.class, started());
		String gif = ShadowMediaScannerConnection.getSavedPaths().stream().filter(path -> path.endsWith(".gif")).findFirst().get();
		// The saved file must start with the GIF header bytes, so an animated image is stored as
		// GIF data.
		assertEquals("GIF", new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(gif)), 0, 3));
	}

	@Test
	public void fullScreenWithoutImageOrWithAFailedDownloadWarnsAndCloses() throws Exception {
		launch();
		// A null image source must close the screen with a warning toast.
		Intent noImage = new Intent(app, FullscreenActivity.class).putExtra(FullscreenActivity.KEY_IMAGE_SOURCE, (String) null);
		assertTrue(open(FullscreenActivity.class, noImage).isFinishing());
		assertEquals(app.getString(R.string.text_fullscreen_no_image), ShadowToast.getTextOfLatestToast());

		// The image of page 4 fails to download.
		swipeTo(4);
		app.findViewById(R.id.gallerybuttonzone_btn).performClick();
		assertTrue(open(FullscreenActivity.class, started()).isFinishing());
		assertEquals(app.getString(R.string.text_fullscreen_get_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void menuShowsHelpChangelogAndLegal() throws Exception {
		launch();
		// Dismisses the help dialog the first launch shows, so the next latest dialog is the one
		// the menu opens.
		ShadowDialog.getLatestDialog().dismiss();
		menu(R.id.action_help);
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		assertNotNull(help.findViewById(R.id.helpscreen));

		for (String lang : new String[] { "en", "es" }) {
			// The changelog page follows the default language, and opening the asset fails if that
			// file is missing.
			Locale.setDefault(new Locale(lang));
			menu(R.id.action_changelog);
			assertEquals("file:///android_asset/changelog_" + lang + ".html", pageInDialog());
			app.getAssets().open("changelog_" + lang + ".html").close();
		}
		menu(R.id.action_legal);
		assertEquals("file:///android_asset/Legal.html", pageInDialog());
		app.getAssets().open("Legal.html").close();
	}

	@Test
	public void aboutShowsTheVersion() throws Exception {
		launch();
		menu(R.id.action_about);
		AboutActivity about = open(AboutActivity.class, started());
		// The about_version text filled with the installed version name.
		assertEquals("Versión 1.0", ((TextView) about.findViewById(R.id.aboutVersion)).getText().toString());
	}

	@Test
	public void rateOpensTheMarketSharesOnFacebookAndCloses() throws Exception {
		launch();
		menu(R.id.action_rate);
		Intent rate = started();
		// Each button is pressed on a freshly built screen, since every press except the buy one
		// is checked to finish it.
		RateAppActivity screen = open(RateAppActivity.class, rate);
		screen.findViewById(R.id.dialogButtonRateIt).performClick();
		assertMarket(shadowOf(screen).getNextStartedActivity(), "com.zaltarex.android.wctime");
		assertTrue(screen.isFinishing());

		screen = open(RateAppActivity.class, rate);
		screen.findViewById(R.id.dialogButtonBuyApp).performClick();
		assertMarket(shadowOf(screen).getNextStartedActivity(), "com.zaltarex.android.wctime.license");
		assertTrue(log("Tracker").contains("buyapp"));

		screen = open(RateAppActivity.class, rate);
		screen.findViewById(R.id.dialogButtonShareOnFB).performClick();
		// Without a Facebook session, sharing starts the Facebook login screen.
		assertEquals("com.facebook.LoginActivity", started().getComponent().getClassName());
		assertTrue(screen.isFinishing());

		screen = open(RateAppActivity.class, rate);
		screen.findViewById(R.id.dialogButtonCloseRateDialog).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void optionalUpdateOpensTheMarketOrIsDismissed() throws Exception {
		// A newer version code in the settings makes launch offer an update.
		api.settings.addProperty("lastVersionCode", 2);
		launch();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.update_dialog), shadowOf(dialog).getMessage());
		// The negative button only dismisses the optional dialog, and the app keeps running.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idle();
		assertFalse(dialog.isShowing());
		assertFalse(app.isFinishing());

		// A second launch shows the dialog again, this time for the positive button, which opens
		// the market and finishes.
		launch();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertMarket(started(), "com.zaltarex.android.wctime");
		assertTrue(app.isFinishing());
	}

	@Test
	public void forcedUpdateClosesTheAppWhenRefused() throws Exception {
		api.settings.addProperty("lastVersionCode", 2);
		// forceUpdate turns the dialog into the forced one, where refusing closes the app.
		api.settings.addProperty("forceUpdate", 1);
		launch();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.update_dialog_forced), shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idle();
		assertTrue(app.isFinishing());
	}

	@Test
	public void facebookToolboxOpensASessionAndReportsToTheApp() throws Exception {
		launch();
		// Every Facebook action without a session starts the login screen first.
		FBToolBox.fb_action_publishTextPost(WCTime.fbHandler, app, "Hola");
		assertEquals("com.facebook.LoginActivity", started().getComponent().getClassName());
		FBToolBox.fb_action_publishLinkPost(WCTime.fbHandler, app, "WCTime", "http://fuente.example/");
		assertEquals("com.facebook.LoginActivity", started().getComponent().getClassName());
		FBToolBox.fb_action_getUserData(WCTime.fbHandler, app);
		assertEquals("com.facebook.LoginActivity", started().getComponent().getClassName());

		// Gives the package one signature so the key hash has input; one log line under KeyHash:
		// follows.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new android.content.pm.Signature[] { new android.content.pm.Signature("0102") };
		FBToolBox.fb_info_getApplicationKeyHash(app, app.getPackageName());
		assertEquals(1, org.robolectric.shadows.ShadowLog.getLogsForTag("KeyHash:").size());

		// Results reach the app's handler as messages: what selects the operation, and obj carries
		// an FBOpResult whose status picks the toast or the dialog.
		Message published = Message.obtain(WCTime.fbHandler, FBToolBox.FB_OPERATION_PUBLISH,
				new FBToolBox.FBOpResult("TEXT", FBToolBox.FB_OPERATION_OK, "1_2"));
		published.sendToTarget();
		Host.idle();
		assertEquals(app.getString(R.string.fb_app_publish_success), ShadowToast.getTextOfLatestToast());
		// Here the error code travels in arg1 instead of in an FBOpResult.
		Message.obtain(WCTime.fbHandler, FBToolBox.FB_OPERATION_USERINFO, FBToolBox.FB_OPERATION_ERROR_OPRUNNING, 0).sendToTarget();
		Host.idle();
		assertEquals(app.getString(R.string.fb_app_op_error_oprunning), ShadowToast.getTextOfLatestToast());
		Message.obtain(WCTime.fbHandler, FBToolBox.FB_OPERATION_PUBLISH,
				new FBToolBox.FBOpResult("LINK", FBToolBox.FB_OPERATION_ERROR, "no")).sendToTarget();
		Host.idle();
		assertEquals(app.getString(R.string.fb_app_publish_error), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());

		// A cancelled login is retried from the session callback, by the activity that is there now.
		controller.recreate();
		app = (WCTime) controller.get();
		Intent retried = null;
		// Up to two tries; the loop stops as soon as a login intent appears after the
		// cancellation.
		for (int attempt = 0; attempt < 2 && retried == null; attempt++) {
			FBToolBox.fb_action_publishTextPost(WCTime.fbHandler, app, "Hola");
			// Drains the first login intent, so retried can only be the retry.
			started();
			Host.idle();
			// Reports a cancelled login back to the helper, as the login screen would.
			FBToolBox.fb_setUp_onActivityResult(app, com.facebook.Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE, android.app.Activity.RESULT_CANCELED, null);
			Host.idle();
			retried = started();
		}
		assertEquals("com.facebook.LoginActivity", retried.getComponent().getClassName());
	}
}
