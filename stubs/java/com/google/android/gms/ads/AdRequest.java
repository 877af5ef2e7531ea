// Stand-in for the Google Mobile Ads SDK: an ad request (it carries nothing here).
package com.google.android.gms.ads;

/** Made only through its Builder. */
public final class AdRequest {
    private AdRequest() {
    }

    /** Callers only build it straight away. */
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
