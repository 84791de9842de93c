/*
 * Opens Edit with three generated photo picks (red, green and blue), waits for it to write zim1 to
 * zim3 into the temp folder, then drives it the way a user would. Pages are found in the view
 * pager by their distance from the centre. Each child screen is replayed by peeking the activity
 * Edit started, running that screen, and giving its result back to Edit through receiveResult. The
 * crop helper skips the real crop screen: it puts the cropped bitmap into Lyrics_Edit.baseBitmap
 * and returns OK. Checks read Lyrics_Edit's static bitmaps, the drawables that are shown and the
 * zim files saved on disk.
 */
package com.zalteren.photovideomakerwithlyrics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.zalteren.photovideomakerwithlyrics.ultraviewpager.Lyrics_UltraViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The Edit screen, from three picked photos. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditTest {
    /**
     * Colours of the three picks in pick order; pick i is written as p0.jpg, p1.jpg and p2.jpg
     * under DCIM.
     */
    static final int[] picks = {Color.RED, Color.GREEN, Color.BLUE};
    Lyrics_Edit edit;

    @Before
    public void openEditWithThreePicks() throws Exception {
        // Storage is granted first, because the picks are written under external storage.
        TestSupport.grantStorage();
        // selectedPaths is static, so it is emptied before the three new paths go in.
        Lyrics_DetailModel.selectedPaths.clear();
        for (int i = 0; i < 3; i++) {
            File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/p" + i + ".jpg");
            // Each photo is a 90x60 JPEG of one colour; writeJpeg returns the file, so its path is
            // added directly.
            Lyrics_DetailModel.selectedPaths.add(TestSupport.writeJpeg(photo, 90, 60, picks[i]).getPath());
        }
        // Setup runs Edit's create, start and resume before the wait below begins.
        edit = Robolectric.buildActivity(Lyrics_Edit.class).setup().get();
        // The test waits, up to 10000 ms, until the third temp copy zim3.jpg exists.
        TestSupport.idleUntil(() -> zim(3).exists(), 10000);
        // A further 150 ms of looper time lets work posted with a short delay run before the test
        // begins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
    }

    @Test
    public void picksShowAsPagesGoingRoundWithNeighboursSmaller() {
        // centre: first pick; right: second; left: the last, as the loop goes round
        assertTrue(near(Color.RED, colour(pageAt(0))));
        assertTrue(near(Color.GREEN, colour(pageAt(1))));
        assertTrue(near(Color.BLUE, colour(pageAt(-1))));
        // The centre page is 65 % of the pager's width, give or take 2 pixels; e.g. a 320-wide
        // pager gives a page about 208 wide.
        assertEquals(Lyrics_Edit.viewPager.getWidth() * 0.65, pageAt(0).getWidth(), 2);
        // The neighbour is drawn scaled down, so its scaleX is below the centre page's.
        assertTrue(pageAt(1).getScaleX() < pageAt(0).getScaleX());
        // Edit also leaves an executable file named ffmpeg in its files directory.
        assertTrue(new File(edit.getFilesDir(), "ffmpeg").canExecute());
    }

    @Test
    public void tappingThePageOpensCropAndItsResultOpensTheTools() {
        // Crops the page one to the right of centre, handing back a yellow picture.
        Intent crop = crop(1, base(Color.YELLOW));
        assertEquals(Lyrics_Image_Crop.class.getName(), crop.getComponent().getClassName());
        // The page right of centre is the second pick, so the crop screen is given zim2.jpg.
        assertTrue(Lyrics_DetailModel.imageUri.getPath().endsWith("/zim2.jpg"));
        // After a crop the tools layout is shown and the page strip is hidden, and the ImageView
        // shows the very bitmap object the crop returned.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.edit_lay).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.rrll).getVisibility());
        assertSame(Lyrics_Edit.baseBitmap, shown(R.id.user_image));
    }

    @Test
    public void eachToolChangesThePictureAndDoneKeepsIt() {
        crop(1, base(Color.YELLOW));
        // Each call must change baseBitmap's pixels and show the new picture: brightness is set to
        // 300, saturation to 0 and the soft-edge bar to 10.
        tool(R.id.bright_btn, R.id.bright_seek, 300, R.id.bright_done);
        tool(R.id.saturation_btn, R.id.saturation_seek, 0, R.id.saturation_done);
        tool(R.id.sharp_btn, R.id.dark_seek, 10, R.id.dark_done);
        // Rotate and both flips act on a single tap, so 0 is passed for the bar, the progress and
        // the done button.
        tool(R.id.rotate_btn, 0, 0, 0);
        tool(R.id.flip_btn, 0, 0, 0);
        tool(R.id.flip_ud_btn, 0, 0, 0);
    }

    @Test
    public void frameAndEffectShowOverThePicture() throws Exception {
        crop(1, base(Color.YELLOW));
        // Frame item 1 puts a drawable into frame_img straight away.
        pickFromList(R.id.frame_btn, R.id.frame_list, 1);
        assertNotNull(((ImageView) edit.findViewById(R.id.frame_img)).getDrawable());
        pickFromList(R.id.effect_btn, R.id.effect_list, 1);
        ImageView effect = edit.findViewById(R.id.effect_img);
        // The effect drawable can appear later, so the test waits up to 10000 ms for it; picking
        // item 0 afterwards clears it back to null.
        TestSupport.idleUntil(() -> effect.getDrawable() != null, 10000);
        pickFromList(R.id.effect_btn, R.id.effect_list, 0);
        assertEquals(null, effect.getDrawable());
    }

    @Test
    public void doneWritesTheEditedPageBackToItsOwnFileOnly() throws Exception {
        // The two untouched pages are read before editing so their bytes can be compared after
        // saving.
        byte[] first = Files.readAllBytes(zim(1).toPath()), third = Files.readAllBytes(zim(3).toPath());
        crop(1, base(Color.YELLOW));
        pickFromList(R.id.frame_btn, R.id.frame_list, 1);
        edit.findViewById(R.id.done2).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        // Only zim2, the edited page, is rewritten; zim1 and zim3 keep exactly the same bytes.
        assertArrayEquals(first, Files.readAllBytes(zim(1).toPath()));
        assertArrayEquals(third, Files.readAllBytes(zim(3).toPath()));
        Bitmap saved = BitmapFactory.decodeFile(zim(2).getPath());
        // The saved page's centre is still the yellow crop, and near the corner at (3,3) it
        // carries frame 1's border colour; both are compared with near() because the file is a
        // JPEG.
        assertTrue(near(Color.YELLOW, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2)));
        assertTrue(near(Color.rgb(229, 57, 53), saved.getPixel(3, 3))); // frame1's border
        // Saving shows the page strip again, with the pager on item 1.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.rrll).getVisibility());
        assertEquals(1, Lyrics_Edit.viewPager.getCurrentItem());
    }

    @Test
    public void stickerTextAndStrokeComeBackOverThePageAndDoneKeepsThem() {
        crop(1, base(Color.YELLOW));
        // The FrameLayout that holds the sticker views laid over the page.
        FrameLayout stickers = edit.findViewById(R.id.frame);
        pickSticker();
        edit.findViewById(R.id.text_btn).performClick();
        Lyrics_AddText text = screen(Lyrics_AddText.class);
        ((EditText) text.findViewById(R.id.text_input)).setText("Hello");
        text.findViewById(R.id.done).performClick();
        returnFrom(text);
        // One picked sticker and one text sticker make two children.
        assertEquals(2, stickers.getChildCount());
        edit.findViewById(R.id.paint_btn).performClick();
        Lyrics_DrawLay draw = screen(Lyrics_DrawLay.class);
        // The drawing screen is a square as wide as the display, so the stroke is given in that
        // size.
        int side = edit.getResources().getDisplayMetrics().widthPixels;
        // DOWN at x = side / 10, then MOVE and UP at x = side * 0.9, all at y = side / 10; e.g. a
        // 320 side draws from (32,32) to (288,32).
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            float x = action == MotionEvent.ACTION_DOWN ? side / 10f : side * 0.9f;
            draw.drawView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, side / 10f, 0));
        }
        draw.findViewById(R.id.done).performClick();
        returnFrom(draw);

        edit.findViewById(R.id.done2).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        Bitmap saved = BitmapFactory.decodeFile(zim(2).getPath());
        assertFalse(near(Color.YELLOW, saved.getPixel(side / 2, side / 2))); // the stickers lie over the middle
        assertTrue(Color.green(saved.getPixel(side / 2, side / 10)) < 150); // the red stroke
        // After saving, the sticker frame is empty again.
        assertEquals(0, stickers.getChildCount());
    }

    @Test
    public void cropBackShowsThePagesAgain() {
        // The tap starts crop; getNextStartedActivity takes that intent off the started list so it
        // can be answered with CANCELED.
        pageAt(0).performClick();
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        // A cancelled crop shows the page strip again and hides the tools.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.rrll).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.edit_lay).getVisibility());
    }

    @Test
    public void aStickerLeftWithBackIsNotOnTheNextPage() {
        // A sticker is placed on the centre page and the page is left with back2; the left page is
        // then cropped and must start with no stickers.
        crop(0, base(Color.YELLOW));
        pickSticker();
        edit.findViewById(R.id.back2).performClick();
        crop(-1, base(Color.YELLOW));
        assertEquals(0, ((FrameLayout) edit.findViewById(R.id.frame)).getChildCount());
    }

    @Test
    public void panelDoneKeepsATurnAndSoftEdgeZeroKeepsThePage() {
        crop(1, base(Color.YELLOW));
        // The 80x60 crop is turned first, so a turn that is kept makes it 60 wide.
        edit.findViewById(R.id.rotate_btn).performClick();
        edit.findViewById(R.id.bright_btn).performClick();
        edit.findViewById(R.id.bright_done).performClick();
        Bitmap turned = Lyrics_Edit.baseBitmap;
        // Opening brightness and pressing its done button without moving the bar still keeps the
        // turn.
        assertEquals(60, turned.getWidth());
        edit.findViewById(R.id.sharp_btn).performClick();
        SeekBar softEdge = edit.findViewById(R.id.dark_seek);
        softEdge.setProgress(10);
        softEdge.setProgress(0);
        edit.findViewById(R.id.dark_done).performClick();
        // Moving the soft-edge bar to 10 and back to 0 before done must leave baseBitmap as the
        // very object left by the turn.
        assertSame(turned, Lyrics_Edit.baseBitmap);
    }

    @Test
    public void aPictureThatCannotBeWrittenEndsTheLoading() throws Exception {
        // zim2.jpg is swapped for a folder of the same name, so writing that picture fails; the
        // delete and the mkdirs must both succeed for the setup to count.
        assertTrue(zim(2).delete() && new File(zim(2), "x").mkdirs());
        Lyrics_Edit second = Robolectric.buildActivity(Lyrics_Edit.class).setup().get();
        // A second Edit opened over the broken folder must still hide its progress dialog within
        // 10000 ms.
        TestSupport.idleUntil(() -> !second.progressDialog.isShowing(), 10000);
    }

    /**
     * Opens the sticker picker from Edit, taps its first cell and hands the picker's result back
     * to Edit.
     */
    void pickSticker() {
        edit.findViewById(R.id.sticker_btn).performClick();
        Lyrics_Select_Sticker sticker = screen(Lyrics_Select_Sticker.class);
        GridView grid = sticker.findViewById(R.id.grid);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        returnFrom(sticker);
    }

    /** The screen Edit has just started, as the user sees it. */
    <T extends Activity> T screen(Class<T> type) {
        // peek leaves the intent on Edit's started list, so returnFrom can still take it with
        // getNextStartedActivity later.
        Intent started = shadowOf(edit).peekNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        // The screen is built from the exact intent Edit sent, so it sees Edit's extras.
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** Hands the finished screen's result back to Edit, as the framework does. */
    void returnFrom(Activity screen) {
        // A screen that has not finished has no result to give back, so this is checked first.
        assertTrue(screen.isFinishing());
        // Takes the intent that screen() only peeked and delivers the screen's result code and
        // data to Edit.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backDeletesTheTempFolder() {
        edit.findViewById(R.id.back).performClick();
        assertFalse(TestSupport.tempFolder().exists());
        assertTrue(edit.isFinishing());
    }

    /**
     * Temp copy of pick n, counted from 1: zim1.jpg is the first pick.
     */
    static File zim(int n) {
        return new File(TestSupport.tempFolder(), "zim" + n + ".jpg");
    }

    /** One colour with a grey mark in the top-left, so turns and flips show. */
    static Bitmap base(int color) {
        // 80x60, so a quarter turn makes it 60 wide, as the panel test checks.
        Bitmap b = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        Paint mark = new Paint();
        mark.setColor(Color.GRAY);
        // A 20x15 grey block in the top-left; a turn or flip moves it to another corner, so the
        // pixels always differ from before.
        new Canvas(b).drawRect(0, 0, 20, 15, mark);
        return b;
    }

    /** Taps the page that far from the centre; the crop screen hands back the cropped picture. */
    Intent crop(int offset, Bitmap cropped) {
        // Takes the crop intent Edit started, puts the chosen crop into baseBitmap, then returns
        // RESULT_OK with no data, the same state the real crop screen leaves when it is done.
        pageAt(offset).performClick();
        Intent started = shadowOf(edit).getNextStartedActivity();
        Lyrics_Edit.baseBitmap = cropped;
        shadowOf(edit).receiveResult(started, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    void tool(int button, int seek, int progress, int done) {
        // The picture before the tool; sameAs later compares pixels, so the tool must really
        // change the image, not just replace the object.
        Bitmap before = Lyrics_Edit.baseBitmap;
        edit.findViewById(button).performClick();
        // A seek id of 0 means a tool used by tapping alone, with no bar and no done button.
        if (seek != 0) {
            ((SeekBar) edit.findViewById(seek)).setProgress(progress);
            edit.findViewById(done).performClick();
        }
        assertFalse(before.sameAs(Lyrics_Edit.baseBitmap));
        // The ImageView must show the new base picture, compared by pixels.
        assertTrue(Lyrics_Edit.baseBitmap.sameAs(shown(R.id.user_image)));
    }

    void pickFromList(int button, int list, int position) {
        // The button is tapped only when the list is not yet visible, so a second pick from the
        // same list does not tap it again.
        if (edit.findViewById(list).getVisibility() != View.VISIBLE) {
            edit.findViewById(button).performClick();
        }
        // Draining the looper lets the RecyclerView lay out its items; before layout,
        // findViewHolderForAdapterPosition returns null.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder cell = ((RecyclerView) edit.findViewById(list)).findViewHolderForAdapterPosition(position);
        cell.itemView.performClick();
    }

    /**
     * The bitmap behind the ImageView with that id; it throws if the drawable is missing or is not
     * a BitmapDrawable.
     */
    Bitmap shown(int id) {
        return ((BitmapDrawable) ((ImageView) edit.findViewById(id)).getDrawable()).getBitmap();
    }

    /** The page that many pages from the centre. */
    static View pageAt(int offset) {
        Lyrics_UltraViewPager pager = Lyrics_Edit.viewPager;
        // Pages sit one content width apart, the pager's width minus its side padding.
        int width = pager.getWidth() - pager.getPaddingLeft() - pager.getPaddingRight();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // A child's left edge, less the scroll and the left padding, equals offset times the
            // content width; e.g. with width 208 the right neighbour is at 208 and the left one at
            // -208.
            if (child.getLeft() - pager.getScrollX() - pager.getPaddingLeft() == offset * width) {
                return child;
            }
        }
        // A missing page fails the test here instead of returning null.
        throw new AssertionError("no page at " + offset);
    }

    static int colour(View page) {
        Bitmap b = ((BitmapDrawable) ((ImageView) page).getDrawable()).getBitmap();
        // The page bitmap's centre pixel, well away from its edges.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    static boolean near(int a, int b) {
        // Sum of the absolute red, green and blue differences, ignoring alpha, must stay under 60;
        // e.g. (250,5,5) against pure red sums to 15, which counts as near.
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b)) < 60;
    }
}
