/*
 * Walks the main screen, its exit dialog and permission request, My Work and the saved-video
 * player under Robolectric. Fake videos are tiny files in the app's Video folder. The myWork
 * helper reaches My Work by tapping Main's button and building the screen from the intent Main
 * started. Checks read adapters, started intents, dialogs and VideoView paths. The looper is idled
 * after clicks so that dismissals and posted updates have run first.
 */
package com.zalteren.photovideomakerwithlyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Main, its exit dialog, My Work and the saved-video screen, as a user goes through them. */
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {

    /**
     * Runs everything queued on the main looper, so dismissals and posted updates happen before
     * the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File video(String name) throws IOException {
        // Placed in the Video folder under the app folder, and its parent folders are created if
        // needed.
        File file = new File(TestSupport.appFolder(), "Video/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The content is only a few bytes; the tests check only names, paths and whether the
            // file exists.
            out.write(new byte[]{0, 0, 0, 24});
        }
        return file;
    }

    /**
     * Created, started and resumed; unlike myWork(), this does not idle the looper.
     */
    private static Lyrics_MainActivity main() {
        return Robolectric.buildActivity(Lyrics_MainActivity.class).setup().get();
    }

    /** Opens My Work through Main's My Work button. */
    private static Lyrics_MyCreationActivity myWork() {
        Lyrics_MainActivity main = main();
        main.findViewById(R.id.mywork).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        Lyrics_MyCreationActivity myWork = Robolectric.buildActivity(Lyrics_MyCreationActivity.class, next).setup().get();
        idle();
        return myWork;
    }

    private static MyGridView grid(Lyrics_MyCreationActivity myWork) {
        return myWork.findViewById(R.id.gridview);
    }

    @Test
    public void rateOpensStorePage() {
        Lyrics_MainActivity main = main();
        main.findViewById(R.id.rate).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link carries the app's own package name.
        assertEquals(Uri.parse("market://details?id=" + main.getPackageName()), store.getData());
    }

    @Test
    public void backAsksBeforeClosing() {
        Lyrics_MainActivity main = main();
        // Back shows a dialog instead of closing: no keeps Main open, yes finishes it.
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.no).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.yes).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void aDenialAsksAgainUnlessTheUserSaidNeverAgain() {
        Lyrics_MainActivity main = main();
        // The request Main made while starting; its first permission is the one denied below.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        String storage = asked.requestedPermissions[0];
        // With the rationale flag true, a denial (-1, PERMISSION_DENIED) makes Main ask again, so
        // the last request is a new object.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(storage, true);
        main.onRequestPermissionsResult(100, asked.requestedPermissions, new int[]{-1});
        assertNotSame(asked, shadowOf(main).getLastRequestedPermission());
        asked = shadowOf(main).getLastRequestedPermission();
        // With the flag false, as after the user chose never to be asked again, a denial asks
        // nothing new and the last request stays the same.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(storage, false);
        main.onRequestPermissionsResult(100, asked.requestedPermissions, new int[]{-1});
        assertSame(asked, shadowOf(main).getLastRequestedPermission());
    }

    @Test
    public void resumeRemovesLeftoverTempFolder() throws IOException {
        // With storage granted, starting Main must remove the leftover zim1.jpg together with its
        // whole temp folder.
        TestSupport.grantStorage();
        File leftover = new File(TestSupport.tempFolder(), "zim1.jpg");
        leftover.getParentFile().mkdirs();
        assertTrue(leftover.createNewFile());
        main();
        assertFalse(TestSupport.tempFolder().exists());
    }

    @Test
    public void myWorkListsVideosNewestFirst() throws IOException {
        // Created in this order; the adapter must return them newest first, the reverse of
        // creation.
        File oldest = video("video_1000.mp4");
        File middle = video("video_2000.mp4");
        File newest = video("video_3000.mp4");
        MyGridView grid = grid(myWork());
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(newest.getAbsolutePath(), grid.getAdapter().getItem(0));
        assertEquals(middle.getAbsolutePath(), grid.getAdapter().getItem(1));
        assertEquals(oldest.getAbsolutePath(), grid.getAdapter().getItem(2));
        // expanded inside its ScrollView, the grid lays out both of its rows
        assertEquals(3, grid.getChildCount());
    }

    @Test
    public void deleteAsksThenRemovesTheVideo() throws IOException {
        File kept = video("video_1000.mp4");
        File gone = video("video_2000.mp4");
        Lyrics_MyCreationActivity myWork = myWork();
        // The first cell holds the newest video, video_2000, so its delete button targets that
        // file.
        grid(myWork).getChildAt(0).findViewById(R.id.delete).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        // Nothing is removed until the positive button is pressed.
        assertTrue(gone.exists());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(gone.exists());
        assertTrue(kept.exists());
        // After deleting, the adapter holds only the video that was kept.
        assertEquals(1, grid(myWork).getAdapter().getCount());
    }

    @Test
    public void shareOpensChooser() throws IOException {
        File file = video("video_1000.mp4");
        Lyrics_MyCreationActivity myWork = myWork();
        grid(myWork).getChildAt(0).findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(myWork).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, which carries a file Uri to the video.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void tapPlaysTheVideo() throws IOException {
        File file = video("video_1000.mp4");
        Lyrics_MyCreationActivity myWork = myWork();
        // Tapping the cell starts the player; the player is built from that intent and its
        // VideoView is given the video's path.
        grid(myWork).getChildAt(0).performClick();
        Intent next = shadowOf(myWork).getNextStartedActivity();
        assertEquals(Lyrics_SavedVideoActivity.class.getName(), next.getComponent().getClassName());
        Lyrics_SavedVideoActivity player = Robolectric.buildActivity(Lyrics_SavedVideoActivity.class, next).setup().get();
        VideoView videoView = player.findViewById(R.id.video_view);
        assertEquals(file.getAbsolutePath(), shadowOf(videoView).getVideoPath());
    }

    @Test
    public void newTempVideoIsKeptAndShowsInMyWork() throws IOException {
        File made = video("temp2.mp4");
        // lastVideoPath points at a freshly made temp2.mp4 before the player starts.
        Lyrics_DetailModel.lastVideoPath = made.getAbsolutePath();
        Lyrics_SavedVideoActivity player = Robolectric.buildActivity(Lyrics_SavedVideoActivity.class).setup().get();
        // The player moves the temp file to a new name in the same folder and updates
        // lastVideoPath, so the kept file is found from there.
        File kept = new File(Lyrics_DetailModel.lastVideoPath);
        assertFalse(made.exists());
        assertTrue(kept.exists());
        assertEquals(made.getParentFile(), kept.getParentFile());
        VideoView videoView = player.findViewById(R.id.video_view);
        assertEquals(kept.getAbsolutePath(), shadowOf(videoView).getVideoPath());
        // The kept video then shows as My Work's first item.
        assertEquals(kept.getAbsolutePath(), grid(myWork()).getAdapter().getItem(0));
    }

    @Test
    public void emptyFolderGivesEmptyGrid() {
        // No video is written in this test, so My Work's adapter has no items.
        assertEquals(0, grid(myWork()).getAdapter().getCount());
    }
}
