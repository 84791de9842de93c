/* Stand-in for Google Mobile Ads (no ad service can be had here): nothing is ever loaded or shown. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** An interstitial that never fills: every load reports ERROR_CODE_NO_FILL to its listener. */
public class InterstitialAd {
    /** The error code a load reports: no ad was filled. */
    public static final int ERROR_CODE_NO_FILL = 3;
    private AdListener listener;
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Posted, so that a listener set right after the load still hears the failure. */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        // nothing is ever loaded, so there is nothing to show
    }
}
