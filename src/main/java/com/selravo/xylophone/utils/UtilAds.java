/*
 * Keeps an ad counter in the default preferences. Callers bump it with incCounter, test it with
 * mustBeDisplayed and reset it with init(context, true). Beside the counter sit a static slot for
 * the one interstitial and a check for a connected active network.
 */
package com.selravo.xylophone.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.InterstitialAd;

/**
 * The shared interstitial and its display counter, kept in the default preferences.
 */
public class UtilAds {

	public static InterstitialAd INTERSTITIAL_AD;

	/**
	 * The interstitial is due once this many calls have been counted since the last reset.
	 */
	public static final int DISPLAY_EVERY = 5;

	private static final String COUNTER = "ads_counter";

	public static void init(Context context, boolean reset) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Without reset, an existing count is kept, so counting carries on across app restarts.
		if (reset || !prefs.contains(COUNTER)) {
			prefs.edit().putInt(COUNTER, 0).commit();
		}
	}

	public static void incCounter(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putInt(COUNTER, prefs.getInt(COUNTER, 0) + 1).commit();
	}

	public static boolean mustBeDisplayed(Context context) {
		// Uses at-or-above, so a count that has gone past the threshold stays due until something
		// resets it.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(COUNTER, 0) >= DISPLAY_EVERY;
	}

	public static boolean isConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when there is no active network, which counts as not connected.
		NetworkInfo network = manager.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}
}
