// SCAFFOLD: temporary, to be replaced by the real class
package com.zalteren.photovideomakerwithlyrics.ultraviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class Lyrics_UltraViewPager extends RelativeLayout {
    public Lyrics_UltraViewPager(Context c, AttributeSet a) { super(c, a); }
    public void setAdapter(PagerAdapter a) { throw new UnsupportedOperationException(); }
    public void setCurrentItem(int i) { throw new UnsupportedOperationException(); }
    public int getCurrentItem() { throw new UnsupportedOperationException(); }
    public void setInfiniteLoop(boolean b) { throw new UnsupportedOperationException(); }
    public void setMultiScreen(float f) { throw new UnsupportedOperationException(); }
    public void setPageTransformer(boolean r, ViewPager.PageTransformer t) { throw new UnsupportedOperationException(); }
}
