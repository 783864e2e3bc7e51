package com.zendatro.weathercastermini.saxtypes;

import com.zendatro.weathercastermini.feeds.BaseDataMember;
import com.zendatro.weathercastermini.feeds.IDataMember;
import com.zendatro.weathercastermini.feeds.StormTrackPositionViewData;
import com.zendatro.weathercastermini.util.Debug;
import com.zendatro.weathercastermini.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A position
 * 
 */
public class StormTrackPositionElement extends BaseDataMember implements IDataMember {

    private static final long serialVersionUID = 7918948646720475644L;

    public static final String ELEMENT_TAG = "position";

    /**
     * The date and time in UTC that the information was entered into the database.
     */
    public static final String KEY_ATTR_DATE_TIME_UTC = "valid_datetime_utc";

    public static final String KEY_ATTR_FORECAST_HOUR = "fcst_hour";

    public static final String KEY_ATTR_LATITUDE = "lat";

    public static final String KEY_ATTR_LONGITUDE = "lon";

    public static final String KEY_ATTR_STAGE = "stage";

    /**
     * Given on a Saffir-Simpson scale, 1 is a depression, 2 is a tropical storm, and 3-5 are hurricanes. The system
     * will be given a higher number for more intense storms; as forecasts also have positions in time, their
     * classification numbers will change depending on their progression.
     */
    public static final String KEY_ATTR_CATEGORY = "category";

    public static final String KEY_ATTR_WIND_SPEED_KNOTS = "wind_kt";

    public static final String KEY_ATTR_GUST_KNOTS = "gust_kt";

    public static final String KEY_ATTR_SPEED_KNOTS = "speed_kt";

    public static final String KEY_ATTR_HEADING = "heading";

    /**
     * The barometric pressure in millibars.
     */
    public static final String KEY_ATTR_PRESSURE = "pres_mb";

    public StormTrackPositionElement() {
        super(ELEMENT_TAG);

        ATTRIBUTES.add(KEY_ATTR_FORECAST_HOUR);
        ATTRIBUTES.add(KEY_ATTR_LATITUDE);
        ATTRIBUTES.add(KEY_ATTR_LONGITUDE);
        ATTRIBUTES.add(KEY_ATTR_STAGE);
        ATTRIBUTES.add(KEY_ATTR_CATEGORY);
        ATTRIBUTES.add(KEY_ATTR_WIND_SPEED_KNOTS);
        ATTRIBUTES.add(KEY_ATTR_GUST_KNOTS);
        ATTRIBUTES.add(KEY_ATTR_SPEED_KNOTS);
        ATTRIBUTES.add(KEY_ATTR_HEADING);
        ATTRIBUTES.add(KEY_ATTR_DATE_TIME_UTC);
        ATTRIBUTES.add(KEY_ATTR_PRESSURE);

    }/* End of function StormTrackPositionElement. */

    /**
     * Builds the display data for this position. Returns null when the stage attribute is absent,
     * so callers must check for null. Stage is the only attribute whose absence rejects the
     * position.
     */
    public StormTrackPositionViewData getViewData() {
        StormTrackPositionViewData viewData = new StormTrackPositionViewData();

        viewData.mStage = getStage();
        if (viewData.mStage == null) {
            viewData = null;
        } else /* We have a stage! */{
            // Each numeric attribute is parsed with the field's freshly constructed value as the
            // fallback, so a missing or unparseable attribute leaves that default in place rather
            // than failing the whole position.
            viewData.mForecastHour = StringUtils.parseWithDefault(getForecastHour(), viewData.mForecastHour);
            viewData.mLatitude = StringUtils.parseWithDefault(getLatitude(), viewData.mLatitude);
            viewData.mLongitude = StringUtils.parseWithDefault(getLongitude(), viewData.mLongitude);
            viewData.mCategory = StringUtils.parseWithDefault(getCategory(), viewData.mCategory);
            viewData.mWindSpeedKnots = StringUtils.parseWithDefault(getWindSpeedKnots(), viewData.mWindSpeedKnots);
            viewData.mGustKnots = StringUtils.parseWithDefault(getGustKnots(), viewData.mGustKnots);
            viewData.mSpeedKnots = StringUtils.parseWithDefault(getSpeedKnots(), viewData.mSpeedKnots);
            viewData.mHeading = StringUtils.parseWithDefault(getHeading(), viewData.mHeading);
            viewData.mPressure = StringUtils.parseWithDefault(getPressure(), viewData.mPressure);
            try {
                // The attribute is read as "yyyy-MM-dd HH:mm:ss" in UTC; without the UTC zone the
                // text would be taken as device-local time. Locale.US keeps parsing independent of
                // the device locale.
                final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                // A missing date attribute yields a null date without attempting a parse.
                viewData.mDateTimeUTC = getDateTimeUTC() == null ? null : simpleDateFormat.parse(getDateTimeUTC());
            } catch (final ParseException e) {
                // On a parse failure only the date keeps its default; the numeric fields already
                // filled stay, and the position is still returned.
                Debug.Log.e(TAG, "Not able to parse observation date for Current Conditions!");
                e.printStackTrace();
            }

        }// We have a stage.

        return viewData;
    }/* End of function getViewData. */

    /**
     * Getters return the raw attribute text; parsing happens only in getViewData.
     */
    public String getStage() {
        return getAttribute(KEY_ATTR_STAGE);
    }/* End of function getStage. */

    public String getForecastHour() {
        return getAttribute(KEY_ATTR_FORECAST_HOUR);
    }/* End of function getForecastHour. */

    public String getLatitude() {
        return getAttribute(KEY_ATTR_LATITUDE);
    }/* End of function getLatitude. */

    public String getLongitude() {
        return getAttribute(KEY_ATTR_LONGITUDE);
    }/* End of function getLongitude. */

    public String getCategory() {
        return getAttribute(KEY_ATTR_CATEGORY);
    }/* End of function getCategory. */

    public String getWindSpeedKnots() {
        return getAttribute(KEY_ATTR_WIND_SPEED_KNOTS);
    }/* End of function getWindSpeedKnots. */

    public String getGustKnots() {
        return getAttribute(KEY_ATTR_GUST_KNOTS);
    }/* End of function getGustKnots. */

    public String getSpeedKnots() {
        return getAttribute(KEY_ATTR_SPEED_KNOTS);
    }/* End of function getSpeedKnots. */

    public String getHeading() {
        return getAttribute(KEY_ATTR_HEADING);
    }/* End of function getHeading. */

    public String getPressure() {
        return getAttribute(KEY_ATTR_PRESSURE);
    }/* End of function getPressure. */

    public String getDateTimeUTC() {
        return getAttribute(KEY_ATTR_DATE_TIME_UTC);
    }/* End of function getDateTimeUTC. */

}/* End of class StormTrackPositionElement. */
