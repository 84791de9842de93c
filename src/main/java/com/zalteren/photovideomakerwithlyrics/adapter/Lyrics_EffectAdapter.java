/*
 * Builds RecyclerView cells for the effect pictures, reusing Lyrics_FrameAdapter's Holder and
 * thumbView so effect and frame thumbnails match. Each cell shows the photo as its background with
 * the effect image drawn on top. A tap calls editor.showEffect with the cell's position.
 */
package com.zalteren.photovideomakerwithlyrics.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zalteren.photovideomakerwithlyrics.Lyrics_Edit;

import java.io.InputStream;

/**
 * A thumbnail per assets/effect picture, drawn over the photo being edited; entry 0 is "none". A
 * tap shows that effect over the photo.
 */
public class Lyrics_EffectAdapter extends RecyclerView.Adapter<Lyrics_FrameAdapter.Holder> {
    Lyrics_Edit editor;
    String[] effectNames;
    Bitmap photo;

    public Lyrics_EffectAdapter(Lyrics_Edit editor, String[] effectNames, Bitmap photo) {
        this.editor = editor;
        this.effectNames = effectNames;
        this.photo = photo;
    }

    public Lyrics_FrameAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        Lyrics_FrameAdapter.Holder holder = new Lyrics_FrameAdapter.Holder(Lyrics_FrameAdapter.thumbView(editor, parent));
        // Set once per cell when it is made; every cell shows the same photo, so a rebind only
        // swaps the effect image.
        holder.image.setBackground(new BitmapDrawable(editor.getResources(), photo));
        return holder;
    }

    public void onBindViewHolder(final Lyrics_FrameAdapter.Holder holder, int position) {
        // The asset is opened and decoded on each bind. On failure, a reused cell keeps the effect
        // it showed before.
        try (InputStream in = editor.getAssets().open("effect/" + effectNames[position])) {
            holder.image.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.image.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The position is read at tap time, not at bind time, so it matches the list as it
                // is then.
                editor.showEffect(holder.getAdapterPosition());
            }
        });
    }

    public int getItemCount() {
        // A null name array gives an empty list rather than a crash.
        return effectNames == null ? 0 : effectNames.length;
    }
}
