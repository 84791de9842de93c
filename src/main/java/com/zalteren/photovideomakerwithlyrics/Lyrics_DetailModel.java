package com.zalteren.photovideomakerwithlyrics;

import android.net.Uri;

import java.util.ArrayList;

/**
 * Shared state of one project while the user moves between screens: the photos picked in the
 * gallery (selectedItems while browsing folders, selectedPaths once Next is pressed), the pictures
 * in arranged order (detailList), the page sent to the crop screen and the last video made.
 */
public class Lyrics_DetailModel {
    public static ArrayList<String> selectedPaths = new ArrayList<>();
    public static ArrayList<String> selectedItems = new ArrayList<>();
    public static ArrayList<String> detailList = new ArrayList<>();
    public static Uri imageUri;
    public static String lastVideoPath;
}
