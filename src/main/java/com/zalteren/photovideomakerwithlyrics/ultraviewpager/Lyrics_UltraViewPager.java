package com.zalteren.photovideomakerwithlyrics.ultraviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose pages take a share of its width, centred, so the neighbours show at the sides.
 * With the infinite loop on, the adapter is repeated many times and the pager starts in the middle,
 * so the last page is followed by the first and the first preceded by the last.
 * getCurrentItem and setCurrentItem speak the adapter's own indexes.
 */
public class Lyrics_UltraViewPager extends ViewPager {
    private static final int loopCopies = 100;
    private float multiScreen = 1f;
    private boolean infiniteLoop;
    private PagerAdapter realAdapter;

    public Lyrics_UltraViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipToPadding(false);
    }

    /** Takes effect at the next setAdapter. */
    public void setInfiniteLoop(boolean infiniteLoop) {
        this.infiniteLoop = infiniteLoop;
    }

    public void setMultiScreen(float share) {
        multiScreen = share;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The side padding is the part of the width that the page leaves to its neighbours.
        int side = (int) (MeasureSpec.getSize(widthMeasureSpec) * (1 - multiScreen) / 2);
        setPadding(side, 0, side, 0);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        realAdapter = adapter;
        super.setAdapter(new LoopAdapter(adapter, infiniteLoop));
        int count = adapter.getCount();
        if (infiniteLoop && count > 1) {
            super.setCurrentItem(count * loopCopies / 2, false);
        }
    }

    @Override
    public int getCurrentItem() {
        int count = realAdapter == null ? 0 : realAdapter.getCount();
        return count == 0 ? 0 : super.getCurrentItem() % count;
    }

    /** Moves to the given page within the current round of copies. */
    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(super.getCurrentItem() - getCurrentItem() + item);
    }

    static class LoopAdapter extends PagerAdapter {
        final PagerAdapter real;
        final boolean loop;

        LoopAdapter(PagerAdapter real, boolean loop) {
            this.real = real;
            this.loop = loop;
        }

        public int getCount() {
            int count = real.getCount();
            return loop && count > 1 ? count * loopCopies : count;
        }

        public Object instantiateItem(ViewGroup container, int position) {
            return real.instantiateItem(container, position % real.getCount());
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            real.destroyItem(container, position % real.getCount(), object);
        }

        public boolean isViewFromObject(View view, Object object) {
            return real.isViewFromObject(view, object);
        }
    }
}
