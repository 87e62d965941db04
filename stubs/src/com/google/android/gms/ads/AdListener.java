// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no registry here
// serves: a plain local ad service that lets the app run, with no network.
// AdListener: callbacks of an AdLoader; every one does nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
