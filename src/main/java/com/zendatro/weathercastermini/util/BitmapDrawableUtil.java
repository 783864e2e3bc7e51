/*
 * Maps weather description text to drawable resource IDs and shows a chosen resource in an
 * ImageView. wxToResourceID compares its input against a fixed list of phrases and returns the
 * matching drawable ID, or 0 when none match. safelyReplaceBitmapDrawableFromResources then
 * displays an ID on a view. The class holds only static members, and its private constructor
 * prevents instances.
 */
package com.zendatro.weathercastermini.util;

import android.widget.ImageView;

import com.zendatro.weathercastermini.R;

public final class BitmapDrawableUtil {

    /**
     * Private so the class cannot be instantiated; all behaviour goes through the static methods.
     */
    private BitmapDrawableUtil() {
    }

    @SuppressWarnings("ConstantConditions")
    public static int wxToResourceID(final String wxString) {
        // Each test is a whole-string, case-insensitive equality check, so "light RAIN" yields
        // R.drawable.lightrain, but "Light rain showers" or " Rain" with a leading space match
        // nothing and fall through to 0. A null argument makes every equalsIgnoreCase call return
        // false, so null also yields 0. Because the phrases are distinct and compared for
        // equality, their order does not change which ID is returned. A new weather type needs its
        // own branch inserted before the final 0.
        return ("Blowing dust".equalsIgnoreCase(wxString)) ? R.drawable.blowingdust :
                ("Blowing snow".equalsIgnoreCase(wxString)) ? R.drawable.blowingsnow :
                        ("Cloudy".equalsIgnoreCase(wxString)) ? R.drawable.cloudy :
                                ("Drizzle".equalsIgnoreCase(wxString)) ? R.drawable.drizzle :
                                        ("Fog".equalsIgnoreCase(wxString)) ? R.drawable.fog :
                                                ("Freezing drizzle".equalsIgnoreCase(wxString)) ? R.drawable.freezingdrizzle :
                                                        ("Freezing rain".equalsIgnoreCase(wxString)) ? R.drawable.freezingrain :
                                                                ("Haze".equalsIgnoreCase(wxString)) ? R.drawable.haze :
                                                                        ("Heavy drizzle".equalsIgnoreCase(wxString)) ? R.drawable.heavydrizzle :
                                                                                ("Heavy rain".equalsIgnoreCase(wxString)) ? R.drawable.heavyrain :
                                                                                        ("Heavy snow".equalsIgnoreCase(wxString)) ? R.drawable.heavysnow :
                                                                                                ("Light drizzle".equalsIgnoreCase(wxString)) ? R.drawable.lightdrizzle :
                                                                                                        ("Light fog".equalsIgnoreCase(wxString)) ? R.drawable.lightfog :
                                                                                                                ("Light rain".equalsIgnoreCase(wxString)) ? R.drawable.lightrain :
                                                                                                                        ("Light snow".equalsIgnoreCase(wxString)) ? R.drawable.lightsnow :
                                                                                                                                ("Patchy fog".equalsIgnoreCase(wxString)) ? R.drawable.patchyfog :
                                                                                                                                        ("Partly cloudy".equalsIgnoreCase(wxString)) ? R.drawable.partlycloudy :
                                                                                                                                                ("Rain".equalsIgnoreCase(wxString)) ? R.drawable.rain :
                                                                                                                                                        ("Rain showers".equalsIgnoreCase(wxString)) ? R.drawable.rainshowers :
                                                                                                                                                                ("Sleet".equalsIgnoreCase(wxString)) ? R.drawable.sleet :
                                                                                                                                                                        ("Snow".equalsIgnoreCase(wxString)) ? R.drawable.snow :
                                                                                                                                                                                ("Thunderstorms".equalsIgnoreCase(wxString)) ? R.drawable.thunderstorms : 0;
    }

    /**
     * Passes the ID unchanged to ImageView.setImageResource, which loads and shows that drawable;
     * imageView must be non-null, and the ID is not checked here, including the 0 that
     * wxToResourceID returns for unknown text.
     */
    public static void safelyReplaceBitmapDrawableFromResources(ImageView imageView, int pResourceID) {
        imageView.setImageResource(pResourceID);
    }
}
