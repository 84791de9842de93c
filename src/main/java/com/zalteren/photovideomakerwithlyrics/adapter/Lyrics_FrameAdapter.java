// SCAFFOLD: temporary, to be replaced by the real class
package com.zalteren.photovideomakerwithlyrics.adapter;

import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;

public class Lyrics_FrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Lyrics_FrameAdapter(com.zalteren.photovideomakerwithlyrics.Lyrics_Edit e, String[] f) { }
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup g, int t) { throw new UnsupportedOperationException(); }
    public void onBindViewHolder(RecyclerView.ViewHolder h, int p) { }
    public int getItemCount() { throw new UnsupportedOperationException(); }
}
