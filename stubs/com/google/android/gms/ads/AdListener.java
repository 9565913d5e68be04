package com.google.android.gms.ads;

/**
 * Stand-in for the mobile ads SDK's ad listener: the events an interstitial reports, each doing
 * nothing unless overridden.
 */
public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
