/* Stand-in for the Facebook Audience Network SDK (no ad service can be had here): nothing is ever loaded or shown. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdOptionsView extends View {
    public AdOptionsView(Context context, NativeAdBase ad, NativeAdLayout layout) {
        super(context);
    }
}
