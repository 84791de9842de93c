// SCAFFOLD: temporary, to be replaced by the real class
package com.zalteren.photovideomakerwithlyrics.ultraviewpager.transformer;

import android.view.View;
import androidx.viewpager.widget.ViewPager;

public class Lyrics_UltraDepthScaleTransformer implements ViewPager.PageTransformer {
    public void transformPage(View v, float p) { throw new UnsupportedOperationException(); }
}
