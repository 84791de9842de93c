/*
 * Builds the grid cells for the font screen: each cell is a TextView showing "Lyrics" in one font
 * file. Position i maps to fontFiles[i], the same index the screen's tap handler loads.
 */
package com.zalteren.photovideomakerwithlyrics.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

/** A grid cell per assets/fonts file: a sample text drawn in that font. */
public class Lyrics_FontAdapter extends BaseAdapter {
    Context context;
    String[] fontFiles;

    public Lyrics_FontAdapter(Context context, String[] fontFiles) {
        this.context = context;
        this.fontFiles = fontFiles;
    }

    @Override
    public int getCount() {
        // Expects a non-null array; the font screen sets this adapter only after listing
        // succeeded.
        return fontFiles.length;
    }

    @Override
    public Object getItem(int position) {
        return fontFiles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is restyled from scratch, so every property, the typeface included, is
        // set on each call.
        TextView sample = convertView == null ? new TextView(context) : (TextView) convertView;
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // Height scales with screen width: 250 px on a 1080 px screen, 166 px on 720 after integer
        // division.
        sample.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, width * 250 / 1080));
        sample.setGravity(Gravity.CENTER);
        sample.setBackgroundColor(Color.WHITE);
        sample.setTextColor(Color.BLACK);
        // 22 sp, since the one-argument setTextSize uses scaled pixels.
        sample.setTextSize(22f);
        sample.setText("Lyrics");
        // A fresh Typeface is created from the asset on every bind.
        sample.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + fontFiles[position]));
        return sample;
    }
}
