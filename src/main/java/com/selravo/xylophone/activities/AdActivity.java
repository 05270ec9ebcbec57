/*
 * Base activity that shares one interstitial ad across screens through the static
 * UtilAds.INTERSTITIAL_AD slot, and sends analytics screen views. Subclasses call
 * configureInterstitialAd first so that the slot is filled. After that, manageInterstitialAd
 * counts each action through UtilAds. It shows the ad only when UtilAds allows it, the call came
 * from a click, the device is connected and the ad is loaded, and it keeps a load pending
 * otherwise. Subclasses supply the context and the screen name.
 */
package com.selravo.xylophone.activities;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.selravo.xylophone.utils.UtilAds;
import com.selravo.xylophone.utils.XylophoneAnalytics;

public abstract class AdActivity extends AppCompatActivity {

    /**
     * Only the first ad passed in is stored, so every activity shares it and later instances are
     * dropped; a load starts whenever the stored ad is not loaded yet.
     */
    private void setInterstitialAd(InterstitialAd interstitialAd) {
        if (UtilAds.INTERSTITIAL_AD == null) {
            UtilAds.INTERSTITIAL_AD = interstitialAd;
        }
        if (!UtilAds.INTERSTITIAL_AD.isLoaded()) {
            loadInterstitialAd();
        }
    }

    private InterstitialAd getInterstitialAd() {
        return UtilAds.INTERSTITIAL_AD;
    }

    protected void loadInterstitialAd() {
        Context context = getContext();
        if (context != null) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            // Relies on configureInterstitialAd having filled the slot first; otherwise
            // getInterstitialAd returns null here.
            getInterstitialAd().loadAd(adRequest);
        }
    }

    protected void configureInterstitialAd() {
        Context context = getContext();
        // Prepare the Interstitial Ad
        if (context != null) {
            UtilAds.init(getContext(), false);
            InterstitialAd interstitialAd = new InterstitialAd(context);
            // Insert the Ad Unit ID
            interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            setInterstitialAd(interstitialAd);
        }
    }

    protected void resetAndLoadInterstitialAd() {
        resetInterstitialAd();
        loadInterstitialAd();
    }

    protected void resetInterstitialAd() {
        UtilAds.init(getContext(), true);
    }

    protected void manageInterstitialAd() {
        manageInterstitialAd(true);
    }

    protected void manageInterstitialAd(boolean fromClick) {
        Context context = getContext();
        if (context != null) {
            UtilAds.incCounter(context);
            InterstitialAd interstitialAd = getInterstitialAd();

            // With fromClick false the ad is never shown, but the counter still advances and the
            // check below still starts a load.
            if (UtilAds.mustBeDisplayed(context)
                    && fromClick
                    && UtilAds.isConnected(context)
                    && interstitialAd != null) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    // Showing consumes the loaded ad, so a new request is issued at once for the
                    // next display.
                    resetAndLoadInterstitialAd();
                } else {
                    loadInterstitialAd();
                }
            }
            // Also runs when the display conditions fail, keeping an ad loading in the background;
            // after the else branch above this issues a second load request.
            if ((interstitialAd != null) && !interstitialAd.isLoaded()) {
                loadInterstitialAd();
            }
        }
    }

    protected void sendScreenView(Activity context) {
        // Throws ClassCastException unless the application object is a XylophoneAnalytics.
        XylophoneAnalytics application = (XylophoneAnalytics) context.getApplication();
        Tracker t = application.getTracker(XylophoneAnalytics.TrackerName.APP_TRACKER);
        t.setScreenName(getScreenName());
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    public abstract Context getContext();

    public abstract String getScreenName();

}
