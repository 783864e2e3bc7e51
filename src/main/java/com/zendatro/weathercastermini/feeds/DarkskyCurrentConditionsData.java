/*
 * Models the "currently" block of a Darksky response as a flat set of named string attributes. The
 * constructor hands the element tag to BaseDataMember and registers thirteen keys in the inherited
 * ATTRIBUTES collection. Each getter then passes one of those same constants to getAttribute. A
 * key's constant is therefore used both to register it and to read it back, so both sides always
 * use the same string.
 */
package com.zendatro.weathercastermini.feeds;

public class DarkskyCurrentConditionsData extends BaseDataMember implements IDataMember {

    /**
     * Tag this member is known by; it is passed to the base constructor before any keys are
     * registered.
     */
    public static final String ELEMENT_TAG="currently";

    /**
     * Each key constant is used twice, once in the constructor and once in its getter, so changing
     * a string here changes both sides together.
     */
    public static final String KEY_ATTR_CLOUD_COVER="cloudCover";
    public static final String KEY_ATTR_DEW_POINT="dewPoint";
    public static final String KEY_ATTR_HUMIDITY="humidity";
    public static final String KEY_ATTR_ICON="icon";
    public static final String KEY_ATTR_OZONE="ozone";
    public static final String KEY_ATTR_PRECIP_INTENSITY="precipIntensity";
    public static final String KEY_ATTR_PRESSURE="pressure";
    public static final String KEY_ATTR_SUMMARY="summary";
    public static final String KEY_ATTR_TEMPERATURE="temperature";
    public static final String KEY_ATTR_TIME="time";
    public static final String KEY_ATTR_VISIBILITY="visibility";
    public static final String KEY_ATTR_WIND_BEARING="windBearing";
    public static final String KEY_ATTR_WIND_SPEED="windSpeed";

    /**
     * Fixed stream identifier; changing it makes instances serialized under the old value fail to
     * deserialize.
     */
    private static final long serialVersionUID=-947978012444660875L;

    public DarkskyCurrentConditionsData()
    {
        super(ELEMENT_TAG);
        // Keys are appended in this order, so ATTRIBUTES lists them alphabetically by field name.
        ATTRIBUTES.add(KEY_ATTR_CLOUD_COVER);
        ATTRIBUTES.add(KEY_ATTR_DEW_POINT);
        ATTRIBUTES.add(KEY_ATTR_HUMIDITY);
        ATTRIBUTES.add(KEY_ATTR_ICON);
        ATTRIBUTES.add(KEY_ATTR_OZONE);
        ATTRIBUTES.add(KEY_ATTR_PRECIP_INTENSITY);
        ATTRIBUTES.add(KEY_ATTR_PRESSURE);
        ATTRIBUTES.add(KEY_ATTR_SUMMARY);
        ATTRIBUTES.add(KEY_ATTR_TEMPERATURE);
        ATTRIBUTES.add(KEY_ATTR_TIME);
        ATTRIBUTES.add(KEY_ATTR_VISIBILITY);
        ATTRIBUTES.add(KEY_ATTR_WIND_BEARING);
        ATTRIBUTES.add(KEY_ATTR_WIND_SPEED);
    }

    /**
     * Every getter returns the stored text unconverted, so callers parse numbers such as cloud
     * cover or pressure themselves.
     */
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

    public String getOzone()
    {
        return getAttribute(KEY_ATTR_OZONE);
    }

    public String getPrecipIntensity()
    {
        return getAttribute(KEY_ATTR_PRECIP_INTENSITY);
    }

    public String getPressure()
    {
        return getAttribute(KEY_ATTR_PRESSURE);
    }

    public String getSummary()
    {
        return getAttribute(KEY_ATTR_SUMMARY);
    }

    public String getTemperature()
    {
        return getAttribute(KEY_ATTR_TEMPERATURE);
    }

    /**
     * The time value comes back as a String like the others, with no conversion to a date or
     * number.
     */
    public String getTime()
    {
        return getAttribute(KEY_ATTR_TIME);
    }

    public String getVisibility()
    {
        return getAttribute(KEY_ATTR_VISIBILITY);
    }

    public String getWindBearing()
    {
        return getAttribute(KEY_ATTR_WIND_BEARING);
    }

    /**
     * Wind speed and bearing are separate keys, and each is read on its own.
     */
    public String getWindSpeed()
    {
        return getAttribute(KEY_ATTR_WIND_SPEED);
    }

}
