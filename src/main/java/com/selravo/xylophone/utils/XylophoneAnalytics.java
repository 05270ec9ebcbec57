package com.selravo.xylophone.utils;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The Application: holds the analytics trackers that AdActivity sends screen views through.
 */
public class XylophoneAnalytics extends Application {

	public enum TrackerName {
		APP_TRACKER
	}

	private final HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();

	public synchronized Tracker getTracker(TrackerName trackerName) {
		if (!trackers.containsKey(trackerName)) {
			// Insert the tracking ID
			trackers.put(trackerName, GoogleAnalytics.getInstance(this).newTracker("UA-XXXXXXXX-X"));
		}
		return trackers.get(trackerName);
	}
}
