package com.zalteren.photovideomakerwithlyrics.libffmpeg;

/**
 * Told how Lyrics_FFmpeg.loadBinary goes: onStart first, then onSuccess or onFailure, and onFinish
 * last.
 */
public interface Lyrics_FFmpegLoadBinaryResponseHandler {
    void onStart();

    void onFailure();

    void onFailure(String message);

    void onSuccess();

    void onSuccess(String message);

    void onFinish();
}
