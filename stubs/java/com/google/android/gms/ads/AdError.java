// Stand-in for the Google Mobile Ads SDK: an error from showing (or, as LoadAdError, loading) an ad.
package com.google.android.gms.ads;

/** A code and a message; callers only pass it on or print it. */
public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + code + ", " + message + ")";
    }
}
