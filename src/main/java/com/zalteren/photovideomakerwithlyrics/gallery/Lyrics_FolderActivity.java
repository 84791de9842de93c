/*
 * Builds the list of photo folders once, in onCreate, by walking external storage depth first.
 * folderPaths and folderNames grow in step, so one list position indexes both. The list shows the
 * names with their counts, and a tap passes the matching path to the photo grid screen. A fresh
 * start also empties the shared pick list, so the photos picked in the grid screens opened from
 * here all belong to one project.
 */
package com.zalteren.photovideomakerwithlyrics.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalteren.photovideomakerwithlyrics.Lyrics_DetailModel;
import com.zalteren.photovideomakerwithlyrics.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** Lists the folders of external storage that directly hold photos, each with its photo count. */
public class Lyrics_FolderActivity extends Activity {
    public static Activity currentActivity;
    ArrayList<String> folderPaths = new ArrayList<>();
    ArrayList<String> folderNames = new ArrayList<>();
    File appFolder;
    ListView listView;
    TextView titleView, backButton;

    /**
     * Decides by extension alone, in any letter case, and only for regular files, so a folder
     * named x.jpg is not counted.
     */
    static boolean isPhoto(File file) {
        String name = file.getName().toLowerCase();
        return file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"));
    }

    /** Walks the tree below dir, skipping hidden folders and the app's own folder. */
    void findFolders(File dir) {
        // listFiles gives null for a folder it cannot read, which quietly ends that branch.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        // File compares by path, so sibling folders are visited, and listed, in name order.
        Arrays.sort(files);
        int count = 0;
        for (File file : files) {
            if (isPhoto(file)) {
                count++;
            }
        }
        // A folder is listed before its subfolders, and only if it directly holds photos. Photos
        // deeper down count toward their own folder, so a parent with none of its own is left out.
        if (count > 0) {
            folderPaths.add(dir.getAbsolutePath());
            folderNames.add(dir.getName() + " (" + count + ")");
        }
        for (File file : files) {
            // Hidden folders are skipped along with everything inside them. The equals test keeps
            // the app's own folder and its subtree out of the list.
            if (file.isDirectory() && !file.getName().startsWith(".") && !file.equals(appFolder)) {
                findFolders(file);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyrics_folder);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        currentActivity = this;
        // Start begins a new project, so picks of an earlier visit are dropped.
        if (savedInstanceState == null) {
            Lyrics_DetailModel.selectedItems.clear();
        }
        titleView = findViewById(R.id.title);
        backButton = findViewById(R.id.back);
        listView = findViewById(R.id.list);
        titleView.setText("Folders");
        // The app folder sits directly under external storage and is named after the app's label.
        // findFolders compares each directory against this path.
        appFolder = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name));
        findFolders(Environment.getExternalStorageDirectory());
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, folderNames));
        listView.setOnItemClickListener(new FolderItemClickListener());
        backButton.setOnClickListener(new back());
    }

    class FolderItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(getApplicationContext(), Lyrics_PhotosActivity.class);
            // The position indexes folderPaths because that list is filled in step with the shown
            // names and never reordered.
            intent.putExtra(Lyrics_PhotosActivity.EXTRA_FOLDER, folderPaths.get(position));
            startActivity(intent);
        }
    }

    class back implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }
}
