// SCAFFOLD: temporary, to be replaced by the real class
package com.zalteren.photovideomakerwithlyrics.libffmpeg;

import android.content.Context;

public class Lyrics_FFmpeg {
    public static Lyrics_FFmpeg getInstance(Context c) { throw new UnsupportedOperationException(); }
    public void loadBinary(Lyrics_FFmpegLoadBinaryResponseHandler h) { throw new UnsupportedOperationException(); }
}
