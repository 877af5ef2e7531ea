// Stand-in for the Google Mobile Ads SDK: start-up and global settings.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/** Starting changes nothing: loads still fail with no fill unless a test says otherwise. */
public final class MobileAds {
    private MobileAds() {
    }

    /** Reports a status to the listener (may be null) on the main looper. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        if (listener == null) {
            return;
        }
        InitializationStatus status = new InitializationStatus() {
            @Override
            public String toString() {
                return "InitializationStatus(stand-in, no adapters)";
            }
        };
        StandInAds.post(() -> listener.onInitializationComplete(status));
    }

    /** Accepted and ignored. */
    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }
}
