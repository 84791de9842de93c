// SCAFFOLD: temporary, to be replaced by the real class
package com.zalteren.photovideomakerwithlyrics;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView {
    public MyGridView(Context c, AttributeSet a) { super(c, a); }
    public void setExpanded(boolean e) { throw new UnsupportedOperationException(); }
}
