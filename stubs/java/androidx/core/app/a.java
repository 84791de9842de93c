/* Stand-in for androidx.core's shortened ActivityCompat helper: hands on to ActivityCompat. */
package androidx.core.app;

import android.app.Activity;

public class a {
    /** Closes the activity and every one below it in its task. */
    public static void a(Activity activity) {
        ActivityCompat.finishAffinity(activity);
    }
}
