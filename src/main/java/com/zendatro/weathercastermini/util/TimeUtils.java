package com.zendatro.weathercastermini.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date formats of the feeds and day period helpers.
 */
public final class TimeUtils {

    public static final String TAG = Debug.getTag(TimeUtils.class);

    /** Time of day as the current conditions feed gives it, e.g. "7:05 PM". */
    public static final String HOUR_MIN_12H_AM_PM = "h:mm a";

    public static final SimpleDateFormat DAY_MONTH_DATE_YEAR = new SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.US);

    public enum DayPeriod {
        MORNING, AFTERNOON, NIGHT;

        public DayPeriod nextPeriod() {
            return values()[(ordinal() + 1) % values().length];
        }
    }

    /**
     * Parses a time of day with the given format onto today's date (local zone).
     */
    public static Calendar getPresetCalendarPartialFormat(String value, String format) throws ParseException {
        SimpleDateFormat df = new SimpleDateFormat(format, Locale.US);
        df.parse(value);
        Calendar parsed = df.getCalendar();
        Calendar result = Calendar.getInstance();
        result.set(Calendar.HOUR_OF_DAY, parsed.get(Calendar.HOUR_OF_DAY));
        result.set(Calendar.MINUTE, parsed.get(Calendar.MINUTE));
        result.set(Calendar.SECOND, 0);
        result.set(Calendar.MILLISECOND, 0);
        return result;
    }

    /** Parses a GMT date and time such as "2015-01-05 18:00:00". */
    public static Calendar getPresetGmtCalendar(String value) throws ParseException {
        SimpleDateFormat df = getLongDayFormat("GMT");
        df.parse(value);
        return (Calendar) df.getCalendar().clone();
    }

    /** Night before sunrise and from sunset on; otherwise morning until noon, then afternoon. */
    public static DayPeriod getPeriodForTime(Calendar time, Calendar sunrise, Calendar sunset) {
        if (time.before(sunrise) || !time.before(sunset)) {
            return DayPeriod.NIGHT;
        }
        return time.get(Calendar.HOUR_OF_DAY) < 12 ? DayPeriod.MORNING : DayPeriod.AFTERNOON;
    }

    /**
     * As above, judging morning and afternoon in the given zone; without sunrise or sunset,
     * isNight decides. Returns null without a time.
     */
    public static DayPeriod getPeriodForTime(Calendar time, Calendar sunrise, Calendar sunset,
            boolean isNight, TimeZone timeZone) {
        if (time == null) {
            return null;
        }
        if (sunrise != null && sunset != null ? time.before(sunrise) || !time.before(sunset) : isNight) {
            return DayPeriod.NIGHT;
        }
        Calendar local = Calendar.getInstance(timeZone != null ? timeZone : TimeZone.getDefault());
        local.setTimeInMillis(time.getTimeInMillis());
        return local.get(Calendar.HOUR_OF_DAY) < 12 ? DayPeriod.MORNING : DayPeriod.AFTERNOON;
    }

    /** Times in {@link #HOUR_MIN_12H_AM_PM}; null when one can't be read. */
    public static DayPeriod getPeriodForTime(String time, String sunrise, String sunset) {
        try {
            return getPeriodForTime(getPresetCalendarPartialFormat(time, HOUR_MIN_12H_AM_PM),
                    getPresetCalendarPartialFormat(sunrise, HOUR_MIN_12H_AM_PM),
                    getPresetCalendarPartialFormat(sunset, HOUR_MIN_12H_AM_PM));
        } catch (Exception e) {
            Debug.Log.w(TAG, "Could not read times: " + time + ", " + sunrise + ", " + sunset);
            return null;
        }
    }

    /** e.g. "2 hrs 5 min until sunset", counting to the next sunrise or sunset after time. */
    public static String getHrsMinTilSunEvent(Calendar time, Calendar sunrise, Calendar sunset) {
        String event = "sunset";
        Calendar target = sunset;
        if (!time.before(sunset) || time.before(sunrise)) {
            event = "sunrise";
            target = (Calendar) sunrise.clone();
            if (!time.before(target)) {
                target.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        long minutes = (target.getTimeInMillis() - time.getTimeInMillis()) / 60000L;
        return (minutes / 60) + " hrs " + (minutes % 60) + " min until " + event;
    }

    /** @return whether dayName (e.g. "Monday") names today. */
    public static boolean currentDayNameMatches(String dayName) {
        return new SimpleDateFormat("EEEE", Locale.US).format(Calendar.getInstance().getTime())
                .equalsIgnoreCase(dayName);
    }

    public static SimpleDateFormat getHour12OnlyFormat(String timeZoneId) {
        return getFormat("h", timeZoneId);
    }

    public static SimpleDateFormat getAMPMOnlyFormat(String timeZoneId) {
        return getFormat("a", timeZoneId);
    }

    /** Date and time, as the mega feed's time_utc: "2015-01-05 14:00". */
    public static SimpleDateFormat getLongDayFormat(String timeZoneId) {
        return getFormat("yyyy-MM-dd HH:mm", timeZoneId);
    }

    /** Date as the mega feed's summary_date: "1/5/2015". */
    public static SimpleDateFormat getSimpleDateFormat(String timeZoneId) {
        return getFormat("M/d/yyyy", timeZoneId);
    }

    /** Date prefix onto which a "HH:mm" time is appended for {@link #getLongDayFormat}. */
    public static SimpleDateFormat getYearMonthDayFormat(String timeZoneId) {
        return getFormat("yyyy-MM-dd ", timeZoneId);
    }

    /** @return a zone offset by whole hours from GMT, e.g. "GMT-05:00". */
    public static TimeZone getGMTTimeZoneWithOffset(int offsetHours) {
        return TimeZone.getTimeZone(String.format(Locale.US, "GMT%+03d:00", offsetHours));
    }

    /** A US-locale format in the given zone; null means the default zone. */
    private static SimpleDateFormat getFormat(String pattern, String timeZoneId) {
        SimpleDateFormat df = new SimpleDateFormat(pattern, Locale.US);
        if (timeZoneId != null) {
            df.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        }
        return df;
    }

    private TimeUtils() {}
}
