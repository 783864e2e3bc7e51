// Stand-in for Google Play services ads' AdSize: an ad slot's size.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() { }
}
