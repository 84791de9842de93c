// SCAFFOLD: temporary, to be replaced by the real class
package com.zalteren.photovideomakerwithlyrics;

import android.app.Activity;

public class Lyrics_Image_Crop extends Activity {
}
