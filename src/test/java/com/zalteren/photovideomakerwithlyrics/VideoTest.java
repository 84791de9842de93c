/*
 * Drives the app through its screens, from the main screen to a saved music video, with real
 * ffmpeg and ffprobe processes. reachPreview writes photos and a generated song, registers
 * durations with the shadow player, and moves through each screen. next turns the intent each
 * screen starts into the following activity. The tests then press Done: one checks the saved
 * video's streams and the creations list, the other makes the encode fail in three ways. waitFor
 * interleaves simulated time with real sleeps because image loading and encoding run on other
 * threads.
 */
package com.zalteren.photovideomakerwithlyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zalteren.photovideomakerwithlyrics.gallery.Lyrics_FolderActivity;
import com.zalteren.photovideomakerwithlyrics.gallery.Lyrics_PhotosActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** From Start to the music video, the way a user goes; Done runs Debian's ffmpeg. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoTest {
    /**
     * Set by reachPreview and read afterwards by the tests and by doneFails.
     */
    File song, video;
    Activity folders, photos, edit, arrange, lyrics;
    Lyrics_Preview preview;

    /** From Start to the preview, with three photos and a five-second song. */
    void reachPreview() throws Exception {
        TestSupport.grantStorage();
        File storage = Environment.getExternalStorageDirectory();
        for (int i = 0; i < 3; i++) {
            // These are the only pictures on storage, so the folder list's first entry is expected
            // to hold them.
            TestSupport.writeJpeg(new File(storage, "DCIM/p" + i + ".jpg"), 320, 240, new int[]{Color.RED, Color.GREEN, Color.BLUE}[i]);
        }
        song = new File(storage, "Music/song.m4a");
        song.getParentFile().mkdirs();
        // Needs ffmpeg on the host; it encodes a 5 s 440 Hz tone as AAC, and a non-zero exit fails
        // here.
        assertEquals(0, new ProcessBuilder("ffmpeg", "-nostdin", "-loglevel", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=5",
                "-c:a", "aac", song.getPath()).inheritIO().start().waitFor());
        // durations as the device's player would report them: the song, and the picture video (3 x 4 s)
        video = new File(TestSupport.appFolder(), "Video");
        // The shadow player does not read files, so each path gets its duration here: 5000 ms for
        // the song and 12000 ms for temp2.mp4, three pictures of 4 s each.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(video, "temp2.mp4").getPath()), new ShadowMediaPlayer.MediaInfo(12000, 0));

        Activity main = Robolectric.buildActivity(Lyrics_MainActivity.class).setup().get();
        main.findViewById(R.id.start).performClick();
        folders = next(main, Lyrics_FolderActivity.class);
        tapItem(folders.findViewById(R.id.list), 0);
        photos = next(folders, Lyrics_PhotosActivity.class);
        for (int i = 0; i < 3; i++) {
            tapItem(photos.findViewById(R.id.grid), i);
        }
        photos.findViewById(R.id.next).performClick();
        edit = next(photos, Lyrics_Edit.class);
        // Editing writes pictures on other threads; Done is only pressed once zim3.jpg exists.
        waitFor(() -> new File(TestSupport.tempFolder(), "zim3.jpg").exists());
        edit.findViewById(R.id.done).performClick();
        arrange = next(edit, Lyrics_ArrangeImageActivity.class);
        arrange.findViewById(R.id.next).performClick();
        lyrics = next(arrange, Lyrics_SetLyricsActivity.class);
        lyrics.findViewById(R.id.song).performClick();
        // The song dialog's list is the first child of its content view; item 0 is the only song
        // written.
        tapItem((ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0), 0);
        lyrics.findViewById(R.id.next).performClick();
        preview = next(lyrics, Lyrics_Preview.class);
    }

    @Test
    public void doneMakesTheMusicVideo() throws Exception {
        // The script written next as the preview's ffmpeg pours 300000 bytes of progress lines
        // onto stderr and then execs the host ffmpeg with the same arguments. The encode must
        // still reach a saved video despite that output.
        reachPreview();
        // an encoder that logs a lot, as a long encode does, still gets to the end
        Files.write(new File(preview.getFilesDir(), "ffmpeg").toPath(),
                "#!/bin/sh\nyes 'frame=1 fps=1 q=1 size=1kB' | head -c 300000 >&2\nexec ffmpeg -nostdin \"$@\" </dev/null\n".getBytes());
        preview.findViewById(R.id.done).performClick();
        // Earlier screens must be finishing straight after the click, before encoding ends.
        for (Activity earlier : new Activity[]{folders, photos, edit, arrange, lyrics}) {
            assertTrue(earlier.isFinishing());
        }
        waitFor(() -> shadowOf(preview).peekNextStartedActivity() != null);
        Activity saved = next(preview, Lyrics_SavedVideoActivity.class);
        assertTrue(preview.isFinishing());
        assertFalse(TestSupport.tempFolder().exists());

        // The kept video must sit in the Video folder, with a name that does not contain "temp".
        File kept = new File(Lyrics_DetailModel.lastVideoPath);
        assertEquals(video, kept.getParentFile());
        assertFalse(kept.getName().contains("temp"));
        // With csv=p=0, ffprobe prints one "codec_name,codec_type" line per stream, for example
        // "h264,video".
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,codec_name", "-of", "csv=p=0", kept.getPath()).start();
        String streams = new String(probe.getInputStream().readAllBytes());
        assertTrue(streams, streams.contains("h264,video") && streams.contains("aac,audio"));

        saved.onBackPressed();
        // A fresh creations screen must list exactly one video, the one just kept.
        Robolectric.buildActivity(Lyrics_MyCreationActivity.class).setup();
        assertEquals(1, Lyrics_MyCreationActivity.videoPaths.size());
        assertEquals(kept.getPath(), Lyrics_MyCreationActivity.videoPaths.get(0));
    }

    @Test
    public void aFailedEncodeKeepsThePicturesAndSaysSo() throws Exception {
        reachPreview();
        // the song is away when the pictures' video meets it
        File away = new File(song.getPath() + ".away");
        // With the song renamed away, the merge step fails; doneFails(true) expects the song stage
        // to have been reached.
        assertTrue(song.renameTo(away));
        doneFails(true);
        assertTrue(away.renameTo(song));
        // the pictures are gone
        for (File picture : TestSupport.tempFolder().listFiles((dir, name) -> name.startsWith("temp"))) {
            assertTrue(picture.delete());
        }
        doneFails(false);
        // the encoder is gone
        assertTrue(new File(preview.getFilesDir(), "ffmpeg").delete());
        doneFails(false);
    }

    /** Done ends on the preview with a message; merged: the song was reached. */
    void doneFails(boolean merged) throws InterruptedException {
        // Cleared so waitFor can only match this run's toast.
        ShadowToast.reset();
        preview.findViewById(R.id.done).performClick();
        waitFor(() -> "Could not make the video".equals(ShadowToast.getTextOfLatestToast()));
        // When merged is true, the latest dialog must be one other than progressDialog.
        assertEquals(merged, ShadowDialog.getLatestDialog() != Lyrics_Preview.progressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(Lyrics_Preview.progressDialog.isShowing());
        assertFalse(preview.isFinishing());
        assertEquals(null, shadowOf(preview).peekNextStartedActivity());
        // The edited pictures must survive every failure.
        assertTrue(new File(TestSupport.tempFolder(), "zim1.jpg").exists());
    }

    /**
     * Takes the next started intent, checks its target class and builds that activity from it.
     */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Clicks the item using a view built by the adapter, then runs the looper's pending work.
     */
    static void tapItem(AbsListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run while real threads (image loading, ffmpeg) work. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // The extra 200 ms lets work posted after the condition became true run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }
}
