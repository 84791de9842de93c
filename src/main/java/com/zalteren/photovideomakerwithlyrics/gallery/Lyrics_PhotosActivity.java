/*
 * Shows one folder's photos and lets the user toggle picks in the shared
 * Lyrics_DetailModel.selectedItems list, which the picture adapter also reads to draw frames. The
 * folder comes as an absolute path in EXTRA_FOLDER. A tap removes a picked path, or appends a new
 * one while fewer than MAX_PICKS are held. Next copies the picks into selectedPaths and opens the
 * editor, so the editor works from a snapshot taken at that moment.
 */
package com.zalteren.photovideomakerwithlyrics.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalteren.photovideomakerwithlyrics.Lyrics_DetailModel;
import com.zalteren.photovideomakerwithlyrics.Lyrics_Edit;
import com.zalteren.photovideomakerwithlyrics.R;
import com.zalteren.photovideomakerwithlyrics.adapter.Lyrics_PictureAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Grid of one folder's photos. Picks are kept in Lyrics_DetailModel.selectedItems in the order
 * they were made, so picks from several folders add up.
 */
public class Lyrics_PhotosActivity extends Activity {
    public static final String EXTRA_FOLDER = "folder";
    public static final int MAX_PICKS = 8;
    public static Activity currentActivity;
    ArrayList<String> photoPaths = new ArrayList<>();
    Lyrics_PictureAdapter pictureAdapter;
    GridView gridView;
    TextView titleView, backButton, nextButton;
    String folderName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyrics_picture_grid);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        currentActivity = this;
        // The extra is required: a null path makes the File constructor throw a
        // NullPointerException.
        File folder = new File(getIntent().getStringExtra(EXTRA_FOLDER));
        folderName = folder.getName();
        // Only the folder's direct files are listed, filtered by the same extension test the
        // folder screen used to count them.
        File[] files = folder.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (Lyrics_FolderActivity.isPhoto(file)) {
                    photoPaths.add(file.getAbsolutePath());
                }
            }
        }
        titleView = findViewById(R.id.title);
        backButton = findViewById(R.id.back);
        nextButton = findViewById(R.id.next);
        gridView = findViewById(R.id.grid);
        // The adapter gets the live pick list, not a copy. Toggles made here or in another
        // folder's screen show once notifyDataSetChanged runs.
        pictureAdapter = new Lyrics_PictureAdapter(this, photoPaths, Lyrics_DetailModel.selectedItems);
        gridView.setAdapter(pictureAdapter);
        gridView.setOnItemClickListener(new PhotoItemClickListener());
        backButton.setOnClickListener(new back());
        nextButton.setOnClickListener(new NextClickListener());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Picks may have changed in another folder's screen meanwhile.
        showCount();
        pictureAdapter.notifyDataSetChanged();
    }

    void showCount() {
        // For example, a folder named Camera with three picks reads "Camera - 3 picked". The count
        // covers picks from every folder, not just this one.
        titleView.setText(folderName + " - " + Lyrics_DetailModel.selectedItems.size() + " picked");
    }

    class PhotoItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String path = photoPaths.get(position);
            // remove returns true when the path was already picked, so one call both tests and
            // unpicks. Only a new pick meets the limit check.
            if (!Lyrics_DetailModel.selectedItems.remove(path)) {
                // Preview composes one lyric snapshot per picture, eight at most.
                if (Lyrics_DetailModel.selectedItems.size() >= MAX_PICKS) {
                    Toast.makeText(getApplicationContext(), "Pick at most " + MAX_PICKS + " photos", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Appending keeps the picks in the order they were made, and selectedPaths keeps
                // that order when Next copies it.
                Lyrics_DetailModel.selectedItems.add(path);
            }
            showCount();
            pictureAdapter.notifyDataSetChanged();
        }
    }

    class NextClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // With nothing picked, Next only warns and stays on this screen.
            if (Lyrics_DetailModel.selectedItems.isEmpty()) {
                Toast.makeText(getApplicationContext(), "Pick at least one photo", Toast.LENGTH_SHORT).show();
                return;
            }
            // Clearing first replaces an earlier project's paths instead of adding to them.
            Lyrics_DetailModel.selectedPaths.clear();
            Lyrics_DetailModel.selectedPaths.addAll(Lyrics_DetailModel.selectedItems);
            startActivity(new Intent(getApplicationContext(), Lyrics_Edit.class));
        }
    }

    class back implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }
}
