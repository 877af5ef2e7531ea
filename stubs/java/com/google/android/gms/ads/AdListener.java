// Stand-in for the Google Mobile Ads SDK: hears a native ad load fail (see AdLoader).
package com.google.android.gms.ads;

/** Empty method: subclasses override it and call super. */
public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
