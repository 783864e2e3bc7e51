/*
 * Builds per-hour display values from an hourly summary element and uses per-day sunrise and
 * sunset times to pick the day period and night icons. SunsetInfo turns a daily summary into UTC
 * sunrise and sunset calendars. The hourly constructor takes a map of these keyed by a date
 * string. It parses the hour's UTC time, formats it into a key, and looks up that day's times. It
 * then hands them to TimeUtils for the period. Weather codes become an icon and a text resource
 * once the night flag is known.
 */
package com.zendatro.weathercastermini.shared;

import com.zendatro.weathercastermini.feeds.WeatherImageConstants;
import com.zendatro.weathercastermini.saxtypes.DailySummaryElement;
import com.zendatro.weathercastermini.saxtypes.HourlySummaryElement;
import com.zendatro.weathercastermini.util.Debug;
import com.zendatro.weathercastermini.util.TimeUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

/**
 * Contains data per hour.
 * 
 */
public class HourlyDataContainer {
    public final String temperature;
    public final String weather;
    public final String chanceOfRain;
    public final String wind;
    public final String feelsLike;
    public final String dewpoint;
    public final String humidity;
    public final int weatherResId;
    public final int wxStringResId;
    public final TimeUtils.DayPeriod period;
    /**
     * These three fields are not final: current is assigned only inside the try block, and sunset
     * and sunrise only when a map entry exists, so any of them may be null.
     */
    public Calendar current;
    public Calendar sunset;
    public Calendar sunrise;
    public final boolean isNight;
    public final TimeZone timeZone;

    public HourlyDataContainer(HourlySummaryElement data, Map<String, SunsetInfo> sunsetInfoMap,
            int timeZoneOffset) {
        temperature = data.getElementText(HourlySummaryElement.KEY_TEMP_F);
        weather = data.getElementText(HourlySummaryElement.KEY_WX);
        wind = data.getElementText(HourlySummaryElement.KEY_WND_DIR) + " "
                + data.getElementText(HourlySummaryElement.KEY_WND_SPD_MPH);
        feelsLike = data.getElementText(HourlySummaryElement.KEY_APP_TEMP_F);
        dewpoint = data.getElementText(HourlySummaryElement.KEY_DEWPT_F);
        // Humidity and chance of rain get a "%" suffix, while temperatures stay as raw text.
        humidity = data.getElementText(HourlySummaryElement.KEY_RH_PCT) + "%";
        chanceOfRain = data.getElementText(HourlySummaryElement.KEY_POP) + "%";
        DateFormat df = TimeUtils.getLongDayFormat("UTC");

        timeZone = TimeUtils.getGMTTimeZoneWithOffset(timeZoneOffset);
        try {
            // Parse the time of this hour
            df.parse(data.getTimeUtc());
            // DateFormat.parse leaves its result in the format's own calendar, which the next
            // parse would overwrite, so a clone is kept.
            current = (Calendar) df.getCalendar().clone();
        }
        // Unsupported date format
        catch (ParseException e) {
        }

        df = TimeUtils.getSimpleDateFormat(null);
        String dateIdentifer = df.format(current.getTime());

        // The key has one leading zero trimmed, so the map keys must use that same trimmed form
        // for the lookup to find an entry.
        SunsetInfo sunsetInfo = sunsetInfoMap.get(DayInfo.trimLeadingZeo(dateIdentifer));
        if (sunsetInfo != null) {
            sunset = sunsetInfo.sunset;
            sunrise = sunsetInfo.sunrise;
        }

        String dayNight = data.getDayOrNight();
        if (dayNight != null) {
            // Any value other than exactly "day" counts as night, including "Day". A missing value
            // counts as day.
            isNight = !dayNight.equals("day");
        } else {
            isNight = false;
        }

        // This runs after the lookup and the night flag because it needs both. Sunrise and sunset
        // may still be null here.
        period = TimeUtils.getPeriodForTime(current, sunrise, sunset, isNight, timeZone);

        // Only the icon depends on isNight. The code is parsed twice and must be an integer, or
        // NumberFormatException is thrown.
        weatherResId = WeatherImageConstants.getResourceForWeatherCode(
                Integer.parseInt(data.getElementText(HourlySummaryElement.KEY_WX_CODE)), isNight);
        wxStringResId = WeatherImageConstants
                .getStringForWeatherCode(Integer.parseInt(data
                        .getElementText(HourlySummaryElement.KEY_WX_CODE)));
    }

    /**
     * Container for getting the sunrise and sunset time
     * 
     */
    public static class SunsetInfo {
        public String dateIdentifier;
        public Calendar sunset;
        public Calendar sunrise;
        public final TimeZone timeZone;

        /**
         * Sets both times to the moment of creation, with no time zone.
         */
        public SunsetInfo() {
            sunset = Calendar.getInstance();
            sunrise = Calendar.getInstance();
            timeZone = null;
        }

        public SunsetInfo(DailySummaryElement daily, int timeZoneOffset) {
            String prependDate;
            DateFormat df = TimeUtils.getSimpleDateFormat("UTC");
            DateFormat df2 = TimeUtils.getYearMonthDayFormat("UTC");
            DateFormat df3 = TimeUtils.getLongDayFormat("UTC");

            // The offset is only stored; all parsing below works in UTC.
            timeZone = TimeUtils.getGMTTimeZoneWithOffset(timeZoneOffset);

            dateIdentifier = daily.getSummaryDate();
            Calendar current = null;

            // Parse the summary date
            try {
                df.parse(daily.getSummaryDate());
                current = (Calendar) df.getCalendar().clone();
            }
            // Unsupported date format
            catch (ParseException e) {
                Debug.Log.e("SunsetInfo", "Warning! encountered unsupported date format");
            }

            // When the summary date does not parse, sunrise and sunset are never assigned and stay
            // null.
            if (current != null) {
                // Need to get Sunrise and Sunset time for UTC
                prependDate = df2.format(current.getTime());
                try {
                    // The year-month-day date is prefixed to the bare UTC time so the long format
                    // can parse a full timestamp. On failure, that time is set to null.
                    df3.parse(prependDate + daily.getSunriseUtc());
                    sunrise = (Calendar) df3.getCalendar().clone();
                }
                // Unsupported/incorrect date format
                catch (ParseException e) {
                    sunrise = null;
                }
                try {
                    df3.parse(prependDate + daily.getSunsetUtc());
                    sunset = (Calendar) df3.getCalendar().clone();
                }
                // Unsupported/incorrect date format
                catch (ParseException e) {
                    sunset = null;
                }
                // A sunset before sunrise in UTC falls on the next day
                if (sunset != null && sunset.before(sunrise)) {
                    // For example, a sunrise of 12:10 and a sunset of 01:30 on the same UTC date
                    // put sunset first, so sunset is re-parsed on the next date. A null sunrise
                    // makes Calendar.before return false, which skips this step.
                    Calendar tomarrow = (Calendar) sunset.clone();
                    tomarrow.add(Calendar.DAY_OF_MONTH, 1);
                    prependDate = df2.format(tomarrow.getTime());
                    try {
                        df3.parse(prependDate + daily.getSunsetUtc());
                        sunset = (Calendar) df3.getCalendar().clone();
                    } catch (ParseException e) {
                        // Sunset then keeps its earlier same-day value.
                        Debug.Log.e("HourlyDataContainer", "Could not parse sunset.", e);
                    }
                }
            }

        }
    }
}
