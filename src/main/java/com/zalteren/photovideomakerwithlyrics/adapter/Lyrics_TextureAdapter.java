package com.zalteren.photovideomakerwithlyrics.adapter;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.InputStream;

/** A grid cell per assets/texture picture. */
public class Lyrics_TextureAdapter extends BaseAdapter {
    Activity activity;
    String[] textureFiles;

    public Lyrics_TextureAdapter(Activity activity, String[] textureFiles) {
        this.activity = activity;
        this.textureFiles = textureFiles;
    }

    @Override
    public int getCount() {
        return textureFiles.length;
    }

    @Override
    public Object getItem(int position) {
        return textureFiles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView cell = convertView == null ? new ImageView(activity) : (ImageView) convertView;
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, width * 250 / 1080));
        cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
        try {
            InputStream in = activity.getAssets().open("texture/" + textureFiles[position]);
            cell.setImageBitmap(BitmapFactory.decodeStream(in));
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cell;
    }
}
