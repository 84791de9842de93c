// SCAFFOLD: temporary, to be replaced by the real class
package com.zalteren.photovideomakerwithlyrics.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class Lyrics_FontAdapter extends BaseAdapter {
    public Lyrics_FontAdapter(android.content.Context c, String[] f) { }
    public int getCount() { throw new UnsupportedOperationException(); }
    public Object getItem(int p) { return null; }
    public long getItemId(int p) { return p; }
    public View getView(int p, View v, ViewGroup g) { throw new UnsupportedOperationException(); }
}
