// Stand-in for the Google Mobile Ads SDK: what MobileAds.initialize reports.
package com.google.android.gms.ads.initialization;

/** Callers only print it. */
public interface InitializationStatus {
}
