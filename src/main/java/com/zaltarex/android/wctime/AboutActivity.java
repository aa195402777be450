/*
 * Inflates the about layout and fills its version label with the package's version name, formatted
 * through the about_version string.
 */
package com.zaltarex.android.wctime;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the application name and version.
 */
public class AboutActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		String version = "";
		try {
			// Any lookup failure leaves the version empty instead of stopping the screen.
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
		}
		((TextView) findViewById(R.id.aboutVersion)).setText(getString(R.string.about_version, version));
	}
}
