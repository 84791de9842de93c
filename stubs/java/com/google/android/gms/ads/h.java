/* Stand-in for Google Mobile Ads (no ad service can be had here): nothing is ever loaded or shown. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** An interstitial: a(String) sets the unit id, a(d_2) loads, a(b_2) sets the listener, a() tells if loaded, b() shows. */
public class h {
    /** The error code a load reports: no ad was filled. */
    public static final int ERROR_CODE_NO_FILL = 3;
    private b_2 listener;
    private String adUnitId;

    public h(Context context) {
    }

    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Posted, so that a listener set right after the load still hears the failure. */
    public void a(d_2 request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public void a(b_2 listener) {
        this.listener = listener;
    }

    public boolean a() {
        return false;
    }

    public void b() {
        // nothing is ever loaded, so there is nothing to show
    }
}
