// Stand-in for the Google Mobile Ads SDK's interstitial ad (see AdView.java). No ad ever loads
// here, so show() does what the SDK does for an unloaded ad: it logs and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        Log.i("Ads", "No fill for interstitial " + adUnitId);
    }

    public void show() {
        Log.w("Ads", "The interstitial has not loaded.");
    }
}
