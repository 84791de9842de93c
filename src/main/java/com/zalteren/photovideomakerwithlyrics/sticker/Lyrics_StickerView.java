// SCAFFOLD: temporary, to be replaced by the real class
package com.zalteren.photovideomakerwithlyrics.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

public class Lyrics_StickerView extends View {
    public Lyrics_StickerView(Context c) { super(c); }
    public void setBitmap(Bitmap b) { throw new UnsupportedOperationException(); }
    public void setInEdit(boolean b) { throw new UnsupportedOperationException(); }
    public void setOperationListener(OperationListener l) { throw new UnsupportedOperationException(); }
    public interface OperationListener { void onDeleteClick(); void onEdit(Lyrics_StickerView v); void onTop(Lyrics_StickerView v); }
}
