/*
 * Robolectric tests with native graphics, so JPEGs really decode and pixel colours can be checked.
 * They cover two steps of making a video: rearranging pictures, and choosing a lyric and a song.
 * Storage access and the temporary folder come from TestSupport. Each test drives the screens with
 * clicks, then checks the outcome through written files, static fields, toasts and the next
 * started activity.
 */
package com.zalteren.photovideomakerwithlyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArrangeLyricsTest {
    /**
     * Samples pixel (10, 10), the middle of the 20 by 20 test pictures.
     */
    static int colorAt(File file) {
        return BitmapFactory.decodeFile(file.getPath()).getPixel(10, 10);
    }

    /**
     * Sums the per-channel differences. A limit of 60 allows for JPEG loss yet keeps the pure test
     * colours apart: red against green differs by 255 + 255 = 510.
     */
    static boolean near(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b)) < 60;
    }

    @Test
    public void swapFirstAndLastThenNextWritesPicturesInThatOrder() throws Exception {
        TestSupport.grantStorage();
        File temp = TestSupport.tempFolder();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            TestSupport.writeJpeg(new File(temp, "zim" + (i + 1) + ".jpg"), 20, 20, colors[i]);
        }
        // setup runs the activity through create, start and resume, so the grid is filled before
        // it is clicked.
        Lyrics_ArrangeImageActivity arrange = Robolectric.buildActivity(Lyrics_ArrangeImageActivity.class).setup().get();
        GridView grid = arrange.findViewById(R.id.grid);
        // Clicking position 0 and then position 2 swaps the first and last pictures.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 2, 2);
        arrange.findViewById(R.id.next).performClick();

        // Red, green, blue with the ends swapped gives blue, green, red. Both the d copies and the
        // temp copies must follow that order.
        int[] expected = {Color.BLUE, Color.GREEN, Color.RED};
        for (int i = 0; i < 3; i++) {
            assertTrue("d" + (i + 1), near(expected[i], colorAt(new File(temp, "d" + (i + 1) + ".jpg"))));
            assertTrue("temp" + (i + 1), near(expected[i], colorAt(new File(temp, "temp" + (i + 1) + ".jpg"))));
        }
        assertEquals(Lyrics_SetLyricsActivity.class.getName(), shadowOf(arrange).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pickLyricAndSongThenNextOpensPreview() throws Exception {
        TestSupport.grantStorage();
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        music.mkdirs();
        new FileOutputStream(new File(music, "one.mp3")).close();
        new FileOutputStream(new File(music, "two.m4a")).close();
        Lyrics_SetLyricsActivity setLyrics = Robolectric.buildActivity(Lyrics_SetLyricsActivity.class).setup().get();

        // Pressing Next before a song is chosen must show a warning and start nothing.
        setLyrics.findViewById(R.id.next).performClick();
        assertEquals("Pick a song first", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(setLyrics).getNextStartedActivity());

        // Picks the lyric at index 1, which selectedLyricIndex must report below.
        shadowOf((ListView) setLyrics.findViewById(R.id.list)).performItemClick(1);
        setLyrics.findViewById(R.id.song).performClick();
        assertTrue(Lyrics_SetLyricsActivity.dialog.isShowing());
        // Song list item 1 must be two.m4a, one of the two files created in Music above, which the
        // song_name label and songPath then confirm.
        shadowOf(setLyrics.songList).performItemClick(1);
        assertFalse(Lyrics_SetLyricsActivity.dialog.isShowing());
        assertEquals("two.m4a", ((TextView) setLyrics.findViewById(R.id.song_name)).getText().toString());
        setLyrics.findViewById(R.id.next).performClick();

        assertEquals(Lyrics_Preview.class.getName(), shadowOf(setLyrics).getNextStartedActivity().getComponent().getClassName());
        assertEquals(new File(music, "two.m4a").getPath(), Lyrics_SetLyricsActivity.songPath);
        assertEquals(1, Lyrics_SetLyricsActivity.selectedLyricIndex);
        // Three lyric files are expected in assets/lyrics. Each must have at least eight lines and
        // no empty line.
        assertEquals(3, Lyrics_SetLyricsActivity.lyricFiles.length);
        // Preview composes the video once a lyric's 8th line is drawn
        for (String name : Lyrics_SetLyricsActivity.lyricFiles) {
            try (InputStream in = setLyrics.getAssets().open("lyrics/" + name)) {
                String[] lines = new String(in.readAllBytes()).split("\n");
                assertTrue(name, lines.length >= 8 && !Arrays.asList(lines).contains(""));
            }
        }
    }
}
