// SCAFFOLD: temporary, to be replaced by the real class
package com.zalteren.photovideomakerwithlyrics;

import android.app.Activity;

public class Lyrics_SetLyricsActivity extends Activity {
    public static String songPath;
    public static String[] lyricFiles;
    public static int selectedLyricIndex;
    public static Activity currentActivity;
    public static android.app.Dialog dialog;
}
