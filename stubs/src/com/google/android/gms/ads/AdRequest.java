// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no registry here
// serves: a plain local ad service that lets the app run, with no network.
// AdRequest carries nothing.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
