/*
 * The host's part for running WCTime in Robolectric (the Android framework here): it starts the
 * stand-in web API on the proxy ports that the JVM's http.proxyPort and https.proxyPort name (with
 * the key store that javax.net.ssl.trustStore names, so the app trusts it), runs the app's
 * background tasks in order, and launches the manifest's launcher activity inside the app as
 * Android's launcher would.
 */
package com.zaltarex.android.wctime.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zaltarex.android.wctime.api.WebApiStandIn;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class Host {

	private static WebApiStandIn api;

	/** The stand-in web API, started on first use. */
	public static synchronized WebApiStandIn api() throws Exception {
		if (api == null) {
			api = new WebApiStandIn();
			api.start(Integer.getInteger("http.proxyPort"));
			api.startTls(Integer.getInteger("https.proxyPort"), System.getProperty("javax.net.ssl.trustStore"),
					System.getProperty("javax.net.ssl.trustStorePassword").toCharArray());
		}
		return api;
	}

	/** Launches the app's launcher activity and lets its first work finish. */
	public static ActivityController<? extends Activity> launch() throws Exception {
		api();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, intent).setup();
		idle();
		return controller;
	}

	/** Lets the main thread run what falls due within the next frames. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}
}
