package com.zalteren.photovideomakerwithlyrics.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.zalteren.photovideomakerwithlyrics.Lyrics_Edit;

import java.util.ArrayList;

/**
 * A page per picture file. Tapping a page brings it to the centre and opens it in the crop
 * screen.
 */
public class Lyrics_ViewPagerAdapter extends PagerAdapter {
    Lyrics_Edit editor;
    Context context;
    ArrayList<String> imagePaths;

    public Lyrics_ViewPagerAdapter(Lyrics_Edit editor, Context context, ArrayList<String> imagePaths) {
        this.editor = editor;
        this.context = context;
        this.imagePaths = imagePaths;
    }

    public int getCount() {
        return imagePaths.size();
    }

    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView page = new ImageView(context);
        page.setImageBitmap(decodePage(imagePaths.get(position)));
        page.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Lyrics_Edit.viewPager.setCurrentItem(position);
                editor.openCrop();
            }
        });
        container.addView(page);
        return page;
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Read at most about the screen width wide, halving the size as often as that allows. The
     * file is read afresh each time, because Edit rewrites it under the same name.
     */
    Bitmap decodePage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int width = context.getResources().getDisplayMetrics().widthPixels;
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= width) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
