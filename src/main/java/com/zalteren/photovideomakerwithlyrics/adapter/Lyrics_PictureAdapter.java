/*
 * Shows picture files as square grid cells loaded through Universal Image Loader, and frames those
 * whose path is in the marked list. Both lists are kept by reference, so the caller changes them
 * and calls notifyDataSetChanged to redraw cells and frames. marked.contains scans the whole list
 * for each bound cell.
 */
package com.zalteren.photovideomakerwithlyrics.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * Grid cell per picture file; a cell whose path is in marked gets a coloured frame. Nothing is
 * cached, so a picture rewritten on disk shows anew.
 */
public class Lyrics_PictureAdapter extends BaseAdapter {
    Context context;
    ArrayList<String> paths, marked;
    ImageLoader imageLoader;
    /**
     * resetViewBeforeLoading clears a recycled cell, so the previous picture does not linger while
     * the new one loads.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).build();
    /**
     * Cell side in pixels, scaled from the screen width: at 720 px wide, 720 * 330 / 1080 = 220.
     */
    int size;

    public Lyrics_PictureAdapter(Context context, ArrayList<String> paths, ArrayList<String> marked) {
        this.context = context;
        this.paths = paths;
        this.marked = marked;
        // The loader is a process-wide singleton, and displayImage needs it initialised, so it is
        // set up here only if no other screen has done so.
        imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        }
        // three 330 px cells a row at 1080 wide
        size = context.getResources().getDisplayMetrics().widthPixels * 330 / 1080;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        String path = paths.get(position);
        boolean isMarked = marked.contains(path);
        // The padding lets the amber background show as a frame around a marked picture: 8% of a
        // 220 px cell is 17 px on each side.
        int pad = isMarked ? size * 8 / 100 : 0;
        imageView.setPadding(pad, pad, pad, pad);
        imageView.setBackgroundColor(isMarked ? Color.rgb(255, 193, 7) : Color.TRANSPARENT);
        imageLoader.displayImage("file://" + path, imageView, options);
        return imageView;
    }
}
