/*
 * Lists the lyric files under assets/lyrics for a single choice, and searches external storage for
 * audio files the user picks from a dialog. The choices are kept in static fields
 * (selectedLyricIndex, songPath, lyricFiles) that later screens read. Next opens Lyrics_Preview
 * only once a song is picked. songPaths and songNames are parallel lists filled together, so one
 * index gives both a song's path and its shown name.
 */
package com.zalteren.photovideomakerwithlyrics;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Picks the lyrics (an assets/lyrics file) and the song (an audio file on external storage) that
 * Lyrics_Preview plays and the video tasks encode.
 */
public class Lyrics_SetLyricsActivity extends Activity {
    /**
     * Null until a song is tapped in the dialog; Next refuses to go on while it is null.
     */
    public static String songPath;
    public static String[] lyricFiles;
    /**
     * Static, so the last lyric chosen outlives this screen; onCreate clamps it to the current
     * lyric count.
     */
    public static int selectedLyricIndex;
    public static Activity currentActivity;
    // Made in onCreate and never set back to null: Lyrics_CreateVideoAsynctask dismisses it.
    public static Dialog dialog;
    ArrayList<String> songPaths = new ArrayList<>();
    ArrayList<String> songNames = new ArrayList<>();
    ArrayAdapter<String> songAdapter;
    ListView lyricList, songList;
    TextView titleView, backButton, nextButton, songButton, songName;

    /** Collects the audio files below dir, skipping hidden folders. */
    void findSongs(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        // Sorting the File objects orders each folder by path, and the walk is depth-first, so
        // songs come grouped by folder in name order.
        Arrays.sort(files);
        for (File file : files) {
            // Lowercased so an extension such as .MP3 matches. A hidden folder is skipped, but a
            // hidden file with an audio extension is still taken.
            String name = file.getName().toLowerCase();
            if (file.isDirectory() && !name.startsWith(".")) {
                findSongs(file);
            } else if (name.endsWith(".mp3") || name.endsWith(".m4a") || name.endsWith(".wav") || name.endsWith(".ogg")) {
                songPaths.add(file.getAbsolutePath());
                songNames.add(file.getName());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyrics_set_lyrics);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        currentActivity = this;
        // A fresh start forgets the song of an earlier visit, so Next asks for a new pick; a
        // recreated screen keeps it.
        if (savedInstanceState == null) {
            songPath = null;
        }
        titleView = findViewById(R.id.title);
        backButton = findViewById(R.id.back);
        nextButton = findViewById(R.id.next);
        songButton = findViewById(R.id.song);
        songName = findViewById(R.id.song_name);
        lyricList = findViewById(R.id.list);
        titleView.setText("Lyrics");
        try {
            lyricFiles = getAssets().list("lyrics");
        } catch (Exception e) {
            lyricFiles = new String[0];
        }
        // Covers a lyric folder that shrank since the index was stored: index 5 with 3 files
        // becomes 0.
        if (selectedLyricIndex >= lyricFiles.length) {
            selectedLyricIndex = 0;
        }
        // Rows show the asset file names as listed, and the checked row mirrors
        // selectedLyricIndex.
        lyricList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, lyricFiles));
        lyricList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lyricList.setItemChecked(selectedLyricIndex, true);
        lyricList.setOnItemClickListener(new LyricItemClickListener());

        songList = new ListView(this);
        // The adapter wraps songNames itself, so clearing and refilling that list, then calling
        // notifyDataSetChanged, refreshes the dialog.
        songAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, songNames);
        songList.setAdapter(songAdapter);
        songList.setOnItemClickListener(new SongItemClickListener());
        dialog = new Dialog(this);
        dialog.setTitle("Songs");
        dialog.setContentView(songList);

        songButton.setOnClickListener(new SongClickListener());
        nextButton.setOnClickListener(new NextClickListener());
        backButton.setOnClickListener(new back());
    }

    class LyricItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedLyricIndex = position;
        }
    }

    class SongClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Searched on each tap, so songs copied meanwhile show up.
            songPaths.clear();
            // Both lists are cleared together, which keeps them index-aligned and stops a repeat
            // tap from listing a song twice.
            songNames.clear();
            findSongs(Environment.getExternalStorageDirectory());
            songAdapter.notifyDataSetChanged();
            if (songPaths.isEmpty()) {
                Toast.makeText(getApplicationContext(), "No songs found on storage", Toast.LENGTH_SHORT).show();
                return;
            }
            dialog.show();
        }
    }

    class SongItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes songNames as shown, which is the same index in songPaths.
            songPath = songPaths.get(position);
            songName.setText(songNames.get(position));
            dialog.dismiss();
        }
    }

    class NextClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A song is required; the lyric choice always has a default index.
            if (songPath == null) {
                Toast.makeText(getApplicationContext(), "Pick a song first", Toast.LENGTH_SHORT).show();
                return;
            }
            startActivity(new Intent(getApplicationContext(), Lyrics_Preview.class));
        }
    }

    class back implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }
}
