/*
 * Stand-in for the JavocSoft Android toolbox (es.javocsoft.android.lib.toolbox), which no
 * registry serves: the members that WCTime calls, written from its calls, doing their work on the
 * Android API.
 */
package es.javocsoft.android.lib.toolbox;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ToolBox {

	private static final String TAG = "ToolBox";

	public enum TOAST_TYPE { INFO, WARNING, ERROR }

	public enum SCREEN_ORIENTATION { PORTRAIT, LANDSCAPE }

	public enum ApiLevel {
		LEVEL_11(11);

		private final int value;

		ApiLevel(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	private static long lastBackPressTime = 0;

	/* PREFERENCES */

	/**
	 * Reads a Boolean (false when unsaved), an Integer (-1 when unsaved) or a Set of Strings (null
	 * when unsaved).
	 */
	public static Object prefs_readPreference(Context ctx, String prefsFile, String key, Class<?> valueType) {
		SharedPreferences prefs = ctx.getSharedPreferences(prefsFile, Context.MODE_PRIVATE);
		if (valueType == Boolean.class) {
			return prefs.getBoolean(key, false);
		} else if (valueType == Integer.class) {
			return prefs.getInt(key, -1);
		} else if (valueType == Set.class) {
			return prefs.getStringSet(key, null);
		}
		return prefs.getString(key, null);
	}

	@SuppressWarnings("unchecked")
	public static void prefs_savePreference(Context ctx, String prefsFile, String key, Class<?> valueType, Object value) {
		SharedPreferences.Editor editor = ctx.getSharedPreferences(prefsFile, Context.MODE_PRIVATE).edit();
		if (valueType == Boolean.class) {
			editor.putBoolean(key, (Boolean) value);
		} else if (valueType == Integer.class) {
			editor.putInt(key, (Integer) value);
		} else if (valueType == Set.class) {
			editor.putStringSet(key, (Set<String>) value);
		} else {
			editor.putString(key, String.valueOf(value));
		}
		editor.commit();
	}

	/* DIALOGS */

	public static void dialog_showToastAlert(Context ctx, String text, boolean longDuration, boolean centered, TOAST_TYPE type) {
		Toast toast = Toast.makeText(ctx, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		if (centered) {
			toast.setGravity(android.view.Gravity.CENTER, 0, 0);
		}
		toast.show();
	}

	/** Shows a message with an OK button; a title resource of 0 means no title. */
	public static void dialog_showAlertOkDialog(Context ctx, int titleRes, int messageRes) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx).setMessage(messageRes)
				.setPositiveButton(android.R.string.ok, null);
		if (titleRes != 0) {
			builder.setTitle(titleRes);
		}
		builder.create().show();
	}

	/** Shows the page at the URL in a dialog. */
	public static void dialog_showUrlInDialog(Context ctx, String title, String url) {
		WebView webView = new WebView(ctx);
		webView.loadUrl(url);
		new AlertDialog.Builder(ctx).setTitle(title).setView(webView)
				.setPositiveButton(android.R.string.ok, null).create().show();
	}

	/**
	 * Shows the layout over the activity as a coach mark; a tap on the view with the given id
	 * closes it. A theme of 0 takes a translucent one without title.
	 */
	public static void dialog_onCoachMark(Activity activity, int layoutRes, int viewId, int theme) {
		final Dialog dialog = new Dialog(activity, theme != 0 ? theme : android.R.style.Theme_Translucent_NoTitleBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layoutRes);
		dialog.findViewById(viewId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/** The first back press shows the text; a second one within the interval finishes the activity. */
	public static void backPressedAction(Activity activity, long interval, String text, boolean longDuration, TOAST_TYPE type) {
		long now = System.currentTimeMillis();
		if (now - lastBackPressTime < interval) {
			lastBackPressTime = 0;
			activity.finish();
		} else {
			lastBackPressTime = now;
			dialog_showToastAlert(activity, text, longDuration, false, type);
		}
	}

	/* DEVICE */

	public static boolean net_isNetworkAvailable(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static int device_getAPILevel() {
		return Build.VERSION.SDK_INT;
	}

	public static String device_getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public static Point device_screenSize(Activity activity) {
		Point size = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(size);
		return size;
	}

	public static SCREEN_ORIENTATION screen_getOrientation(Activity activity) {
		return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				? SCREEN_ORIENTATION.LANDSCAPE : SCREEN_ORIENTATION.PORTRAIT;
	}

	/* APPLICATION */

	/** True when an installed activity answers the intent. */
	public static boolean application_isCallable(Context ctx, Intent intent) {
		return !ctx.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	public static int application_getVersionCode(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	public static Intent market_getMarketAppIntent(String packageName) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
	}

	/**
	 * Starts a chooser to share the text, or the file at contentOrPath when isFile, else the
	 * contentOrPath text after it.
	 */
	public static void share_newSharingIntent(Context ctx, String chooserTitle, String mimeType, String subject,
			String text, String contentOrPath, boolean isFile, boolean newTask) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(mimeType);
		if (subject != null) {
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		}
		if (isFile) {
			intent.putExtra(Intent.EXTRA_TEXT, text);
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(contentOrPath)));
		} else {
			intent.putExtra(Intent.EXTRA_TEXT, text == null ? contentOrPath : text + " " + contentOrPath);
		}
		Intent chooser = Intent.createChooser(intent, chooserTitle);
		if (newTask) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(chooser);
	}

	/* STORAGE */

	/** The internal file name for a URL: the URL's hash code and its extension. */
	private static String storage_fileNameFor(String url) {
		return url.hashCode() + url.substring(url.lastIndexOf("."));
	}

	/** Downloads the URL into the app's internal files and returns the file's name. */
	public static String storage_saveUrlToInternal(Context ctx, String url, int bufferSize) throws IOException {
		String name = storage_fileNameFor(url);
		InputStream in = new URL(url).openStream();
		OutputStream out = ctx.openFileOutput(name, Context.MODE_PRIVATE);
		try {
			copy(in, out, bufferSize);
		} finally {
			in.close();
			out.close();
		}
		return name;
	}

	/**
	 * Downloads the image at the URL, writes the watermark text on it (at its top or bottom) and
	 * saves it into the app's internal files; returns the file's name.
	 */
	public static String storage_saveImageUrlToInternalAddingWatermark(Context ctx, String url, int bufferSize,
			String watermark, boolean atTop) throws IOException {
		String name = storage_saveUrlToInternal(ctx, url, bufferSize);
		File file = ctx.getFileStreamPath(name);
		Bitmap image = BitmapFactory.decodeFile(file.getAbsolutePath());
		if (image == null) {
			file.delete();
			throw new IOException("Not an image: " + url);
		}
		Bitmap marked = image.copy(Bitmap.Config.ARGB_8888, true);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setShadowLayer(2, 1, 1, Color.BLACK);
		paint.setTextSize(Math.max(12, marked.getHeight() / 20));
		new Canvas(marked).drawText(watermark, 10, atTop ? paint.getTextSize() + 5 : marked.getHeight() - 10, paint);
		OutputStream out = new FileOutputStream(file);
		try {
			marked.compress(name.toLowerCase(Locale.ROOT).endsWith(".png")
					? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
		return name;
	}

	private static void copy(InputStream in, OutputStream out, int bufferSize) throws IOException {
		byte[] buffer = new byte[bufferSize];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}

	public static boolean storage_checkIfFileExistsInInternalStorage(Context ctx, String name) {
		return ctx.getFileStreamPath(name).exists();
	}

	/* MEDIA */

	/** The asset's bytes in Base64, or an empty text when the asset can't be read. */
	public static String media_getAssetImageAsB64(Context ctx, String assetName) {
		try {
			InputStream in = ctx.getAssets().open(assetName);
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			try {
				copy(in, data, 1024);
				return android.util.Base64.encodeToString(data.toByteArray(), android.util.Base64.NO_WRAP);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "Asset not read: " + assetName, e);
			return "";
		}
	}

	/* ANALYTICS */

	/** Sends an event hit to the tracker. */
	public static void analytics_sendEvent(Tracker tracker, String category, String action, String label, Long value) {
		if (tracker == null) {
			return;
		}
		Map<String, String> hit = new HashMap<String, String>();
		hit.put("&t", "event");
		hit.put("&ec", category);
		hit.put("&ea", action);
		if (label != null) {
			hit.put("&el", label);
		}
		if (value != null) {
			hit.put("&ev", String.valueOf(value));
		}
		tracker.send(hit);
	}
}
