package com.zalteren.photovideomakerwithlyrics.adapter;

import android.app.Activity;

/** A grid cell per assets/texture picture: the sticker grid's cells over the texture folder. */
public class Lyrics_TextureAdapter extends Lyrics_StickerAdapter {
    public Lyrics_TextureAdapter(Activity activity, String[] textureFiles) {
        super(activity, textureFiles, "texture");
    }
}
