/*
 * Stand-in for the Google Analytics tracker (com.google.android.gms.analytics): each hit goes to
 * the log instead of the analytics service.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

	private final int configResId;

	Tracker(int configResId) {
		this.configResId = configResId;
	}

	public void send(Map<String, String> hit) {
		Log.i("Tracker", configResId + " " + hit);
	}
}
