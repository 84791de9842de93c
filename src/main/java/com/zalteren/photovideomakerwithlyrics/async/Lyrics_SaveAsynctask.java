/*
 * Encodes the numbered JPEG frames in the app's temp folder into a single MP4 by running the
 * ffmpeg binary stored in the app's files directory, off the main thread. doInBackground runs
 * ffmpeg and returns whether it exited with status 0; onPostExecute passes that flag to
 * handleResult on the main thread. handleResult always dismisses the shared progress dialog on
 * Lyrics_Preview, then either opens the saved-video screen or passes the MP4 path to
 * preview.createVideo.
 */
package com.zalteren.photovideomakerwithlyrics.async;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.zalteren.photovideomakerwithlyrics.Lyrics_DetailModel;
import com.zalteren.photovideomakerwithlyrics.Lyrics_Preview;
import com.zalteren.photovideomakerwithlyrics.Lyrics_SavedVideoActivity;
import com.zalteren.photovideomakerwithlyrics.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

// Async task that creates a video from the images
public class Lyrics_SaveAsynctask extends AsyncTask<Void, Void, Boolean> {

    Context context;
    String frameDuration;
    String folderPath;
    Lyrics_Preview preview;
    /**
     * Chooses what happens after a successful encode: empty means finish here, anything else hands
     * the file back to the preview.
     */
    String saveMode;
    /**
     * Written in the background step and read in handleResult, so it is only valid after
     * encodeImages has run.
     */
    String outputPath;

    public static void destroyProcess(Process process) {
        if (process != null) {
            process.destroy();
        }
    }

    /**
     * Process.exitValue throws IllegalThreadStateException while the process is still running, so
     * a thrown exception means not finished; a null process counts as finished.
     */
    public static boolean isProcessFinished(Process process) {
        if (process == null) return true;
        try {
            process.exitValue();
            return true;
        } catch (IllegalThreadStateException e) {
            return false;
        }
    }

    // constructor
    public Lyrics_SaveAsynctask(Lyrics_Preview preview, Context context, String frameDuration, String saveMode) {
        this.preview = preview;
        this.context = context;
        this.frameDuration = frameDuration;
        this.saveMode = saveMode;
        // The Video and temp folders both live under this external-storage folder named after the
        // app.
        folderPath = Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.app_name);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return encodeImages(voids);
    }

    // encode video
    protected Boolean encodeImages(Void... vn) {

        // Create output folder if it does not exist
        File folder = new File(folderPath + "/Video").getAbsoluteFile();
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // set absolute path of the output file
        outputPath = folder + File.separator + "temp2.mp4";
        // ffmpeg expands %d to the frame numbers, so the frames must be named temp0.jpg, temp1.jpg
        // and so on.
        String videoPath = folderPath + "/" + context.getString(R.string.temp_folder) + "/temp%d.jpg";

        // create video from images
        try {
            // "-r 1/frameDuration" holds each image on screen for frameDuration seconds, and the
            // output runs at 2 fps. For example, "3" gives 6 output frames per image. "-y"
            // overwrites an older temp2.mp4.
            Process proc = new ProcessBuilder(getFfmpegPath(context), "-y", "-r", "1/" + frameDuration, "-i", videoPath, "-vcodec", "libx264", "-r", "2", "-pix_fmt", "yuv420p", "-preset", "ultrafast", outputPath).redirectErrorStream(true).start();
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
            Log.e("ERROR_", e.toString());
            destroyProcess(null);
            return false;
        }

        return true;
    }

    // Get ffmpeg absolute path
    public String getFfmpegPath(Context context) {
        return getFilesDirectory(context).getAbsolutePath() + File.separator + "ffmpeg";
    }

    // Delete files after encoding video
    void deleteRecursively(File fileOrDir) {
        // Children are removed first because File.delete does not remove a directory that still
        // has entries.
        if (fileOrDir.isDirectory()) {
            for (File child : fileOrDir.listFiles()) {
                deleteRecursively(child);
            }
        }
        fileOrDir.delete();
    }


    // handle Result
    protected void handleResult(Boolean result) {
        // A failed encode keeps the temp images and the preview screen.
        if (!result) {
            Lyrics_Preview.progressDialog.dismiss();
            Toast.makeText(context, "Could not make the video", Toast.LENGTH_SHORT).show();
            return;
        }
        // The temp images are deleted only on this path, after the saved-video screen has been
        // started.
        if (saveMode.equals("")) {
            Lyrics_Preview.progressDialog.dismiss();
            Lyrics_Preview.activityInstance.finish();
            Lyrics_DetailModel.lastVideoPath = outputPath;
            context.startActivity(new Intent(context, Lyrics_SavedVideoActivity.class));
            deleteRecursively(new File(folderPath + "/" + context.getString(R.string.temp_folder)));
        } else {
            Lyrics_Preview.progressDialog.dismiss();
            // The temp images stay in place here, and the preview takes over from the encoded
            // file.
            preview.createVideo(outputPath);
        }
        super.onPostExecute(result);
    }

    // Returns the app's internal files directory
    public File getFilesDirectory(Context context) {
        return context.getFilesDir();
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // handle result
        handleResult(aBoolean);
    }
}
