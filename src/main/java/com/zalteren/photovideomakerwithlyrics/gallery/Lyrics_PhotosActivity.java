// SCAFFOLD: temporary, to be replaced by the real class
package com.zalteren.photovideomakerwithlyrics.gallery;

import android.app.Activity;

public class Lyrics_PhotosActivity extends Activity {
    public static Activity currentActivity;
}
