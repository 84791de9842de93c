/* Stand-in for Google Mobile Ads (no ad service can be had here): nothing is ever loaded or shown. */
package com.google.android.gms.ads;

/** The interstitial's listener: a() loaded, a(int) failed with an error code, b() opened, c() left the app, d() closed. */
public abstract class b_2 {
    public abstract void a();

    public abstract void a(int errorCode);

    public abstract void b();

    public abstract void c();

    public abstract void d();
}
