/*
 * Drives the Edit sub-screens (crop, sticker picker, text, drawing) one at a time under
 * Robolectric with native graphics. Each screen gets its input through the static fields of
 * Lyrics_Edit and Lyrics_DetailModel, and its output is read back from the same statics. Touches
 * go through small helpers that dispatch synthetic MotionEvents. Results are checked pixel by
 * pixel, either in the bitmap a screen leaves behind or in a snapshot of a view drawn onto a
 * canvas, together with the screen's result code and whether it is finishing. The sticker view is
 * also tested on its own: a drag, a scale by its handle, and a delete reported through its
 * listener.
 */
package com.zalteren.photovideomakerwithlyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.zalteren.photovideomakerwithlyrics.sticker.Lyrics_StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Edit's own screens (crop, sticker, text, draw) and the sticker view they feed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditScreensTest {

    /**
     * Sends one synthetic event at (x, y) with zero down and event times, and returns whether the
     * view consumed it; the sticker test relies on a false return to see a touch that missed.
     */
    private static boolean touch(View v, int action, float x, float y) {
        return v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * A whole gesture: down at the start, a move to the midpoint, a move to the end, then up at
     * the end, so the view sees two move steps instead of one jump; e.g. (160,160) to (200,160)
     * passes through (180,160).
     */
    private static void drag(View v, float x0, float y0, float x1, float y1) {
        touch(v, MotionEvent.ACTION_DOWN, x0, y0);
        touch(v, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
        touch(v, MotionEvent.ACTION_MOVE, x1, y1);
        touch(v, MotionEvent.ACTION_UP, x1, y1);
    }

    /**
     * Creates, starts and resumes the activity, then drains the main looper so work it posted has
     * run before the test touches its views.
     */
    private static <T extends Activity> T start(Class<T> cls) {
        T activity = Robolectric.buildActivity(cls).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Opens the crop screen on a 256x128 page, red on the left half and blue on the right. */
    private static Lyrics_Image_Crop startCrop() throws Exception {
        Bitmap page = Bitmap.createBitmap(256, 128, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        // Covers x 128..256 in blue, leaving x 0..128 red, so the centre line of the page is where
        // the two colours meet.
        new Canvas(page).drawRect(128, 0, 256, 128, blue);
        // The page is saved as JPEG into the temp folder and handed to the crop screen by Uri, so
        // the colours it reads back are slightly blurred near the red/blue edge.
        File file = new File(TestSupport.tempFolder(), "zim1.jpg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            page.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        Lyrics_DetailModel.imageUri = Uri.parse("file:///" + file.getPath());
        // Edit is only created, not set up, and stored in the static before start(), so it is in
        // place while the crop screen is created.
        Lyrics_Edit.currentActivity = Robolectric.buildActivity(Lyrics_Edit.class).get();
        return start(Lyrics_Image_Crop.class);
    }

    @Test
    public void cropToLeftHalfGivesOnlyTheLeftColour() throws Exception {
        Lyrics_Image_Crop crop = startCrop();
        // image is a rectangle in the crop view's own coordinates; the drag runs from its
        // bottom-right corner to the middle of its bottom edge, pulling the crop's right side in
        // to the line where red meets blue.
        RectF image = crop.cropView.image;
        drag(crop.cropView, image.right, image.bottom, image.centerX(), image.bottom);
        crop.findViewById(R.id.done).performClick();

        Bitmap base = Lyrics_Edit.baseBitmap;
        // The left half of the 256x128 page is 128x128, so the cropped base bitmap must come out
        // square.
        assertEquals(base.getWidth(), base.getHeight());
        // JPEG blurs colours a pixel or two across the edge, so the last 3 % of columns are skipped.
        int w = base.getWidth() * 97 / 100;
        // With stride w, getPixels copies only the first w columns of each row; e.g. a 320-wide
        // result gives w = 320 * 97 / 100 = 310, so columns 0..309 are read.
        int[] pixels = new int[w * base.getHeight()];
        base.getPixels(pixels, 0, w, 0, 0, w, base.getHeight());
        for (int p : pixels) {
            // Every kept pixel must be plainly red, red above 200 and blue below 60; the hex
            // string names the pixel that fails.
            assertTrue(Integer.toHexString(p), Color.red(p) > 200 && Color.blue(p) < 60);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        assertTrue(crop.isFinishing());
    }

    @Test
    public void cropBackCancels() throws Exception {
        Lyrics_Image_Crop crop = startCrop();
        crop.findViewById(R.id.back).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        assertTrue(crop.isFinishing());
    }

    @Test
    public void tappedStickerCellBecomesTheStickerBitmap() {
        // The static is set before start(), so the picker is created with this value already in
        // place.
        Lyrics_Edit.activeTool = 0;
        Lyrics_Select_Sticker screen = start(Lyrics_Select_Sticker.class);
        GridView grid = screen.findViewById(R.id.grid);
        // The second cell; performItemClick with position 1 and id 1 is what the grid's item
        // listener receives.
        ImageView cell = (ImageView) grid.getChildAt(1);
        grid.performItemClick(cell, 1, 1);

        // sameAs compares size, config and pixels, so the sticker bitmap must hold the same
        // picture as the tapped cell, whether or not it is the same object.
        assertTrue(((BitmapDrawable) cell.getDrawable()).getBitmap().sameAs(Lyrics_Edit.stickerBitmap));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void typedTextBecomesTheStickerBitmap() {
        Lyrics_AddText screen = start(Lyrics_AddText.class);
        ((EditText) screen.findViewById(R.id.text_input)).setText("Hello");
        screen.findViewById(R.id.done).performClick();

        Bitmap text = Lyrics_Edit.stickerBitmap;
        // One line of text gives a bitmap wider than it is tall.
        assertTrue(text.getWidth() > text.getHeight());
        int[] pixels = new int[text.getWidth() * text.getHeight()];
        text.getPixels(pixels, 0, text.getWidth(), 0, 0, text.getWidth(), text.getHeight());
        // The bitmap must hold at least one pixel exactly opaque white and at least one pixel with
        // alpha 0.
        assertTrue(Arrays.stream(pixels).anyMatch(p -> p == Color.WHITE));
        assertTrue(Arrays.stream(pixels).anyMatch(p -> Color.alpha(p) == 0));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void blankTextIsRefused() {
        // Cleared first, so the null check at the end shows the refused text stored nothing.
        Lyrics_Edit.stickerBitmap = null;
        Lyrics_AddText screen = start(Lyrics_AddText.class);
        ((EditText) screen.findViewById(R.id.text_input)).setText("   ");
        screen.findViewById(R.id.done).performClick();

        // Spaces alone count as blank: a toast is shown, the screen stays open and stickerBitmap
        // stays null.
        assertEquals("Please type a text", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertNull(Lyrics_Edit.stickerBitmap);
    }

    @Test
    public void strokeLandsInTheDrawBitmapOverThePage() {
        // An 80x40 page, twice as wide as it is high, so fitting it leaves margins above and
        // below.
        Bitmap page = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.BLUE);
        Lyrics_Edit.baseBitmap = page;
        Lyrics_DrawLay screen = start(Lyrics_DrawLay.class);
        // A horizontal stroke along y 100, from x 40 to 200, in the draw view's coordinates.
        drag(screen.drawView, 40, 100, 200, 100);
        // The page is fitted as in Edit: 320x160, centred in the 320 square.
        View area = screen.findViewById(R.id.draw_area);
        // Fitted to 320x160 and centred in the 320 square, the page covers y 80..240. So (120,100)
        // lies on the stroke, (120,200) on the blue page below it, and (120,40) in the grey margin
        // above the page.
        assertEquals(0xFFE53935, pixel(area, 120, 100));
        assertEquals(Color.BLUE, pixel(area, 120, 200));
        assertEquals(0xFFEEEEEE, pixel(area, 120, 40));
        screen.findViewById(R.id.done).performClick();

        // The saved drawing is a square as wide as the display and uses the draw view's
        // coordinates: the stroke pixel at (120,100) is opaque, and (120,150), off the stroke, is
        // fully transparent.
        Bitmap drawing = Lyrics_Edit.drawBitmap;
        int width = screen.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width, drawing.getWidth());
        assertEquals(width, drawing.getHeight());
        assertEquals(255, Color.alpha(drawing.getPixel(120, 100)));
        assertEquals(0, Color.alpha(drawing.getPixel(120, 150)));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    /**
     * Draws the view into a new bitmap of its own size and reads one pixel, so the check sees
     * everything draw() paints. The view must already have a size, because createBitmap throws on
     * a zero width or height.
     */
    private static int pixel(View v, int x, int y) {
        Bitmap shot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(shot));
        return shot.getPixel(x, y);
    }

    @Test
    public void stickerDragsScalesAndDeletes() {
        // Listener calls are recorded in order, so the last assertion checks the whole history.
        List<String> calls = new ArrayList<>();
        Lyrics_StickerView sticker = new Lyrics_StickerView(RuntimeEnvironment.getApplication());
        Bitmap green = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        sticker.setBitmap(green);
        sticker.setOperationListener(new Lyrics_StickerView.OperationListener() {
            public void onDeleteClick() { calls.add("delete"); }
            public void onEdit(Lyrics_StickerView v) { calls.add("edit"); }
            public void onTop(Lyrics_StickerView v) { }
        });
        // The view has no parent, so it is laid out by hand at 320x320 before any touch.
        sticker.layout(0, 0, 320, 320);
        sticker.setInEdit(true);
        // Centred: 140..180 on both axes. A touch beside it is left to the views below.
        assertFalse(touch(sticker, MotionEvent.ACTION_DOWN, 40, 40));

        // Dragging from the middle by +40 in x moves the 40-wide sticker to x 180..220, so x 150
        // in its old place is clear and x 210 is green.
        drag(sticker, 160, 160, 200, 160);
        assertEquals(0, Color.alpha(pixel(sticker, 150, 160)));
        assertEquals(Color.GREEN, pixel(sticker, 210, 160));

        // The bottom-right handle (220,180) pulled to (260,220): three times as big about (200,160).
        drag(sticker, 220, 180, 260, 220);
        // Three times 40 is 120 about the centre (200,160), giving x 140..260 and y 100..220, so
        // both (150,160) and (250,210) fall inside.
        assertEquals(Color.GREEN, pixel(sticker, 150, 160));
        assertEquals(Color.GREEN, pixel(sticker, 250, 210));

        // The top-left handle, now at (140,100), deletes.
        touch(sticker, MotionEvent.ACTION_DOWN, 140, 100);
        // The full list is compared, so a missing, extra or reordered call from any of the touches
        // above fails the test.
        assertEquals(Arrays.asList("edit", "edit", "delete"), calls);
    }
}
