package com.zalteren.photovideomakerwithlyrics.libffmpeg;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Puts the ffmpeg program shipped as the asset "ffmpeg" at filesDir/ffmpeg, the path the video
 * tasks run.
 */
public class Lyrics_FFmpeg {
    private final Context context;

    private Lyrics_FFmpeg(Context context) {
        this.context = context.getApplicationContext();
    }

    /** It holds only the application context, so a fresh one serves as well as a kept one. */
    public static Lyrics_FFmpeg getInstance(Context context) {
        return new Lyrics_FFmpeg(context);
    }

    /**
     * Copies the asset over any earlier copy and makes it executable. Runs on the caller's thread.
     */
    public void loadBinary(Lyrics_FFmpegLoadBinaryResponseHandler handler) {
        handler.onStart();
        File file = new File(context.getFilesDir(), "ffmpeg");
        try (InputStream in = context.getAssets().open("ffmpeg");
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            handler.onFailure(e.toString());
            handler.onFinish();
            return;
        }
        if (file.setExecutable(true)) {
            handler.onSuccess();
        } else {
            handler.onFailure("ffmpeg could not be made executable");
        }
        handler.onFinish();
    }
}
