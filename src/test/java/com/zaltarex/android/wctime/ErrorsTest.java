/*
 * Drives the app into each error page and back out: no network at launch, a load that times out, a
 * server error, and the end of the feed. It checks that the error page survives activity
 * recreation and that both the page's JavaScript refresh and the menu refresh bring back the feed.
 */
package com.zaltarex.android.wctime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.zaltarex.android.wctime.host.Host;

import java.lang.reflect.Method;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/** Job 10 and the state of job 17: error pages, refresh, and the error page across recreation. */
public class ErrorsTest extends AppTest {

	private void assertErrorPage(int message) {
		assertTrue(shown(R.id.webviewinfo));
		assertFalse(shown(R.id.view_pager));
		// The page content is passed as the failure message, so a mismatch shows what was loaded.
		assertTrue(infoPage(), infoPage().contains(app.getString(message)));
		assertTrue(infoPage().contains("base64,/9j/"));
	}

	private void assertFeedShown() {
		assertFalse(shown(R.id.webviewinfo));
		assertTrue(shown(R.id.view_pager));
	}

	/** Swipes to a page that loads more through a proxy at the port, then points the app back at the API. */
	private void loadMoreThrough(int port, int page) {
		String api = System.getProperty("https.proxyPort");
		// Routes HTTPS requests to the given local port until the finally block restores the saved
		// value.
		System.setProperty("https.proxyPort", String.valueOf(port));
		try {
			swipeTo(page);
		} finally {
			System.setProperty("https.proxyPort", api);
		}
	}

	@Test
	public void noNetworkShowsItsErrorPageWhoseButtonRefreshes() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		// A null active network is how the connectivity manager reports no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		launch();
		assertErrorPage(R.string.wc_error_no_network);

		controller.recreate();
		// Recreation builds a new activity, so app must be taken again from the controller.
		app = (WCTime) controller.get();
		Host.idle();
		assertTrue(shown(R.id.webviewinfo));

		shadowOf(cm).setActiveNetworkInfo(network);
		Object android = shadowOf((WebView) app.findViewById(R.id.webviewinfo)).getJavascriptInterface("Android");
		// Calls refresh through reflection, as the page's script would, after checking that it
		// carries the annotation that exposes it to JavaScript.
		Method refresh = android.getClass().getMethod("refresh");
		assertTrue(refresh.isAnnotationPresent(JavascriptInterface.class));
		refresh.setAccessible(true);
		refresh.invoke(android);
		Host.idle();
		assertFeedShown();
		assertEquals(10, WCTime.getViewPager().getAdapter().getCount());
	}

	@Test
	public void timeOutUnexpectedErrorAndNoMoreItemsShowTheirPagesAndMenuRefreshReloads() throws Exception {
		launch();
		// Port 0 takes a free port; this socket never accepts, so the request gets no reply and
		// times out.
		try (ServerSocket silent = new ServerSocket(0)) {
			loadMoreThrough(silent.getLocalPort(), 6);
		}
		assertErrorPage(R.string.wc_error_timeout);
		menu(R.id.action_refresh);
		assertFeedShown();

		try (ServerSocket failing = new ServerSocket(0)) {
			new Thread(() -> {
				// Answers one connection with status 500 and an empty body.
				try (Socket client = failing.accept()) {
					client.getOutputStream().write("HTTP/1.1 500 Error\r\nContent-Length: 0\r\n\r\n".getBytes());
				} catch (IOException e) {
				}
			}).start();
			loadMoreThrough(failing.getLocalPort(), 9);
		}
		assertErrorPage(R.string.wc_error_unexpected);
		menu(R.id.action_refresh);
		assertFeedShown();

		swipeTo(5);
		swipeTo(12);
		assertEquals(13, WCTime.getViewPager().getAdapter().getCount());
		assertErrorPage(R.string.wc_error_content_no_more);
	}
}
