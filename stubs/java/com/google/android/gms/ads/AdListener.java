/* Stand-in for Google Mobile Ads (no ad service can be had here): nothing is ever loaded or shown. */
package com.google.android.gms.ads;

/** The interstitial's listener. */
public abstract class AdListener {
    public abstract void onAdLoaded();

    public abstract void onAdFailedToLoad(int errorCode);

    public abstract void onAdOpened();

    public abstract void onAdLeftApplication();

    public abstract void onAdClosed();
}
