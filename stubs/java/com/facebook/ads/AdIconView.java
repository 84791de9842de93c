/* Stand-in for the Facebook Audience Network SDK (no ad service can be had here): nothing is ever loaded or shown. */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdIconView extends View {
    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
