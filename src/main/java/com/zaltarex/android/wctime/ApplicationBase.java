/*
 * Creates Google Analytics trackers on first request and caches one per TrackerName in mTrackers,
 * so later calls for the same name return the same Tracker, and also holds an app-wide debugMode
 * flag that starts as false.
 */
package com.zaltarex.android.wctime;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class ApplicationBase extends Application{

	public static boolean debugMode = false;
	
	public enum TrackerName{
		APP_TRACKER,
		GLOBAL_TRACKER
	}
	
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	
	/**
	 * Gets the Tracker instance
	 * @param trackerId
	 * @return
	 */
	synchronized Tracker getTracker(TrackerName trackerId){
		
		// Synchronized so that two threads asking for the same name cannot both build a tracker.
		// Any name other than APP_TRACKER, which today means GLOBAL_TRACKER, gets the
		// global_tracker configuration.
		if(!mTrackers.containsKey(trackerId)){
		
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			Tracker t;
			switch(trackerId){
			
				case APP_TRACKER:
					t =  analytics.newTracker(R.xml.app_tracker);
					break;
				
				default:
					t = analytics.newTracker(R.xml.global_tracker);
					break;
			}
			mTrackers.put(trackerId, t);
		}
		
		return mTrackers.get(trackerId);
	}

}
