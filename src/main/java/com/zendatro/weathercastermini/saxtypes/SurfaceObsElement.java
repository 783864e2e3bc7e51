/*
 * Models one surface observation element, tag sfc_ob, as a flat record of child text values. The
 * constructor registers every child tag key with StringElement in the inherited CHILD_ELEMENTS
 * map. Each getter then reads that child's text back by passing the same key constant to the
 * inherited getElementText. The key constants tie registration and lookup together, so a child is
 * reachable through a getter only when its key is used in both places. setElementName is
 * overridden to ignore its argument.
 */
package com.zendatro.weathercastermini.saxtypes;

import com.zendatro.weathercastermini.feeds.BaseDataMember;
import com.zendatro.weathercastermini.feeds.IDataMember;

public class SurfaceObsElement extends BaseDataMember implements IDataMember {

    /**
     * Fixed serialization identifier; serialized instances stay compatible only while this value
     * is left unchanged.
     */
    private static final long serialVersionUID = -528172203548588089L;

    // ****** KEYS ******
    public static final String ELEMENT_TAG = "sfc_ob";

    /**
     * Each KEY_ value is both the registration key in the constructor and the lookup key in the
     * matching getter, so changing a string changes which feed tag both of them use.
     */
    public static final String KEY_STN = "stn";
    public static final String KEY_STN_LAT = "stn_lat";
    public static final String KEY_STN_LON = "stn_lon";
    public static final String KEY_OB_TIME = "ob_time";
    public static final String KEY_DAY_OF_WEEK_LOCAL = "day_of_week_local";
    public static final String KEY_TEMP_F = "temp_F";
    public static final String KEY_DEWP_F = "dewp_F";
    public static final String KEY_RH_PCT = "rh_pct";
    public static final String KEY_APPARENT_TEMP_F = "apparent_temp_F";
    public static final String KEY_WND_DIR = "wnd_dir";
    public static final String KEY_WIND_SPEED_MPH = "wnd_spd_mph";
    public static final String KEY_WIND_GUST_MPH = "wnd_gst_mph";
    public static final String KEY_PRESS_IN = "press_in";
    public static final String KEY_WX = "wx";
    public static final String KEY_WX_CODE = "wx_code";
    public static final String KEY_CLD_COVER = "cld_cover";
    public static final String KEY_WX_ICON_URL = "wx_icon_url";
    public static final String KEY_DAY_NIGHT = "day_night";
    public static final String KEY_VISIBILITY_FT = "visibility_ft";
    public static final String KEY_MOON_PHASE = "moon_phase";
    public static final String KEY_SUNRISE_UTC = "sunrise_utc";
    public static final String KEY_SUNSET_UTC = "sunset_utc";


    // ****** CONSTRUCTOR ******
    public SurfaceObsElement() {
        // The element's own tag name goes to the superclass before any children are registered.
        super(ELEMENT_TAG);
        //Child Elements
        CHILD_ELEMENTS.put(KEY_STN, StringElement.class);
        CHILD_ELEMENTS.put(KEY_STN_LAT, StringElement.class);
        CHILD_ELEMENTS.put(KEY_STN_LON, StringElement.class);
        CHILD_ELEMENTS.put(KEY_OB_TIME, StringElement.class);
        CHILD_ELEMENTS.put(KEY_DAY_OF_WEEK_LOCAL, StringElement.class);
        CHILD_ELEMENTS.put(KEY_TEMP_F, StringElement.class);
        CHILD_ELEMENTS.put(KEY_DEWP_F, StringElement.class);
        CHILD_ELEMENTS.put(KEY_RH_PCT, StringElement.class);
        CHILD_ELEMENTS.put(KEY_APPARENT_TEMP_F, StringElement.class);
        CHILD_ELEMENTS.put(KEY_WND_DIR, StringElement.class);
        CHILD_ELEMENTS.put(KEY_WIND_SPEED_MPH, StringElement.class);
        CHILD_ELEMENTS.put(KEY_WIND_GUST_MPH, StringElement.class);
        CHILD_ELEMENTS.put(KEY_PRESS_IN, StringElement.class);
        CHILD_ELEMENTS.put(KEY_WX, StringElement.class);
        CHILD_ELEMENTS.put(KEY_WX_CODE, StringElement.class);
        CHILD_ELEMENTS.put(KEY_CLD_COVER, StringElement.class);
        CHILD_ELEMENTS.put(KEY_WX_ICON_URL, StringElement.class);
        CHILD_ELEMENTS.put(KEY_DAY_NIGHT, StringElement.class);
        CHILD_ELEMENTS.put(KEY_VISIBILITY_FT, StringElement.class);
        CHILD_ELEMENTS.put(KEY_MOON_PHASE, StringElement.class);
        CHILD_ELEMENTS.put(KEY_SUNRISE_UTC, StringElement.class);
        CHILD_ELEMENTS.put(KEY_SUNSET_UTC, StringElement.class);
    }


    // ****** MISC METHODS ******
    @Override
    public void setElementName(String pValue) {
        // Discards pValue, so calling setElementName changes nothing on this class.
        return;
    }


    // ****** GETTERS ******

    public String getDayOfWeekLocal() {
        // Each getter hands its key to the inherited getElementText and returns the resulting
        // String unparsed; what comes back for a child missing from the feed is decided by that
        // superclass method.
        return getElementText(KEY_DAY_OF_WEEK_LOCAL);
    }

    public String getDewPointF() {
        return getElementText(KEY_DEWP_F);
    }

    public String getMoonPhase() {
        return getElementText(KEY_MOON_PHASE);
    }

    public String getObservationTime() {
        return getElementText(KEY_OB_TIME);
    }

    public String getPressureIn() {
        return getElementText(KEY_PRESS_IN);
    }

    public String getRelativeHumidityPct() {
        return getElementText(KEY_RH_PCT);
    }

    public String getStation() {
        return getElementText(KEY_STN);
    }

    public String getStationLat() {
        return getElementText(KEY_STN_LAT);
    }

    public String getStationLon() {
        return getElementText(KEY_STN_LON);
    }

    /**
     * Sunrise and sunset come back as the raw text of their UTC-named tags; no time-zone
     * conversion happens here.
     */
    public String getSunriseUTC() {
        return getElementText(KEY_SUNRISE_UTC);
    }

    public String getSunsetUTC() {
        return getElementText(KEY_SUNSET_UTC);
    }

    public String getTempF() {
        return getElementText(KEY_TEMP_F);
    }

    public String getVisibilityFt() {
        return getElementText(KEY_VISIBILITY_FT);
    }

    public String getWindDir() {
        return getElementText(KEY_WND_DIR);
    }

    /**
     * Reads the gust value through KEY_WIND_GUST_MPH, while getWindSpeedMph uses
     * KEY_WIND_SPEED_MPH, so the two readings never share a key despite their similar names.
     */
    public String getWindGustMPH() {
        return getElementText(KEY_WIND_GUST_MPH);
    }

    public String getWindSpeedMph() {
        return getElementText(KEY_WIND_SPEED_MPH);
    }

    public String getWx() {
        return getElementText(KEY_WX);
    }

    public String getWxCode() {
        return getElementText(KEY_WX_CODE);
    }

    /**
     * Returns the icon location as plain text; nothing here checks or fetches it.
     */
    public String getWxIconUrl() {
        return getElementText(KEY_WX_ICON_URL);
    }
}
