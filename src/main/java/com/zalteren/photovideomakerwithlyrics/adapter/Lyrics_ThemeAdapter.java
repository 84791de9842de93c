/*
 * Fills a grid with theme pictures from assets/theme, one full-width cell per file name, drawn
 * through the Universal Image Loader singleton. This adapter never initialises that loader, so it
 * must be set up before the grid binds its first cell.
 */
package com.zalteren.photovideomakerwithlyrics.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/** A grid cell per assets/theme picture, loaded by the ImageLoader Lyrics_Select_Theme sets up. */
public class Lyrics_ThemeAdapter extends BaseAdapter {
    Context context;
    String[] themeFiles;

    public Lyrics_ThemeAdapter(Context context, String[] themeFiles) {
        this.context = context;
        this.themeFiles = themeFiles;
    }

    @Override
    public int getCount() {
        return themeFiles.length;
    }

    @Override
    public Object getItem(int position) {
        return themeFiles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView cell = convertView == null ? new ImageView(context) : (ImageView) convertView;
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // Height follows screen width: 450 px at 1080 wide, 300 at 720. The params are set on
        // every bind, recycled cells included.
        cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, width * 450 / 1080));
        cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.getInstance().displayImage("assets://theme/" + themeFiles[position], cell);
        return cell;
    }
}
