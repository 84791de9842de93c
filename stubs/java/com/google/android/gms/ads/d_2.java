/* Stand-in for Google Mobile Ads (no ad service can be had here): nothing is ever loaded or shown. */
package com.google.android.gms.ads;

/** An interstitial ad request; built by new d_2.a().a(). */
public class d_2 {
    d_2() {
    }

    public static class a {
        public d_2 a() {
            return new d_2();
        }
    }
}
