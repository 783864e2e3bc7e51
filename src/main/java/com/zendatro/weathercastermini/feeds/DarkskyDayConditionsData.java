/*
 * Models one entry of the daily "data" array as twenty named string attributes.
 * DarkskyDailyConditionsData maps its "data" key to this class and gets these entries back through
 * getDayConditions. As in the current-conditions class, the constructor registers each key in
 * ATTRIBUTES, and every getter reads one key back through getAttribute. The set overlaps with the
 * current-conditions keys but drops temperature and visibility. It adds max/min temperature and
 * precipitation keys, their time keys, sunrise and sunset times, and precipType.
 */
package com.zendatro.weathercastermini.feeds;

public class DarkskyDayConditionsData extends BaseDataMember implements IDataMember {

    /**
     * The same "data" tag is used by DarkskyMinuteForecastData. The tag alone does not tell the
     * two apart; the parent's CHILD_ELEMENTS mapping decides which class is built.
     */
    public static final String ELEMENT_TAG="data";

    /**
     * The keys shared with DarkskyCurrentConditionsData are declared again here rather than
     * reused, so a change to one class's string leaves the other unaffected.
     */
    public static final String KEY_ATTR_CLOUD_COVER="cloudCover";
    public static final String KEY_ATTR_DEW_POINT="dewPoint";
    public static final String KEY_ATTR_HUMIDITY="humidity";
    public static final String KEY_ATTR_ICON="icon";
    public static final String KEY_ATTR_OZONE="ozone";
    public static final String KEY_ATTR_PRECIP_INTENSITY="precipIntensity";
    public static final String KEY_ATTR_PRECIP_INTENSITY_MAX="precipIntensityMax";
    public static final String KEY_ATTR_PRECIP_INTENSITY_MAX_TIME="precipIntensityMaxTime";
    public static final String KEY_ATTR_PRECIP_TYPE="precipType";
    public static final String KEY_ATTR_PRESSURE="pressure";
    public static final String KEY_ATTR_SUMMARY="summary";
    public static final String KEY_ATTR_SUNRISE_TIME="sunriseTime";
    public static final String KEY_ATTR_SUNSET_TIME="sunsetTime";
    public static final String KEY_ATTR_TEMPERATURE_MAX="temperatureMax";
    public static final String KEY_ATTR_TEMPERATURE_MAX_TIME="temperatureMaxTime";
    public static final String KEY_ATTR_TEMPERATURE_MIN="temperatureMin";
    public static final String KEY_ATTR_TEMPERATURE_MIN_TIME="temperatureMinTime";
    public static final String KEY_ATTR_TIME="time";
    public static final String KEY_ATTR_WIND_BEARING="windBearing";
    public static final String KEY_ATTR_WIND_SPEED="windSpeed";

    /**
     * Fixed stream identifier; altering it breaks deserialization of instances written with the
     * old value.
     */
    private static final long serialVersionUID=-1674436775726245484L;

    public DarkskyDayConditionsData()
    {
        super(ELEMENT_TAG);
        // Twenty keys are registered, one per constant above and in the same order.
        ATTRIBUTES.add(KEY_ATTR_CLOUD_COVER);
        ATTRIBUTES.add(KEY_ATTR_DEW_POINT);
        ATTRIBUTES.add(KEY_ATTR_HUMIDITY);
        ATTRIBUTES.add(KEY_ATTR_ICON);
        ATTRIBUTES.add(KEY_ATTR_OZONE);
        ATTRIBUTES.add(KEY_ATTR_PRECIP_INTENSITY);
        ATTRIBUTES.add(KEY_ATTR_PRECIP_INTENSITY_MAX);
        ATTRIBUTES.add(KEY_ATTR_PRECIP_INTENSITY_MAX_TIME);
        ATTRIBUTES.add(KEY_ATTR_PRECIP_TYPE);
        ATTRIBUTES.add(KEY_ATTR_PRESSURE);
        ATTRIBUTES.add(KEY_ATTR_SUMMARY);
        ATTRIBUTES.add(KEY_ATTR_SUNRISE_TIME);
        ATTRIBUTES.add(KEY_ATTR_SUNSET_TIME);
        ATTRIBUTES.add(KEY_ATTR_TEMPERATURE_MAX);
        ATTRIBUTES.add(KEY_ATTR_TEMPERATURE_MAX_TIME);
        ATTRIBUTES.add(KEY_ATTR_TEMPERATURE_MIN);
        ATTRIBUTES.add(KEY_ATTR_TEMPERATURE_MIN_TIME);
        ATTRIBUTES.add(KEY_ATTR_TIME);
        ATTRIBUTES.add(KEY_ATTR_WIND_BEARING);
        ATTRIBUTES.add(KEY_ATTR_WIND_SPEED);
    }

    public String getCloudCover()
    {
        return getAttribute(KEY_ATTR_CLOUD_COVER);
    }

    public String getDewPoint()
    {
        return getAttribute(KEY_ATTR_DEW_POINT);
    }

    public String getHumidity()
    {
        return getAttribute(KEY_ATTR_HUMIDITY);
    }

    public String getIcon()
    {
        return getAttribute(KEY_ATTR_ICON);
    }

    /**
     * Plain precipIntensity is kept as a separate key from its max and max-time variants, and each
     * is read independently.
     */
    public String getPrecipIntensity()
    {
        return getAttribute(KEY_ATTR_PRECIP_INTENSITY);
    }

    public String getPrecipIntensityMax()
    {
        return getAttribute(KEY_ATTR_PRECIP_INTENSITY_MAX);
    }

    public String getPrecipIntensityMaxTime()
    {
        return getAttribute(KEY_ATTR_PRECIP_INTENSITY_MAX_TIME);
    }

    public String getPrecipType()
    {
        return getAttribute(KEY_ATTR_PRECIP_TYPE);
    }

    public String getPressure()
    {
        return getAttribute(KEY_ATTR_PRESSURE);
    }

    public String getSummary()
    {
        return getAttribute(KEY_ATTR_SUMMARY);
    }

    public String getSunriseTime()
    {
        return getAttribute(KEY_ATTR_SUNRISE_TIME);
    }

    public String getSunsetTime()
    {
        return getAttribute(KEY_ATTR_SUNSET_TIME);
    }

    /**
     * The getter names shorten "temperature" to "Temp", but the key constant, not the method name,
     * decides which field is read: getTempMax reads temperatureMax.
     */
    public String getTempMax()
    {
        return getAttribute(KEY_ATTR_TEMPERATURE_MAX);
    }

    public String getTempMaxTime()
    {
        return getAttribute(KEY_ATTR_TEMPERATURE_MAX_TIME);
    }

    public String getTempMin()
    {
        return getAttribute(KEY_ATTR_TEMPERATURE_MIN);
    }

    public String getTempMinTime()
    {
        return getAttribute(KEY_ATTR_TEMPERATURE_MIN_TIME);
    }

    /**
     * Like every other value here, time comes back as unconverted text.
     */
    public String getTime()
    {
        return getAttribute(KEY_ATTR_TIME);
    }

    public String getWindBearing()
    {
        return getAttribute(KEY_ATTR_WIND_BEARING);
    }

    public String getWindSpeed()
    {
        return getAttribute(KEY_ATTR_WIND_SPEED);
    }

    /**
     * getOzone is declared last, although ozone is the fifth key registered. The order of getters
     * has no effect on lookup.
     */
    public String getOzone()
    {
        return getAttribute(KEY_ATTR_OZONE);
    }
}
