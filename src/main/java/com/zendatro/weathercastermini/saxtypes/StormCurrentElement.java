package com.zendatro.weathercastermini.saxtypes;

import com.zendatro.weathercastermini.feeds.BaseDataMember;
import com.zendatro.weathercastermini.feeds.IDataMember;

/**
 * The latest National Hurricane Service observation for the tropical storm.
 * 
 */
public class StormCurrentElement extends BaseDataMember implements IDataMember {

    private static final long serialVersionUID = 9166647936831513872L;

    public static final String ELEMENT_TAG = "current";

    public static final String KEY_ELEM_LATITUDE = "lat";

    public static final String KEY_ELEM_LONGITUDE = "lon";

    /**
     * Is the position of the storm a forecast position?
     */
    public static final String KEY_ELEM_STAGE = "stage";

    /**
     * Given on a Saffir-Simpson scale, 1 is a depression, 2 is a tropical storm, and 3-5 are hurricanes. The system
     * will be given a higher number for more intense storms; as forecasts also have positions in time, their
     * classification numbers will change depending on their progression.
     */
    public static final String KEY_ELEM_CATEGORY = "category";

    /**
     * The barometric pressure in millibars.
     */
    public static final String KEY_ELEM_MIN_CENTRAL_PRESSURE_MB = "pres_mb";

    /**
     * The maximum sustained wind speed of the storm in knots.
     */
    public static final String KEY_ELEM_SUSTAINED_WIND_SPEED_KNOTS = "wind_kt";

    /**
     * The maximum wind gust speed in knots.
     */
    public static final String KEY_ELEM_MAX_WIND_GUST_KNOTS = "gust_kt";

    /**
     * The speed of the storm in knots.
     */
    public static final String KEY_ELEM_SPEED_KNOTS = "speed_kt";

    /**
     * The heading of the storm in degrees (azimuth).
     */
    public static final String KEY_ELEM_HEADING = "heading";

    /**
     * The date and time in UTC that the information was entered into the database.
     */
    public static final String KEY_ELEM_DATE_TIME_UTC = "valid_datetime_utc";

    /**
     * The advisory text associated with this position.
     */
    public static final String KEY_ELEM_ADVISORY_TEXT = "public_advisory";

    public StormCurrentElement() {
        super(ELEMENT_TAG);

        CHILD_ELEMENTS.put(KEY_ELEM_LATITUDE, StringElement.class);
        CHILD_ELEMENTS.put(KEY_ELEM_LONGITUDE, StringElement.class);
        CHILD_ELEMENTS.put(KEY_ELEM_STAGE, StringElement.class);
        CHILD_ELEMENTS.put(KEY_ELEM_CATEGORY, StringElement.class);
        CHILD_ELEMENTS.put(KEY_ELEM_MIN_CENTRAL_PRESSURE_MB, StringElement.class);
        CHILD_ELEMENTS.put(KEY_ELEM_SUSTAINED_WIND_SPEED_KNOTS, StringElement.class);
        CHILD_ELEMENTS.put(KEY_ELEM_MAX_WIND_GUST_KNOTS, StringElement.class);
        CHILD_ELEMENTS.put(KEY_ELEM_SPEED_KNOTS, StringElement.class);
        CHILD_ELEMENTS.put(KEY_ELEM_HEADING, StringElement.class);
        CHILD_ELEMENTS.put(KEY_ELEM_DATE_TIME_UTC, StringElement.class);
        CHILD_ELEMENTS.put(KEY_ELEM_ADVISORY_TEXT, StringElement.class);

    }/* End of function StormCurrentElement. */

}/* End of class StormCurrentElement. */
