package com.zendatro.weathercastermini.swarm;

import com.zendatro.weathercastermini.util.Debug;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A valid time of a SWARM product, as its tile URLs carry it: UTC "yyyy-MM-dd'T'HH:mm:ss'Z'".
 */
public class ValidProductTime {

    public static final String TAG = Debug.getTag(ValidProductTime.class);
    public static final String FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    /** Orders oldest to newest. */
    public static final Comparator<ValidProductTime> mComparator = new Comparator<ValidProductTime>() {
        @Override
        public int compare(ValidProductTime lhs, ValidProductTime rhs) {
            return lhs.mMillis < rhs.mMillis ? -1 : (lhs.mMillis == rhs.mMillis ? 0 : 1);
        }
    };

    private final String mTime;
    private long mMillis;

    public ValidProductTime(String time) {
        mTime = time;
        SimpleDateFormat df = new SimpleDateFormat(FORMAT, Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            mMillis = df.parse(time).getTime();
        } catch (ParseException | NullPointerException e) {
            Debug.Log.w(TAG, "Unreadable valid time: " + time);
        }
    }

    /** @return how long ago this time was, e.g. "35 min ago". */
    public String timespanMinutes() {
        return Math.max(0L, (System.currentTimeMillis() - mMillis) / 60000L) + " min ago";
    }

    /** @return the time as the tile URLs need it. */
    @Override
    public String toString() {
        return mTime;
    }
}
