/*
 * Turns one day's forecast record into display strings and resource ids. Everything is computed
 * once in a constructor and kept in public final fields. One constructor reads raw element text by
 * key and only trims a leading zero from sunrise and sunset. The other uses the typed getters of a
 * daily summary element and shifts its UTC sunrise and sunset by a given number of hours. Both
 * fall back to the same placeholders on null input.
 */
package com.zendatro.weathercastermini.shared;

import com.zendatro.weathercastermini.R;
import com.zendatro.weathercastermini.feeds.IDataMember;
import com.zendatro.weathercastermini.feeds.WeatherImageConstants;
import com.zendatro.weathercastermini.saxtypes.DailySummaryElement;
import com.zendatro.weathercastermini.util.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Data structure holding info about a single day forecast.
 * 
 */
public class DayInfo {

    public final String day;
    public final int precedingDrawable;
    public final int succeedingDrawable;
    public final boolean isWeekend;
    public final String dayAbbreviation;
    public final String highTemp;
    public final String lowTemp;
    public final String conditions;
    public final String chanceOfRain;
    public final String wind;
    public final String sunrise;
    public final String sunset;
    public final int weatherIconResId;

    public DayInfo(IDataMember dayData) {
        // Null input yields placeholders: "NA" temperatures, "-" as the letter, wind "N 0", and
        // the daytime icon for weather code 0.
        if (dayData == null) {
            day = "";
            precedingDrawable = 0;
            succeedingDrawable = 0;
            isWeekend = false;
            dayAbbreviation = "-";
            highTemp = "NA";
            lowTemp = "NA";
            conditions = "";
            chanceOfRain = "";
            wind = "N 0";
            sunrise = "";
            sunset = "";
            weatherIconResId = WeatherImageConstants.getResourceForWeatherCode(0, false);
        } else {
            day = dayData.getElementText(DailySummaryElement.KEY_DAY_OF_WEEK);
            // Only Saturday gets a preceding separator and only Sunday a succeeding one, so
            // isWeekend is true for just those two days.
            precedingDrawable = day.equalsIgnoreCase("Saturday") ? R.drawable.imageverticalseparatorright
                    : 0;
            succeedingDrawable = day.equalsIgnoreCase("Sunday") ? R.drawable.imageverticalseparatorleft
                    : 0;
            isWeekend = precedingDrawable != 0 || succeedingDrawable != 0;
            // Takes the first letter, e.g. "Tuesday" gives "T", so the day text must not be empty
            // here.
            dayAbbreviation = day.substring(0, 1);
            highTemp = dayData.getElementText(DailySummaryElement.KEY_HIGH);
            lowTemp = dayData.getElementText(DailySummaryElement.KEY_LOW);
            conditions = dayData.getElementText(DailySummaryElement.KEY_WX);
            chanceOfRain = dayData.getElementText(DailySummaryElement.KEY_POP);
            // Direction and speed are joined by one space, the same layout as the "N 0"
            // placeholder.
            wind = dayData.getElementText(DailySummaryElement.KEY_WIND_DIR) + " "
                    + dayData.getElementText(DailySummaryElement.KEY_WIND_SPEED);
            // These times are shown as the feed gives them, with no zone conversion; only one
            // leading zero is dropped.
            sunrise = trimLeadingZeo(dayData.getElementText(DailySummaryElement.KEY_SUNRISE));
            sunset = trimLeadingZeo(dayData.getElementText(DailySummaryElement.KEY_SUNSET));
            String imageCodeString = dayData.getElementText(DailySummaryElement.KEY_WX_CODE);
            // A code that is not a plain integer makes Integer.parseInt throw
            // NumberFormatException, so the constructor fails instead of falling back to a default
            // icon.
            int imageCode = Integer.parseInt(imageCodeString);
            weatherIconResId = WeatherImageConstants.getResourceForWeatherCode(imageCode, false);
        }
    }

    public DayInfo(DailySummaryElement dayData, int offsetHours) {
        if (dayData == null) {
            day = "";
            precedingDrawable = 0;
            succeedingDrawable = 0;
            isWeekend = false;
            dayAbbreviation = "-";
            highTemp = "NA";
            lowTemp = "NA";
            conditions = "";
            chanceOfRain = "";
            wind = "N 0";
            sunrise = "";
            sunset = "";
            weatherIconResId = WeatherImageConstants.getResourceForWeatherCode(0, false);
        } else {
            day = dayData.getDayOfWeek();
            precedingDrawable = day.equalsIgnoreCase("Saturday") ? R.drawable.imageverticalseparatorright
                    : 0;
            succeedingDrawable = day.equalsIgnoreCase("Sunday") ? R.drawable.imageverticalseparatorleft
                    : 0;
            isWeekend = precedingDrawable != 0 || succeedingDrawable != 0;
            dayAbbreviation = day.substring(0, 1);
            highTemp = dayData.getMaxTempF();
            lowTemp = dayData.getMinTempF();
            conditions = dayData.getElementText(DailySummaryElement.KEY_WX);
            chanceOfRain = dayData.getElementText(DailySummaryElement.KEY_POP);
            wind = dayData.getWindDir() + " " + dayData.getWindSpeedMPH();
            // Unlike the other constructor, sunrise and sunset are shifted from UTC by offsetHours
            // before display.
            sunrise = toLocalTime(dayData.getSunriseUtc(), offsetHours);
            sunset = toLocalTime(dayData.getSunsetUtc(), offsetHours);
            String imageCodeString = dayData.getElementText(DailySummaryElement.KEY_WX_CODE);
            int imageCode = Integer.parseInt(imageCodeString);
            weatherIconResId = WeatherImageConstants.getResourceForWeatherCode(imageCode, false);
        }
    }

    /** A UTC "HH:mm" time as its twin shows it, in the zone offset by the given hours: e.g. "7:18 AM". */
    private static String toLocalTime(String utc, int offsetHours) {
        // A new formatter is made on each call because SimpleDateFormat holds mutable state that a
        // shared instance would carry between calls.
        SimpleDateFormat local = new SimpleDateFormat(TimeUtils.HOUR_MIN_12H_AM_PM, Locale.US);
        local.setTimeZone(TimeUtils.getGMTTimeZoneWithOffset(offsetHours));
        try {
            // The fixed epoch date only lets the bare time parse as a full timestamp.
            return local.format(TimeUtils.getPresetGmtCalendar("1970-01-01 " + utc).getTime());
        } catch (ParseException e) {
            // On a parse failure the raw UTC text is returned, so the field still shows something.
            return utc;
        }
    }

    /**
     * Trims a single leading zero from input
     * 
     * @param toTrim
     *            the string to trim
     * @return toTrim minus the leading zero
     */
    public static String trimLeadingZeo(String toTrim) {
        // Removes at most one zero: "06:45" becomes "6:45" and "00:30" becomes "0:30". Null and
        // the empty string come back unchanged.
        return (toTrim != null && toTrim.length() > 0 && toTrim.charAt(0) == '0') ? toTrim
                .substring(1, toTrim.length()) : toTrim;
    }
}
