// Stand-in for the WeatherCaster sign-in service, which can't be had here: every login is refused.
package com.zendatro.weathercastermini.util;

import android.content.Context;

public final class WCUtils {
    private WCUtils() {}

    /** @return whether the user signed in; always false here */
    public static boolean logIn(Context context, String user, String password) {
        return false;
    }
}
