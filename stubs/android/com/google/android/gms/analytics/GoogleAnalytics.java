/*
 * Stand-in for Google Analytics (com.google.android.gms.analytics), a service that is not rebuilt
 * here: it hands out trackers that log their hits.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	public static synchronized GoogleAnalytics getInstance(Context ctx) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	/** A tracker for the configuration in the given xml resource. */
	public Tracker newTracker(int configResId) {
		return new Tracker(configResId);
	}
}
