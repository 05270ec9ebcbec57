// Stand-in for the Google Mobile Ads service, which no registry here serves: a load succeeds at
// once and showing the ad logs it.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    private String adUnitId;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest adRequest) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        Log.i("InterstitialAd", "Interstitial shows: " + adUnitId);
        loaded = false;
    }
}
