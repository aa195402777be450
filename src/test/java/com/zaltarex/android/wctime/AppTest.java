/*
 * Base for the app tests: before each test it loads the web API data through Host, and launch
 * builds a WCTime activity, keeping its controller and instance for the helpers. A test may call
 * launch more than once, and each call replaces app and controller. The helpers drive the options
 * menu, the satellite menu and the pager, and read views, started intents and logs.
 */
package com.zaltarex.android.wctime;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.zaltarex.android.wctime.api.WebApiStandIn;
import com.zaltarex.android.wctime.host.Host;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** WCTime launched as the app joins itself, against the stand-in web API. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected WebApiStandIn api;
	protected ActivityController<? extends Activity> controller;
	protected WCTime app;

	@Before
	public void loadApi() throws Exception {
		api = Host.api();
		api.load();
	}

	protected WCTime launch() throws Exception {
		controller = Host.launch();
		app = (WCTime) controller.get();
		return app;
	}

	/** Selects an item of the options menu. */
	protected void menu(int id) {
		// Goes through the window so the selection reaches the activity as a real menu pick would.
		app.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0);
		Host.idle();
	}

	/** Opens the satellite menu and clicks its item. */
	protected void sat(int id) {
		// The main button is the last child because addItems brings it to the front.
		WCTime.menu.getChildAt(WCTime.menu.getChildCount() - 1).performClick();
		// Items keep their add order ahead of it, so ids count from 1: id 3 clicks the child at
		// index 2.
		WCTime.menu.getChildAt(id - 1).performClick();
		Host.idle();
	}

	protected void swipeTo(int page) {
		// Without smooth scrolling the page change takes effect at once.
		WCTime.getViewPager().setCurrentItem(page, false);
		Host.idle();
	}

	protected String text(int id) {
		return ((TextView) app.findViewById(id)).getText().toString();
	}

	protected boolean shown(int id) {
		return app.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** What the error page shows. */
	protected String infoPage() {
		return shadowOf((WebView) app.findViewById(R.id.webviewinfo)).getLastLoadDataWithBaseURL().data;
	}

	protected Intent started() {
		// Takes the next intent off the queue, so each call returns a different one, or null when
		// none is left.
		return shadowOf(app).getNextStartedActivity();
	}

	/** Builds the screen that an intent of the app starts. */
	protected <T extends Activity> T open(Class<T> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// setup carries the screen through creation to resumed, as a real start would.
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		Host.idle();
		return activity;
	}

	protected String log(String tag) {
		return ShadowLog.getLogsForTag(tag).toString();
	}
}
