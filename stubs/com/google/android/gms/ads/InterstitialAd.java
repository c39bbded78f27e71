// Stand-in for Google Mobile Ads' InterstitialAd (not served by Maven Central): no ad is ever
// filled, so isLoaded() stays false and the app goes straight on.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        // Fixed false; the library's turns true once an ad loads.
        return false;
    }

    public void show() {
    }
}
