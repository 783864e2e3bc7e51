/*
 * Stores and reads per-station override codes in the application preferences, and formats
 * temperature strings for display. Both override methods reach the preferences through the static
 * application reference, so that reference must be set before either one is called. Temperature
 * formatting reads the Fahrenheit-or-Celsius preference on every call and adds a degree sign on
 * request.
 */
package com.zendatro.weathercastermini.util;

import com.zendatro.weathercastermini.BeloApplication;

import java.net.URLEncoder;

public final class BeloUtils {
    public static final String TAG = Debug.getTag(BeloUtils.class);

    public static final char DEGREE_SYMBOL = (char) 176;

    // prevent instantiation
    private BeloUtils() {}

    /**
     * Returns null when no code is stored or when the lookup throws, since the exception is only
     * logged. Otherwise it returns the code form-encoded by URLEncoder, so a space becomes '+' and
     * reserved characters become %XX escapes.
     */
    public static String getOverRideCode(final String stationID) {
        final BeloPreferences prefs = BeloApplication.applicationReference.getPreferences();

        String wdtOverrideCode = null;
        try {
            wdtOverrideCode = BeloPreferences.getOverrideCode(stationID, prefs);
        } catch (Exception e) {
            Debug.Log.e(TAG, "Could not get preference", e);
        }

        // percent-encode the stored code
        if (wdtOverrideCode != null) {
            wdtOverrideCode = URLEncoder.encode(wdtOverrideCode);
        }

        return wdtOverrideCode;
    }

    public static void putOverrideCode(final String stationID, final String wdtOverrideCode) {
        final BeloPreferences prefs = BeloApplication.applicationReference.getPreferences();
        BeloPreferences.putOverrideCode(stationID, wdtOverrideCode, prefs);
    }


    public static String getDisplayTemperature(final BeloPreferences prefs, final String temperature)
            throws NumberFormatException {
        return getDisplayTemperature(prefs, temperature, Boolean.TRUE);
    }

    public static String getDisplayTemperature(final BeloPreferences prefs,
                                               final String temperature,
                                               final Boolean showUnitSymbol)
            throws NumberFormatException {

        // A null or unparseable string counts as 0, so "abc" with the Fahrenheit preference and
        // the symbol on gives "0°". A null showUnitSymbol throws NullPointerException when it is
        // unboxed.
        int temp = 0;
        try {
            temp = Integer.parseInt(temperature);
        } catch (NumberFormatException e) {
            // just proceed with temp = 0
        }

        // Get preference setting of whether we should show farenheit (true) or celsius (false)
        final boolean isFaren = prefs.getBooleanPref(BeloPreferences.PREF_KEY_DISPLAY_IS_FARENHEIT, true);

        final StringBuilder displayTemperatureBuilder = new StringBuilder();
        if (isFaren) {
            displayTemperatureBuilder.append(temp);
        } else {
            displayTemperatureBuilder.append(UnitUtils.convertToCelsius(temp));
        }
        if (showUnitSymbol) {
            displayTemperatureBuilder.append(DEGREE_SYMBOL);
        }
        return displayTemperatureBuilder.toString();
    }
}
