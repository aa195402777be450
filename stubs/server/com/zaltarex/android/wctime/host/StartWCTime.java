/*
 * The start of WCTime in its host, Robolectric: starts the stand-in web API, launches the app
 * as Android's launcher would, lets the first feed load and prints what the screen shows.
 * Run it with the README's start command.
 */
package com.zaltarex.android.wctime.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.zaltarex.android.wctime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartWCTime {

	@Test
	public void start() throws Exception {
		Activity app = Host.launch().get();
		System.out.println("== " + app.getTitle() + " (" + app.getClass().getSimpleName() + ")");
		System.out.println("Title: " + text(app, R.id.feedElementTitle));
		System.out.println("Likes " + text(app, R.id.i_nlikes) + "  Dislikes " + text(app, R.id.i_ndislikes)
				+ "  Shares " + text(app, R.id.i_nshares));
		for (int id : new int[] { R.id.view_pager, R.id.view_pager_2 }) {
			ViewPager pager = (ViewPager) app.findViewById(id);
			System.out.println((id == R.id.view_pager ? "Image" : "Text") + " pager: "
					+ pager.getAdapter().getCount() + " pages" + (pager.isShown() ? ", shown" : ", hidden"));
		}
		System.out.println("Error page: " + (app.findViewById(R.id.webviewinfo).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
		System.out.println("Toasts shown: " + ShadowToast.shownToastCount() + ", the last: " + ShadowToast.getTextOfLatestToast());
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			System.out.println("Dialog: " + dialog.getClass().getSimpleName()
					+ (dialog instanceof AlertDialog ? " \"" + shadowOf((AlertDialog) dialog).getMessage() + "\"" : "")
					+ (dialog.isShowing() ? " (showing)" : " (closed)"));
		}
	}

	private static CharSequence text(Activity app, int id) {
		return ((TextView) app.findViewById(id)).getText();
	}
}
