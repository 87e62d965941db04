// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no registry here
// serves: a plain local ad service that lets the app run, with no network.
// InitializationStatus: what MobileAds.initialize reports; the stand-in has no adapters to list.
package com.google.android.gms.ads.initialization;

/**
 * Empty here; the SDK's interface declares getAdapterStatusMap.
 */
public interface InitializationStatus {
}
