// Stand-in for the Google Analytics service, which no registry here serves: a hit is logged with
// the tracker's screen name instead of being sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i("Tracker", trackingId + " screen view: " + screenName);
    }
}
