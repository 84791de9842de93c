package com.zalteren.photovideomakerwithlyrics.async;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalteren.photovideomakerwithlyrics.Lyrics_DetailModel;
import com.zalteren.photovideomakerwithlyrics.Lyrics_Preview;
import com.zalteren.photovideomakerwithlyrics.Lyrics_SavedVideoActivity;
import com.zalteren.photovideomakerwithlyrics.Lyrics_SetLyricsActivity;
import com.zalteren.photovideomakerwithlyrics.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

// Async task that merges the video with the audio track
public class Lyrics_CreateVideoAsynctask extends AsyncTask<Void, Void, Boolean> {

    Context context;
    String imagesFolder, titleText, videoPath, startTime, audioPath, duration, outputPath;
    String folderPath;
    Dialog dialog;
    TextView percentText;
    ProgressBar progressBar;
    Lyrics_Preview preview;
    /**
     * Handler() binds to the looper of the constructing thread, so this task must be constructed
     * on the main thread for the progress ticks to touch views.
     */
    Handler handler = new Handler();
    Runnable runnable;
    int progress = 0;
    private Throwable throwable;
    private IOException ioError;
    private LinearLayout adChoicesContainer;
    AdChoicesView adChoicesView;
    LinearLayout adView;
    NativeAdLayout nativeAdUnitLayout;
    NativeAd nativeAd;

    public static void destroyProcess(Process process) {
        if (process != null) {
            process.destroy();
        }
    }

    public static boolean isProcessFinished(Process process) {
        if (process == null) return true;
        try {
            // exitValue() throws IllegalThreadStateException while the process is still running,
            // so a return here means it has exited. A null process counts as finished.
            process.exitValue();
            return true;
        } catch (IllegalThreadStateException e) {
            return false;
        }
    }

    // constructor
    public Lyrics_CreateVideoAsynctask(Lyrics_Preview preview, Context context, String imagesFolder, String titleText, String videoPath,
                                String startTime, String audioPath, String duration, String outputPath) {
        this.context = context;
        this.imagesFolder = imagesFolder;
        this.titleText = titleText;
        this.videoPath = videoPath;
        this.startTime = startTime;
        this.audioPath = audioPath;
        this.duration = duration;
        this.outputPath = outputPath;
        this.preview = preview;
        // Root of the app's folder on external storage. The temp image folder lives under it.
        folderPath = Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.app_name);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return encodeVideo(voids);
    }

    public void inflateAd(NativeAd nativeAd, Dialog dialog) {
        // Detach any earlier registration of this ad before binding it to new views.
        nativeAd.unregisterView();

        // Add the Ad view into the ad container.
        nativeAdUnitLayout = dialog.findViewById(R.id.native_ad_container);
        LayoutInflater inflater = LayoutInflater.from(preview);
        // Inflate the Ad view.
        adView = (LinearLayout) inflater.inflate(R.layout.lyrics_native_ad_unit, nativeAdUnitLayout, false);
        nativeAdUnitLayout.addView(adView);

        // Add the AdOptionsView
        LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(preview, nativeAd, nativeAdUnitLayout);
        // Clear the container so only one options view is ever shown.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        // Only the title and the call-to-action button are registered as clickable.
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // Register the Title and CTA button to listen for clicks.
        nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) preview.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
    // encode video
    protected Boolean encodeVideo(Void... vn) {
        try {
            // Use FFMPEG to merge the video with the audio, starting at startTime for the given duration
            // ffmpeg flags: "-ss" sits before the second "-i", so it seeks only the audio input.
            // "-c:v copy" copies the video stream as is, "-c:a aac" encodes the audio, and "-t
            // duration" limits the output length.
            Process proc = new ProcessBuilder(getFfmpegPath(context), "-i", videoPath, "-ss", startTime, "-i", audioPath, "-c:v", "copy", "-c:a", "aac", "-strict", "experimental", "-t", duration,
                    outputPath).redirectErrorStream(true).start();
            // ffmpeg's log is read to its end, so a full pipe never blocks it.
            InputStream log = proc.getInputStream();
            byte[] buffer = new byte[4096];
            while (log.read(buffer) != -1) ;

            while (!isProcessFinished(proc)) ;

            destroyProcess(proc);
            // A non-zero exit status means no video was written.
            if (proc.exitValue() != 0) {
                return false;
            }
        } catch (IOException e) {
            ioError = e;
            Log.e("ERROR_", ioError.toString());
            destroyProcess(null);
            return false;
        }
        return true;
    }

    // Get ffmpeg absolute path
    public String getFfmpegPath(Context context) {
        // Expects the ffmpeg binary at filesDir/ffmpeg. If it is absent, exec throws IOException.
        return getFilesDirectory(context).getAbsolutePath() + File.separator + "ffmpeg";
    }

    // Delete files after encoding video
    void deleteRecursively(File fileOrDir) {
        if (fileOrDir.isDirectory()) {
            // Children are deleted first, because File.delete fails on a non-empty directory.
            for (File child : fileOrDir.listFiles()) {
                deleteRecursively(child);
            }
        }
        fileOrDir.delete();
    }

    // handle Result
    protected void handleResult(Boolean result) {
        // Stop the progress ticker before forcing the final 100 so a pending tick can't overwrite
        // it.
        handler.removeCallbacks(runnable);
        percentText.setText("100");
        progressBar.setProgress(100);
        dialog.dismiss();
        // A failed merge keeps the temp images and the preview screen.
        if (!result) {
            Toast.makeText(context, "Could not make the video", Toast.LENGTH_SHORT).show();
            return;
        }
        // Runs one second after the dialog is dismissed, on the handler of the thread calling
        // handleResult.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The path must be stored before starting Lyrics_SavedVideoActivity, which is
                // opened with no extras.
                Lyrics_DetailModel.lastVideoPath = outputPath;
                context.startActivity(new Intent(context, Lyrics_SavedVideoActivity.class));
                Lyrics_Preview.activityInstance.finish();

                // The temp images are removed only after the merge has finished and the next
                // screen has started.
                deleteRecursively(new File(folderPath + "/" + context.getString(R.string.temp_folder)));

                Lyrics_SetLyricsActivity.dialog.dismiss();
            }
        }, 1000);
        super.onPostExecute(result);
    }

    // Returns the app's internal files directory
    public File getFilesDirectory(Context context) {
        return context.getFilesDir();
    }

    @Override
    protected void onPreExecute() {

        dialog = new Dialog(preview);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // requestWindowFeature must come before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.lyrics_save_popup);
        // Not cancelable, so the user can't dismiss the popup while ffmpeg runs.
        dialog.setCancelable(false);
        percentText = dialog.findViewById(R.id.prsnt);
        progressBar = dialog.findViewById(R.id.player_seek);
        progressBar.setMax(100);
        dialog.show();
        // Progress is simulated, not read from ffmpeg: one percent every 500 ms, up to 99 until
        // ffmpeg ends. For example, after 10 s the text shows "20%".
        handler.postDelayed(runnable = new Runnable() {
            @Override
            public void run() {
                progress = Math.min(progress + 1, 99);
                percentText.setText(String.valueOf(progress) + "%");
                progressBar.setProgress(progress);
                handler.postDelayed(runnable, 500);
            }
        }, 500);
        if (isOnline())
            setNative(dialog);
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // handle result
        handleResult(aBoolean);
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        Log.e("progress1", String.valueOf(values));
        super.onProgressUpdate(values);
    }

    void setNative(final Dialog dialog) {
        if (isOnline()) {
            nativeAd = new NativeAd(preview, preview.getResources().getString(R.string.fb_native));
            nativeAd.setAdListener(new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {
                    // Native ad finished downloading all assets
                }

                @Override
                public void onAdLoaded(Ad ad) {

                    // Ignore callbacks for an ad other than the current one
                    if (nativeAd == null || nativeAd != ad) {
                        return;
                    }
                    Log.e("load", ":" + ":");
                    inflateAd(nativeAd, dialog);
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Native ad failed to load
                    Log.e("error", adError.getErrorMessage() + ":" + ":");
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Native ad clicked
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Native ad impression
                }
            });

            // Request an ad
            nativeAd.loadAd();

        }
    }
}
