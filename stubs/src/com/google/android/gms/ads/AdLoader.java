// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no registry here
// serves: a plain local ad service that lets the app run, with no network.
// AdLoader hands out plain local native ads: loadAds(request, n) delivers n ads to the listener
// on the main thread, each 500 ms later like a network answer, and isLoading() is false from the
// last ad's callback on.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {

    /** Delay of each ad, as if it came from the network. */
    static final long AD_DELAY_MS = 500;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener adLoadedListener;
    private final AdListener adListener;
    /** Ads asked for and not yet handed over; only touched on the main thread. */
    private int pending;
    private int handedOut;

    private AdLoader(Builder builder) {
        this.adUnitId = builder.adUnitId;
        this.adLoadedListener = builder.adLoadedListener;
        this.adListener = builder.adListener;
    }

    public void loadAds(AdRequest request, int count) {
        // Count is not capped here, while the SDK loads at most five ads per call.
        for (int i = 0; i < count; i++) {
            pending++;
            mainHandler.postDelayed(this::deliverOne, AD_DELAY_MS);
        }
    }

    public boolean isLoading() {
        return pending > 0;
    }

    private void deliverOne() {
        // Falls before the callback, so the listener sees false on the last ad.
        pending--;
        handedOut++;
        if (adLoadedListener == null) {
            if (adListener != null) {
                adListener.onAdFailedToLoad(0);
            }
            return;
        }
        adLoadedListener.onUnifiedNativeAdLoaded(new PlainAd(handedOut, adUnitId));
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    public static class Builder {
        private final String adUnitId;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener adLoadedListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            this.adLoadedListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }

    /** A local ad: headline, body and call to action; no icon, price, rating, store or advertiser. */
    private static final class PlainAd extends UnifiedNativeAd {
        private final int number;
        private final String adUnitId;

        PlainAd(int number, String adUnitId) {
            this.number = number;
            this.adUnitId = adUnitId;
        }

        @Override
        public String getHeadline() {
            return "Ad " + number;
        }

        @Override
        public String getBody() {
            return "A plain local ad (" + adUnitId + ").";
        }

        @Override
        public String getCallToAction() {
            return "Open";
        }

        @Override
        public NativeAd.Image getIcon() {
            return null;
        }

        @Override
        public String getPrice() {
            return null;
        }

        @Override
        public Double getStarRating() {
            return null;
        }

        @Override
        public String getStore() {
            return null;
        }

        @Override
        public String getAdvertiser() {
            return null;
        }
    }
}
