/*
 * Tests the satellite menu actions on the current page against the API records: votes that count
 * once and are remembered in preferences, sharing of an image file or a link, opening the source,
 * and reporting with or without a reason. It ends with a tap on a feed image that opens it in a
 * viewer.
 */
package com.zaltarex.android.wctime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.zaltarex.android.wctime.host.Host;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4, 5, 6, 7 and 9: like, dislike, share, view source, report and a tap on an image. */
public class SocialTest extends AppTest {

	/**
	 * Positions of the satellite menu items, counted from 1 as sat expects.
	 */
	private static final int LIKE = 1, DISLIKE = 2, SHARE = 3, VIEW = 4, REPORT = 5;

	private int count(int id, String counter) {
		return api.find(id).get(counter).getAsInt();
	}

	private Intent shared() {
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Sharing goes through a chooser, and the actual share intent is its extra.
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	/**
	 * Votes on element 1, the first page: the server counter and the label go to 1, the icon's tag
	 * marks it checked, and the id is saved under savedList. A second vote leaves the counter at 1
	 * and shows the already-voted toast.
	 */
	private void assertVotesOnce(int item, String counter, int countView, int icon, int already, String savedList) {
		sat(item);
		assertEquals(1, count(1, counter));
		assertEquals("(1)", text(countView));
		assertEquals(Boolean.TRUE, app.findViewById(icon).getTag());
		assertTrue(app.getSharedPreferences(WCTime.PREFS_FILE_NAME, Context.MODE_PRIVATE).getStringSet(savedList, null).contains("1"));

		sat(item);
		assertEquals(1, count(1, counter));
		assertEquals(app.getString(already), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void likeAndDislikeCountOnceAndCheckTheirIcons() throws Exception {
		launch();
		assertVotesOnce(LIKE, "likes", R.id.i_nlikes, R.id.i_like_icon, R.string.op_like_already_liked, WCTime.PREFS_KEY_LIKEDLIST);
		assertTrue(log("Tracker").contains("Like"));
		assertVotesOnce(DISLIKE, "dislikes", R.id.i_ndislikes, R.id.i_dislike_icon, R.string.op_dislike_already_liked, WCTime.PREFS_KEY_DISLIKEDLIST);
	}

	@Test
	public void shareDownloadsTheImageWithWatermarkAndSharesTheFile() throws Exception {
		launch();
		sat(SHARE);
		assertEquals(1, count(1, "shares"));
		assertEquals("(1)", text(R.id.i_nshares));
		Intent share = shared();
		assertEquals("image/*", share.getType());
		File file = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		// The shared image is written to the app's files directory and is not empty.
		assertEquals(app.getFilesDir(), file.getParentFile());
		assertTrue(file.length() > 0);
	}

	@Test
	public void shareSendsTheSourceLinkForGifsTextsAndFailedDownloads() throws Exception {
		launch();
		// Under the Turkish default locale, as in the full-screen test, the GIF on page 2 must
		// still get its source link shared instead of a file.
		Locale.setDefault(new Locale("tr", "TR"));
		swipeTo(2);
		sat(SHARE);
		assertEquals("http://fuente.example/imagen/3", shared().getStringExtra(Intent.EXTRA_TEXT));

		swipeTo(4);
		sat(SHARE);
		// A failed image download warns with a toast and falls back to a text ending in the image
		// URL.
		assertEquals(app.getString(R.string.wc_error_share_image), ShadowToast.getTextOfLatestToast());
		assertTrue(shared().getStringExtra(Intent.EXTRA_TEXT).endsWith("http://api.feedservice.example/img/perdida.png"));

		menu(R.id.action_type);
		sat(SHARE);
		assertEquals("http://fuente.example/texto/14", shared().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void viewSourceOpensTheSource() throws Exception {
		launch();
		sat(VIEW);
		Intent view = started();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://fuente.example/imagen/1", view.getDataString());
	}

	@Test
	public void reportSendsTheChosenReasonAndCloses() throws Exception {
		launch();
		// Page 1 holds element 2, as the recorded report line shows.
		swipeTo(1);
		sat(REPORT);
		ReportActivity report = open(ReportActivity.class, started());
		((RadioButton) report.findViewById(R.id.rCopyright)).setChecked(true);
		report.findViewById(R.id.bSendReport).performClick();
		Host.idle();
		assertEquals("idE=2 t=2 d=null", Files.readString(api.reports.toPath()).trim());
		assertEquals(app.getString(R.string.text_report_sent), ShadowToast.getTextOfLatestToast());
		assertTrue(report.isFinishing());
	}

	@Test
	public void reportWithoutReasonSuggestsAWebOrShowsTheError() throws Exception {
		launch();
		sat(REPORT);
		ReportActivity report = open(ReportActivity.class, started());
		// Without a reason or a suggestion, the screen shows an error, stays open and writes no
		// report.
		report.findViewById(R.id.bSendReport).performClick();
		Host.idle();
		assertEquals(app.getString(R.string.err_no_option_selected), ((android.widget.TextView) report.findViewById(R.id.errorText)).getText().toString());
		assertFalse(report.isFinishing());
		assertEquals("", Files.readString(api.reports.toPath()));

		((EditText) report.findViewById(R.id.inSuggest)).setText("Mi web & más");
		// A suggested web alone is sent as type 3 with the text unchanged, ampersand and accent
		// included.
		report.findViewById(R.id.bSendReport).performClick();
		Host.idle();
		assertEquals("idE=1 t=3 d=Mi web & más", Files.readString(api.reports.toPath()).trim());
		assertTrue(report.isFinishing());
	}

	@Test
	public void aTapOnAnImageOpensItInAViewer() throws Exception {
		launch();
		View page = WCTime.getViewPager().findViewWithTag(1);
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart make a tap.
		page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		// Runs the main looper's tasks due within one second, so callbacks that the tap scheduled
		// with a delay also run.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		Intent view = started();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://api.feedservice.example/img/1.png", view.getDataString());
		assertEquals("image/*", view.getType());
	}
}
