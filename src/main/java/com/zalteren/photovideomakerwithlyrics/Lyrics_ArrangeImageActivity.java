/*
 * Keeps Lyrics_DetailModel.detailList as the shared order of the pictures. onCreate syncs the list
 * with the temp folder, taps reorder it in place, and Next copies each file in that order before
 * opening Lyrics_SetLyricsActivity. firstTapped is handed to the grid adapter and holds at most
 * one path between the two taps of a swap.
 */
package com.zalteren.photovideomakerwithlyrics;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalteren.photovideomakerwithlyrics.adapter.Lyrics_PictureAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Shows the edited pictures (zim files of the temp folder) in Lyrics_DetailModel.detailList order;
 * tapping one and then another swaps them. Next writes them in that order as d<n>.jpg (the
 * backgrounds Preview draws lyrics over) and temp<n>.jpg (what Preview shows).
 */
public class Lyrics_ArrangeImageActivity extends Activity {
    public static Activity currentActivity;
    /**
     * Holds the path, not the position, of the first tap of a pending swap; it is empty when no
     * swap is pending.
     */
    ArrayList<String> firstTapped = new ArrayList<>();
    Lyrics_PictureAdapter pictureAdapter;
    GridView gridView;
    TextView titleView, backButton, nextButton;
    File tempFolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyrics_picture_grid);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        currentActivity = this;
        tempFolder = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name) + File.separator + getString(R.string.temp_folder));
        loadDetailList();
        titleView = findViewById(R.id.title);
        backButton = findViewById(R.id.back);
        nextButton = findViewById(R.id.next);
        gridView = findViewById(R.id.grid);
        titleView.setText("Arrange");
        pictureAdapter = new Lyrics_PictureAdapter(this, Lyrics_DetailModel.detailList, firstTapped);
        gridView.setAdapter(pictureAdapter);
        gridView.setOnItemClickListener(new SwapItemClickListener());
        backButton.setOnClickListener(new back());
        nextButton.setOnClickListener(new NextClickListener());
    }

    /** Keeps the user's order unless detailList no longer holds exactly the folder's zim files. */
    void loadDetailList() {
        ArrayList<String> zimPaths = new ArrayList<>();
        // listFiles returns null when the folder is missing or unreadable. zimPaths then stays
        // empty and detailList is cleared, unless it is already empty.
        File[] files = tempFolder.listFiles();
        if (files != null) {
            for (File file : files) {
                // Any name containing zim anywhere is taken, whatever its extension.
                if (file.getName().contains("zim")) {
                    zimPaths.add(file.getAbsolutePath());
                }
            }
        }
        // Size plus containsAll: detailList [zim1, zim2] against folder [zim2, zim3] has equal
        // size but misses zim3, so it is rebuilt. [zim2, zim1] against zim1 and zim2 passes, and
        // the user's order stays.
        if (zimPaths.size() != Lyrics_DetailModel.detailList.size() || !Lyrics_DetailModel.detailList.containsAll(zimPaths)) {
            // The gallery picks at most eight pictures, so name order is number order.
            Collections.sort(zimPaths, String.CASE_INSENSITIVE_ORDER);
            Lyrics_DetailModel.detailList.clear();
            Lyrics_DetailModel.detailList.addAll(zimPaths);
        }
    }

    static void copyFile(File from, File to) throws IOException {
        // try-with-resources closes both streams, also when read or write throws; an existing
        // target file is overwritten.
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }

    class SwapItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String path = Lyrics_DetailModel.detailList.get(position);
            if (firstTapped.isEmpty()) {
                firstTapped.add(path);
            } else {
                // indexOf finds where the first picture sits now. Tapping the same picture twice
                // swaps it with itself, which just cancels the pending swap.
                Collections.swap(Lyrics_DetailModel.detailList, Lyrics_DetailModel.detailList.indexOf(firstTapped.get(0)), position);
                firstTapped.clear();
            }
            // Runs after both the first and the second tap, since both change the lists the
            // adapter was given.
            pictureAdapter.notifyDataSetChanged();
        }
    }

    class NextClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                for (int i = 0; i < Lyrics_DetailModel.detailList.size(); i++) {
                    File picture = new File(Lyrics_DetailModel.detailList.get(i));
                    // Numbering starts at 1: the third picture in the list becomes d3.jpg and
                    // temp3.jpg, replacing any older copies.
                    copyFile(picture, new File(tempFolder, "d" + (i + 1) + ".jpg"));
                    copyFile(picture, new File(tempFolder, "temp" + (i + 1) + ".jpg"));
                }
            } catch (IOException e) {
                // Files copied before the failure stay written, and the next screen is not opened.
                Log.e("Arrange", e.toString());
                Toast.makeText(getApplicationContext(), "Could not save the pictures", Toast.LENGTH_SHORT).show();
                return;
            }
            startActivity(new Intent(getApplicationContext(), Lyrics_SetLyricsActivity.class));
        }
    }

    class back implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }
}
