// Stand-in for Google Play services analytics' GoogleAnalytics: hands out trackers.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static GoogleAnalytics sInstance;

    private GoogleAnalytics() { }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    /** @param configResId the tracker's configuration (an xml resource) */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
