// Stand-in for Google Play services analytics' Tracker: there is no analytics server here, so hits are dropped.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    Tracker() { }

    public void setScreenName(String screenName) { }

    public void send(Map<String, String> hit) { }
}
