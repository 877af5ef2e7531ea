// Stand-in for the Google Mobile Ads SDK: request settings (test device ids mean nothing without an ad server).
package com.google.android.gms.ads;

import java.util.List;

/** Made only through its Builder; MobileAds.setRequestConfiguration accepts it and changes nothing. */
public final class RequestConfiguration {
    private RequestConfiguration() {
    }

    /** Takes the test device ids and drops them. */
    public static final class Builder {
        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
