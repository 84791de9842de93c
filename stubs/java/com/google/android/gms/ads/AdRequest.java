/* Stand-in for Google Mobile Ads (no ad service can be had here): nothing is ever loaded or shown. */
package com.google.android.gms.ads;

public class AdRequest {
    AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
