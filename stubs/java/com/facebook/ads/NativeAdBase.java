/* Stand-in for the Facebook Audience Network SDK (no ad service can be had here): nothing is ever loaded or shown. */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/** What NativeAd and NativeBannerAd share: a load always fails through onError, so no text is ever filled. */
public abstract class NativeAdBase implements Ad {
    private NativeAdListener listener;
    private View registeredView;

    NativeAdBase(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(NativeAdBase.this, new AdError("No ad service"));
                }
            }
        });
    }

    void register(View view) {
        registeredView = view;
    }

    public void unregisterView() {
        if (registeredView != null) {
            registeredView.setOnClickListener(null);
            registeredView = null;
        }
    }

    public String getAdvertiserName() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public boolean hasCallToAction() {
        return false;
    }

    public String getAdCallToAction() {
        return null;
    }

    public String getSponsoredTranslation() {
        return null;
    }
}
