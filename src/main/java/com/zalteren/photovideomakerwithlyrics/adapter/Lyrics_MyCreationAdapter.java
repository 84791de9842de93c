// SCAFFOLD: temporary, to be replaced by the real class
package com.zalteren.photovideomakerwithlyrics.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class Lyrics_MyCreationAdapter extends BaseAdapter {
    public Lyrics_MyCreationAdapter(com.zalteren.photovideomakerwithlyrics.Lyrics_MyCreationActivity a, java.util.ArrayList<String> l) { }
    public int getCount() { throw new UnsupportedOperationException(); }
    public Object getItem(int p) { return null; }
    public long getItemId(int p) { return p; }
    public View getView(int p, View v, ViewGroup g) { throw new UnsupportedOperationException(); }
}
