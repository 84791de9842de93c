/*
 * Robolectric tests of the lyric preview screen, run with native graphics so pictures hold real
 * pixels. The setup writes three one-colour pictures, a song that the shadow player reports as ten
 * minutes long, and a choice of one lyric file. Each test opens the preview and moves the main
 * looper's clock with idleFor. It then checks the shown picture's centre pixel, the rebuilt temp
 * pictures, or the ly1..ly8.png snapshots that lyricCorners reads. A redraw is started by the
 * corner, random, font, colour or theme control, and waitDrawn must follow it so its files exist
 * before they are read.
 */
package com.zalteren.photovideomakerwithlyrics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.larswerkman.holocolorpicker.ColorPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewTest {
    /**
     * Red, green and blue picture colours; index i belongs to picture i+1, and every pixel check
     * compares against them through near.
     */
    static final int[] COLORS = {0xFFD03030, 0xFF30A030, 0xFF3050D0};
    File temp;

    @Before
    public void arrangeThreePicturesALyricAndASong() throws Exception {
        // Permissions come first because every file below is written under external storage.
        TestSupport.grantStorage();
        temp = TestSupport.tempFolder();
        // Each picture is written twice in the same colour, as d<i>.jpg and temp<i>.jpg. The
        // wide-picture test rewrites only d1.jpg and then finds temp1.jpg 640 wide, so temp
        // pictures are expected to be rebuilt from the d pictures.
        for (int i = 1; i <= 3; i++) {
            TestSupport.writeJpeg(new File(temp, "d" + i + ".jpg"), 320, 240, COLORS[i - 1]);
            TestSupport.writeJpeg(new File(temp, "temp" + i + ".jpg"), 320, 240, COLORS[i - 1]);
        }
        // The song holds 64 zero bytes; its length comes only from the shadow player entry
        // registered below.
        File song = new File(TestSupport.appFolder(), "song.mp3");
        try (FileOutputStream out = new FileOutputStream(song)) {
            out.write(new byte[64]);
        }
        Lyrics_SetLyricsActivity.songPath = song.getPath();
        // 600000 ms is ten minutes, far beyond any test's simulated clock, so the song never ends
        // mid-test; the 0 is the preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(600000, 0));
        // The preview reads these static fields when it opens, so a test that wants another lyric
        // must set them before open().
        Lyrics_SetLyricsActivity.lyricFiles = new String[]{"sunny_road.txt"};
        Lyrics_SetLyricsActivity.selectedLyricIndex = 0;
    }

    /**
     * Advances the paused main looper's clock by ms, running every task and delayed message that
     * falls due in that span.
     */
    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Colours count as near when the summed red, green and blue differences stay under 60, with
     * alpha ignored. JPEG shifts colours a little, so exact equality would fail. For example,
     * 0xFFD03030 against 0xFFC83838 gives 8+8+8=24, which is near.
     */
    static boolean near(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b)) < 60;
    }

    /**
     * Reads the centre pixel of the preview's picture, (160,120) for a 320x240 bitmap; the cast
     * expects a BitmapDrawable.
     */
    static int shown(Lyrics_Preview p) {
        Bitmap b = ((BitmapDrawable) p.imagePreview.getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /**
     * setup() takes the activity through create, start and resume; the 10 ms idle then runs work
     * posted at start, such as starting playback.
     */
    Lyrics_Preview open() {
        Lyrics_Preview p = Robolectric.buildActivity(Lyrics_Preview.class).setup().get();
        idleFor(10);
        return p;
    }

    /** Runs the lyric timers (500 ms a line) and the picture task until the progress dialog closes. */
    static void waitDrawn() throws InterruptedException {
        // The 60 s limit is wall-clock time. Each pass pairs 100 ms of simulated time with a 5 ms
        // real sleep, so work on other threads can progress.
        long end = System.currentTimeMillis() + 60000;
        // Fails at once if no redraw was started, instead of passing with nothing drawn.
        assertTrue(Lyrics_Preview.progressDialog.isShowing());
        while (Lyrics_Preview.progressDialog.isShowing()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idleFor(100);
            Thread.sleep(5);
        }
    }

    /**
     * Opens the gravity chooser, clicks the corner view with the given id, then waits for the
     * redraw to finish.
     */
    void tapCorner(Lyrics_Preview p, int id) throws InterruptedException {
        p.findViewById(R.id.set_gravity).performClick();
        p.findViewById(id).performClick();
        waitDrawn();
    }

    /** The corners (0 top-left .. 3 bottom-right) where ly1..ly8.png hold text. */
    int[] lyricCorners() {
        // Probes each snapshot 8 px in from every corner, in the order top-left, top-right,
        // bottom-left, bottom-right; w = width-9 puts the right-hand probe 8 px from the right
        // edge. A pixel with alpha over 128 marks text. The last opaque corner wins, and -1 means
        // no text was found. For example, a 200x50 image is probed at (8,8), (191,8), (8,41) and
        // (191,41).
        int[] corners = new int[8];
        for (int i = 0; i < 8; i++) {
            Bitmap b = BitmapFactory.decodeFile(new File(temp, "ly" + (i + 1) + ".png").getPath());
            int w = b.getWidth() - 9, h = b.getHeight() - 9;
            int[][] probes = {{8, 8}, {w, 8}, {8, h}, {w, h}};
            corners[i] = -1;
            for (int c = 0; c < 4; c++) {
                if (Color.alpha(b.getPixel(probes[c][0], probes[c][1])) > 128) {
                    corners[i] = c;
                }
            }
        }
        return corners;
    }

    /**
     * The first child of textLayout is the first lyric line; the font and colour tests compare it
     * with the static lyricText.
     */
    static TextView firstLine(Lyrics_Preview p) {
        return (TextView) p.textLayout.getChildAt(0);
    }

    /**
     * The first picture shows at once and the second after 4000 ms, so each picture is expected on
     * screen for 4 s.
     */
    @Test
    public void showsFirstPictureAndPlaysSlideshow() {
        Lyrics_Preview p = open();
        assertTrue(p.mediaPlayer.isPlaying());
        assertTrue(near(COLORS[0], shown(p)));
        idleFor(4000);
        assertTrue(near(COLORS[1], shown(p)));
    }

    /**
     * Pausing after 4 s brings back the first picture, so pause rewinds the slideshow rather than
     * freezing it. The picture stays unchanged for 8 s, and after play the second picture again
     * takes 4 s to appear.
     */
    @Test
    public void playPauseStopsAndRestarts() {
        Lyrics_Preview p = open();
        idleFor(4000);
        p.playPauseButton.performClick();
        assertFalse(p.mediaPlayer.isPlaying());
        assertTrue(near(COLORS[0], shown(p)));
        idleFor(8000);
        assertTrue(near(COLORS[0], shown(p)));
        p.playPauseButton.performClick();
        assertTrue(p.mediaPlayer.isPlaying());
        idleFor(4000);
        assertTrue(near(COLORS[1], shown(p)));
    }

    /**
     * Every snapshot must hold its text top-left. Each 320x240 picture must come back 320 high:
     * row 200 keeps the colour, row 300 is black padding, and (8,8) no longer matches because the
     * lyric covers it.
     */
    @Test
    public void topLeftDrawsLyricsOverThePictures() throws Exception {
        Lyrics_Preview p = open();
        tapCorner(p, R.id.top_left);
        assertArrayEquals(new int[]{0, 0, 0, 0, 0, 0, 0, 0}, lyricCorners());
        for (int i = 1; i <= 3; i++) {
            Bitmap b = BitmapFactory.decodeFile(new File(temp, "temp" + i + ".jpg").getPath());
            assertEquals(320, b.getHeight());
            assertFalse(near(COLORS[i - 1], b.getPixel(8, 8)));
            assertTrue(near(COLORS[i - 1], b.getPixel(300, 200)));
            assertTrue(near(Color.BLACK, b.getPixel(300, 300)));
        }
    }

    @Test
    public void bottomRightPutsTheLinesThere() throws Exception {
        Lyrics_Preview p = open();
        tapCorner(p, R.id.bottom_right);
        // Choosing bottom-right puts the text of all eight snapshots in corner 3.
        assertArrayEquals(new int[]{3, 3, 3, 3, 3, 3, 3, 3}, lyricCorners());
    }

    @Test
    public void aPictureWiderThanTheScreenGetsTheLyricInItsCorner() throws Exception {
        // d1.jpg is rewritten at 640x480 before the preview opens. Probing (620,620) needs temp1
        // to be at least 621 high, and a non-black pixel there means lyric text sits in the wide
        // picture's own bottom-right corner.
        TestSupport.writeJpeg(new File(temp, "d1.jpg"), 640, 480, COLORS[0]);
        tapCorner(open(), R.id.bottom_right);
        Bitmap b = BitmapFactory.decodeFile(new File(temp, "temp1.jpg").getPath());
        assertEquals(640, b.getWidth());
        assertFalse(near(Color.BLACK, b.getPixel(620, 620)));
    }

    @Test
    public void aTenLineLyricDrawnAgainKeepsLineTwoOnPictureTwo() throws Exception {
        // This lyric file holds ten lines, so a ly10.png snapshot is expected as well.
        Lyrics_SetLyricsActivity.lyricFiles = new String[]{"city_rain.txt"};
        Lyrics_Preview p = open();
        tapCorner(p, R.id.top_left);
        // The extra 2000 ms lets the 500 ms line timers run on to the tenth line.
        idleFor(2000);
        assertTrue(new File(temp, "ly10.png").exists());
        // After redrawing bottom-right, temp2's top-left pixel is the plain picture colour again.
        // The earlier top-left text is therefore not kept, and (311,311) must now carry text.
        tapCorner(p, R.id.bottom_right);
        Bitmap b = BitmapFactory.decodeFile(new File(temp, "temp2.jpg").getPath());
        assertTrue(near(COLORS[1], b.getPixel(8, 8)));
        assertFalse(near(Color.BLACK, b.getPixel(311, 311)));
    }

    @Test
    public void aLyricSnapshotThatCannotBeWrittenStillClosesTheDialog() throws Exception {
        Lyrics_Preview p = open();
        // A directory named ly8.png, made non-empty by its child, blocks writing that snapshot.
        // The test only requires waitDrawn to see the dialog close.
        assertTrue(new File(temp, "ly8.png/x").mkdirs());
        tapCorner(p, R.id.top_left);
    }

    @Test
    public void randomCyclesTheTables() throws Exception {
        Lyrics_Preview p = open();
        tapCorner(p, R.id.random);
        // Each random press moves on to the next table of corners; the third table is passed
        // through without being checked.
        assertArrayEquals(new int[]{0, 2, 1, 3, 3, 3, 3, 1}, lyricCorners());
        tapCorner(p, R.id.random);
        assertArrayEquals(new int[]{1, 3, 0, 2, 3, 1, 3, 3}, lyricCorners());
        tapCorner(p, R.id.random);
        tapCorner(p, R.id.random);
        assertArrayEquals(new int[]{2, 1, 3, 0, 3, 1, 3, 3}, lyricCorners());
    }

    @Test
    public void fontFromStyleScreenRedraws() throws Exception {
        Lyrics_Preview p = open();
        // The font screen changes the static lyricText itself, before any result is delivered, as
        // the assertNotSame below shows.
        Typeface before = Lyrics_Preview.lyricText.getTypeface();
        p.styleButton.performClick();
        Intent request = shadowOf(p).getNextStartedActivity();
        Activity fonts = Robolectric.buildActivity(Lyrics_SelectFontActivity.class, request).setup().get();
        GridView grid = fonts.findViewById(R.id.stylelist);
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        assertTrue(fonts.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(fonts).getResultCode());
        Typeface font = Lyrics_Preview.lyricText.getTypeface();
        assertNotSame(before, font);
        // The result is handed to the preview by hand because the two activities are built
        // separately; this is what starts the redraw.
        shadowOf(p).receiveResult(request, Activity.RESULT_OK, shadowOf(fonts).getResultIntent());
        waitDrawn();
        assertTrue(new File(temp, "ly8.png").exists());
        assertSame(font, firstLine(p).getTypeface());
    }

    @Test
    public void colourDialogOkAppliesCancelDoesNot() throws Exception {
        Lyrics_Preview p = open();
        p.colorButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ColorPicker) dialog.findViewById(R.id.picker)).setColor(0xFF2060FF);
        // Cancel must close the dialog, leave the text white and start no redraw, so the progress
        // dialog stays hidden.
        dialog.findViewById(R.id.cancel).performClick();
        idleFor(10);
        assertFalse(dialog.isShowing());
        assertEquals(Color.WHITE, Lyrics_Preview.lyricText.getCurrentTextColor());
        assertFalse(Lyrics_Preview.progressDialog.isShowing());

        p.colorButton.performClick();
        dialog = ShadowDialog.getLatestDialog();
        ColorPicker picker = dialog.findViewById(R.id.picker);
        picker.setColor(0xFF2060FF);
        // The expected colour is whatever the picker reports, not the constant passed to setColor.
        int chosen = picker.getColor();
        assertNotEquals(Color.WHITE, chosen);
        dialog.findViewById(R.id.ok).performClick();
        waitDrawn();
        assertEquals(chosen, Lyrics_Preview.lyricText.getCurrentTextColor());
        assertEquals(chosen, firstLine(p).getCurrentTextColor());
        assertTrue(new File(temp, "ly8.png").exists());
    }

    @Test
    public void eachThemeRedrawsWithItsStyleAndColour() throws Exception {
        Lyrics_Preview p = open();
        // Theme at position i must set lyricsStyle to i+1. The first line is white for themes 1 to
        // 3 and black for theme 4.
        byte[][] drawn = new byte[4][];
        for (int i = 0; i < 4; i++) {
            p.themeButton.performClick();
            Intent request = shadowOf(p).getNextStartedActivity();
            Activity themes = Robolectric.buildActivity(Lyrics_Select_Theme.class, request).setup().get();
            GridView grid = themes.findViewById(R.id.stylelist);
            assertEquals(4, grid.getAdapter().getCount());
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            assertEquals(i + 1, Lyrics_Preview.lyricsStyle);
            assertEquals(Activity.RESULT_OK, shadowOf(themes).getResultCode());
            shadowOf(p).receiveResult(request, Activity.RESULT_OK, shadowOf(themes).getResultIntent());
            waitDrawn();
            assertEquals(i == 3 ? Color.BLACK : Color.WHITE, firstLine(p).getCurrentTextColor());
            // Raw PNG bytes are compared, so any pixel difference makes two themes count as
            // distinct.
            drawn[i] = Files.readAllBytes(new File(temp, "ly1.png").toPath());
            for (int j = 0; j < i; j++) {
                assertFalse("theme " + (i + 1) + " draws like theme " + (j + 1), Arrays.equals(drawn[i], drawn[j]));
            }
        }
    }
}
