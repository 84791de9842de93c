package com.zalteren.photovideomakerwithlyrics.ultraviewpager.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Shrinks each page by its distance from the centre: full size at position 0, 80% one page away
 * and beyond.
 */
public class Lyrics_UltraDepthScaleTransformer implements ViewPager.PageTransformer {
    private static final float minScale = 0.8f;

    public void transformPage(View page, float position) {
        float scale = Math.max(minScale, 1 - Math.abs(position) * (1 - minScale));
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
