/*
 * Checks the two gallery screens: the folder list built from images on external storage, and the
 * photo grid each folder opens. setUp writes small image files into Camera and Trips, plus one in
 * a hidden folder and one in the app's temp folder, then starts the folder list. openFolder taps a
 * row and builds the photo screen from the intent that row started. Picks made across folders
 * collect in Lyrics_DetailModel in tap order and are handed on to Edit.
 */
package com.zalteren.photovideomakerwithlyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalteren.photovideomakerwithlyrics.gallery.Lyrics_FolderActivity;
import com.zalteren.photovideomakerwithlyrics.gallery.Lyrics_PhotosActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * The two folders the list is expected to show.
     */
    File camera, trips;
    Lyrics_FolderActivity folders;

    @Before
    public void setUp() throws Exception {
        TestSupport.grantStorage();
        File root = Environment.getExternalStorageDirectory();
        camera = new File(root, "Camera");
        trips = new File(root, "Trips");
        TestSupport.writeJpeg(new File(camera, "a.jpg"), 8, 8, Color.RED);
        // The .png and .jpeg names are written by the same helper; the counts below show the list
        // includes all three extensions.
        TestSupport.writeJpeg(new File(camera, "b.png"), 8, 8, Color.GREEN);
        TestSupport.writeJpeg(new File(trips, "c.jpeg"), 8, 8, Color.BLUE);
        // neither a hidden folder nor the app's own folder is listed
        TestSupport.writeJpeg(new File(root, ".thumbs/x.jpg"), 8, 8, Color.BLACK);
        TestSupport.writeJpeg(new File(TestSupport.tempFolder(), "zim1.jpg"), 8, 8, Color.BLACK);
        folders = Robolectric.buildActivity(Lyrics_FolderActivity.class).setup().get();
    }

    Lyrics_PhotosActivity openFolder(int position) {
        ListView list = folders.findViewById(R.id.list);
        // Clicking a row starts the photo screen; that intent is then used to build it.
        shadowOf(list).performItemClick(position);
        Intent intent = shadowOf(folders).getNextStartedActivity();
        return Robolectric.buildActivity(Lyrics_PhotosActivity.class, intent).setup().get();
    }

    static void tap(Lyrics_PhotosActivity photos, int position) {
        GridView grid = photos.findViewById(R.id.grid);
        // The view is null, so only the position and id reach the grid's item listener.
        grid.performItemClick(null, position, position);
    }

    @Test
    public void picksAcrossFoldersOpenEditInPickOrder() {
        ListView list = folders.findViewById(R.id.list);
        // With the hidden and app folders left out, two rows remain, each labelled with its image
        // count.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Camera (2)", list.getAdapter().getItem(0));
        assertEquals("Trips (1)", list.getAdapter().getItem(1));

        // The Trips photo is picked first, on a screen that is then left behind; the pick still
        // counts on the Camera screen.
        tap(openFolder(1), 0);
        Lyrics_PhotosActivity photos = openFolder(0);
        tap(photos, 0);
        tap(photos, 0); // unpicked again
        tap(photos, 1);
        // Pick order is c.jpeg, then b.png, then a.jpg again after it was unpicked, so a.jpg ends
        // up last.
        tap(photos, 0);
        // The title counts picks from all folders, 3, not only this folder's.
        assertEquals("Camera - 3 picked", ((TextView) photos.findViewById(R.id.title)).getText().toString());
        photos.findViewById(R.id.next).performClick();

        assertEquals(Arrays.asList(new File(trips, "c.jpeg").getPath(), new File(camera, "b.png").getPath(), new File(camera, "a.jpg").getPath()),
                Lyrics_DetailModel.selectedPaths);
        assertEquals(Lyrics_Edit.class.getName(), shadowOf(photos).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNinthPickIsRefusedAndUnpickingStillWorks() throws Exception {
        // Eight more images give Trips nine, enough for a ninth tap.
        for (int i = 0; i < 8; i++) {
            TestSupport.writeJpeg(new File(trips, "n" + i + ".jpg"), 8, 8, Color.BLUE);
        }
        Lyrics_PhotosActivity photos = openFolder(1);
        for (int i = 0; i < 9; i++) {
            tap(photos, i);
        }
        // The ninth tap is refused with a toast and the count stays at 8.
        assertEquals("Pick at most 8 photos", ShadowToast.getTextOfLatestToast());
        assertEquals("Trips - 8 picked", ((TextView) photos.findViewById(R.id.title)).getText().toString());
        tap(photos, 0);
        // Unpicking one of the eight still works, leaving 7 in selectedItems.
        assertEquals(7, Lyrics_DetailModel.selectedItems.size());
    }

    @Test
    public void nextWithoutPickSaysSoAndStays() {
        Lyrics_PhotosActivity photos = openFolder(0);
        photos.findViewById(R.id.next).performClick();
        assertEquals("Pick at least one photo", ShadowToast.getTextOfLatestToast());
        // Nothing is started while no photo is picked.
        assertNull(shadowOf(photos).getNextStartedActivity());
    }
}
