/*
 * Builds RecyclerView cells for the frame pictures. Each cell is a square grey ImageView made by
 * thumbView and filled with the decoded frame asset, and a tap calls editor.showFrame with the
 * cell's current position. thumbView and Holder are package-level, so Lyrics_EffectAdapter builds
 * its cells the same way.
 */
package com.zalteren.photovideomakerwithlyrics.adapter;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalteren.photovideomakerwithlyrics.Lyrics_Edit;

import java.io.InputStream;

/**
 * A thumbnail per assets/image_frame picture; entry 0 is "none". A tap shows that frame over the
 * photo.
 */
public class Lyrics_FrameAdapter extends RecyclerView.Adapter<Lyrics_FrameAdapter.Holder> {
    Lyrics_Edit editor;
    String[] frameNames;

    public Lyrics_FrameAdapter(Lyrics_Edit editor, String[] frameNames) {
        this.editor = editor;
        this.frameNames = frameNames;
    }

    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All cells share one view type, so every holder wraps a plain thumbView.
        return new Holder(thumbView(editor, parent));
    }

    public void onBindViewHolder(final Holder holder, int position) {
        // Opened and decoded on every bind. If that fails, the stack trace is printed and a reused
        // cell keeps its previous frame.
        try (InputStream in = editor.getAssets().open("image_frame/" + frameNames[position])) {
            holder.image.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.image.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Read at tap time, so the index matches the list as it is then.
                editor.showFrame(holder.getAdapterPosition());
            }
        });
    }

    public int getItemCount() {
        // Edit passes null when the asset folder could not be listed.
        return frameNames == null ? 0 : frameNames.length;
    }

    /** A square cell, 150 px on a 1080 px wide screen, grey so a clear middle shows. */
    static ImageView thumbView(Lyrics_Edit editor, ViewGroup parent) {
        int width = editor.getResources().getDisplayMetrics().widthPixels;
        ImageView image = new ImageView(editor);
        // Example: a 720 px wide screen gives 720*150/1080 = 100 px cells and a 10 px left margin;
        // the division truncates.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(width * 150 / 1080, width * 150 / 1080);
        params.setMargins(width * 15 / 1080, 0, 0, 0);
        image.setLayoutParams(params);
        // FIT_XY stretches each picture to the square, ignoring its aspect.
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setBackgroundColor(Color.GRAY);
        return image;
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView image;

        /**
         * The ImageView is the whole item view, so Holder only keeps a typed reference to it.
         */
        Holder(ImageView image) {
            super(image);
            this.image = image;
        }
    }
}
