package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdListener: the ad stand-in only ever reports a failed load.
 */
public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }
}
