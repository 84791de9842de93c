// SCAFFOLD: temporary, to be replaced by the real class
package com.zalteren.photovideomakerwithlyrics.libffmpeg;


public interface Lyrics_FFmpegLoadBinaryResponseHandler {
    void onStart();
    void onFailure();
    void onFailure(String m);
    void onSuccess();
    void onSuccess(String m);
    void onFinish();
}
