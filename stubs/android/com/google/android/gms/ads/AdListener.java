// Stand-in for Google Mobile Ads' AdListener: ad events, here only onAdLoaded, doing nothing.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
