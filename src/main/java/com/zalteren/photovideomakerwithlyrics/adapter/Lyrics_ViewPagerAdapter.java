// SCAFFOLD: temporary, to be replaced by the real class
package com.zalteren.photovideomakerwithlyrics.adapter;

import android.view.View;
import androidx.viewpager.widget.PagerAdapter;

public class Lyrics_ViewPagerAdapter extends PagerAdapter {
    public Lyrics_ViewPagerAdapter(com.zalteren.photovideomakerwithlyrics.Lyrics_Edit e, android.content.Context c, java.util.ArrayList<String> l) { }
    public int getCount() { throw new UnsupportedOperationException(); }
    public boolean isViewFromObject(View v, Object o) { return v == o; }
}
