/* Stand-in for androidx.core's shortened permission helper: hands on to ContextCompat. */
package androidx.core.a;

import android.content.Context;

import androidx.core.content.ContextCompat;

public class a_2 {
    /** 0 (PERMISSION_GRANTED) when the permission is held. */
    public static int a(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
