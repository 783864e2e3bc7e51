package com.zendatro.weathercastermini.saxtypes;

import com.zendatro.weathercastermini.feeds.BaseDataMember;
import com.zendatro.weathercastermini.feeds.IDataMember;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The `location` Element is a top-level Element which contains all of the details of a forecast for one locale.
 *
 */
public class LocationElement extends BaseDataMember implements IDataMember {

    public static final String ELEMENT_TAG = "location";

    /**
     * Returns whole degrees latitude.
     *
     * Format: string. Size to fit, N to the North of the equator, S to the South.
     */
    public static final String KEY_ATTR_LAT = "lat";

    /**
     * Whole degrees longitude.
     *
     * Format: string. Size to fit, W to the West of Greenwich, E to the East.
     */
    public static final String KEY_ATTR_LON = "lon";

    /**
     * The time zone abbreviation for the location where the forecast is for.
     *
     * Format: string. `CST`, `EST`, ...
     */
    public static final String KEY_ATTR_TIMEZONE = "timezone";

    /**
     * The region of the world where the forecast location resides.
     *
     * Format: string.
     *
     * Example:: `Europe`.
     */
    public static final String KEY_ATTR_REGION = "region";

    /**
     * The name of the country where the forecast is for (in english).
     *
     * Format: string.
     *
     * Example:: 'United States'
     */
    public static final String KEY_ATTR_COUNTRYNAME = "countryname";

    /**
     * The country code where the forecast is for.
     *
     * Format: string.
     *
     * Example:: `US`.
     */
    public static final String KEY_ATTR_COUNTRY = "country";

    /**
     * The zip code postal code if the forecast is for US or European location. This attribute is omitted if the forecast
     * is for any other location. Note that a location may have a zip or postal code and still not be included in a Pro
     * or Canadian forecast.
     */
    public static final String KEY_ATTR_ZIPCODE = "zipcode";

    /**
     * The number of seconds this location lies from UTC time.
     *
     * Example:: -14400 (4 hours)
     */
    public static final String KEY_ATTR_OFFSET = "offset";

    /**
     * The name of the nearest city to the forecast location that is also included in our local database. When getting
     * data this should correspond to the `city` Element in the `nearby` Element.
     *
     */
    public static final String KEY_ATTR_CITY = "city";

    /**
     * The name of the state where the forecast is for (in English).
     *
     * Example:: 'Florida'.
     */
    public static final String KEY_ATTR_STATENAME = "statename";

    /**
     * The abbreviation of the state where the forecast is for.
     *
     * Format: string.
     *
     * Example:: 'FL'.
     */
    public static final String KEY_ATTR_STATE = "state";

    /**
     * The 3-letter code identifying forecast(location) time zone.
     *
     * Example:: for US: 'EDT', 'EST', 'CDT', 'CST', ...
     */
    public static final String KEY_ATTR_LOCAL_TIMEZONE_ABBR = "local_timezone_abbr";

    /**
     * The Olson code describing the forecast(location) time zone, in the format:
     *
     * `Continent/Major_City`
     */
    public static final String KEY_ATTR_LOCAL_TIMEZONE_OLSON = "local_timezone_olson";

    /**
     * The number of hours (localtime = UTC + offset)
     *
     * Example: 8
     */
    public static final String KEY_ATTR_LOCAL_OFFSET_HOURS = "local_offset_hours";

    /**
     * The 3-letter code identifying station Time Zone ('EDT', 'EST', 'CDT', 'CST', ...)
     */
    public static final String KEY_ATTR_DATA_TIMEZONE = "data_timezone";

    /**
     * The number of seconds observation station lies from UTC time.
     *
     * Example:: -14400 (4 hours)
     */
    public static final String KEY_ATTR_DATA_OFFSET = "data_offset";

    // Sub Elements ...

    /**
     * Contains all of the forecast outlooks for a location. The return value includes information on the model runs
     * from which the forecast outlooks are generated.
     *
     * Type: {@linkplain ForecastsElement}
     */
    public static final String KEY_ELEM_FORECASTS = "forecasts";

    /**
     * An element which contains the most recent surface observation near to the forecast location
     *
     * Type: {@linkplain SurfaceObsElement}
     */
    public static final String KEY_ELEM_SFC_OB = "sfc_ob";

    /**
     * Contains daily summary weather data summarized from the hourly data to give an overview of each day.
     *
     * Type: {@linkplain DailySummariesElement}
     */
    public static final String KEY_ELEM_DAILY_SUMMARIES = "daily_summaries";

    public static final String KEY_ELEM_HOURLY_SUMMARIES = "hourly_summaries";

    public static final String KEY_ELEM_HOURLY = "hourly";

    private static final long serialVersionUID = -2972798832737146840L;

    public LocationElement() {
        super(ELEMENT_TAG);

        ATTRIBUTES.add(KEY_ATTR_LAT);
        ATTRIBUTES.add(KEY_ATTR_LON);
        ATTRIBUTES.add(KEY_ATTR_TIMEZONE);
        ATTRIBUTES.add(KEY_ATTR_REGION);
        ATTRIBUTES.add(KEY_ATTR_COUNTRYNAME);
        ATTRIBUTES.add(KEY_ATTR_COUNTRY);
        ATTRIBUTES.add(KEY_ATTR_ZIPCODE);
        ATTRIBUTES.add(KEY_ATTR_OFFSET);
        ATTRIBUTES.add(KEY_ATTR_CITY);
        ATTRIBUTES.add(KEY_ATTR_STATENAME);
        ATTRIBUTES.add(KEY_ATTR_STATE);
        ATTRIBUTES.add(KEY_ATTR_LOCAL_TIMEZONE_ABBR);
        ATTRIBUTES.add(KEY_ATTR_LOCAL_TIMEZONE_OLSON);
        ATTRIBUTES.add(KEY_ATTR_LOCAL_OFFSET_HOURS);
        ATTRIBUTES.add(KEY_ATTR_DATA_TIMEZONE);
        ATTRIBUTES.add(KEY_ATTR_DATA_OFFSET);

        CHILD_ELEMENTS.put(KEY_ELEM_FORECASTS, ForecastsElement.class);
        CHILD_ELEMENTS.put(KEY_ELEM_SFC_OB, SurfaceObsElement.class);
        CHILD_ELEMENTS.put(KEY_ELEM_DAILY_SUMMARIES, DailySummariesElement.class);
        CHILD_ELEMENTS.put(KEY_ELEM_HOURLY_SUMMARIES, HourlySummariesElement.class);
        CHILD_ELEMENTS.put(KEY_ELEM_HOURLY, HourlyElement.class);

    }/* End of function LocationElement. */

    /**
     * This element has no `name`
     *
     * @see com.zendatro.weathercastermini.feeds.IDataMember#setElementName(java.lang.String)
     */
    @Override
    public void setElementName(final String pValue) {
        // NO-OP
    }/* End of function setElementName. */

    public String getCity() {
        return getAttribute(KEY_ATTR_CITY) != null ? getAttribute(KEY_ATTR_CITY) : mElementText;
    }/* End of function getCity. */

    public String getCountry() {
        return getAttribute(KEY_ATTR_COUNTRY);
    }/* End of function getCountry. */

    public List<DailySummariesElement> getDailySummaries() {
        final List<IDataMember> elements = this.getAllElements();
        final List<DailySummariesElement> result = new ArrayList<DailySummariesElement>(elements.size());
        for (final Iterator<IDataMember> itor = elements.iterator(); itor.hasNext();) {
            final IDataMember dataMember = itor.next();
            if (dataMember instanceof DailySummariesElement)
                result.add((DailySummariesElement) dataMember);
        }
        return result;
    }/* End of function getDailySummaries. */

    public String getDataOffset() {
        return getAttribute(KEY_ATTR_DATA_OFFSET);
    }/* End of function getDataOffset. */

    public String getDataTimezone() {
        return getAttribute(KEY_ATTR_DATA_TIMEZONE);
    }/* End of function getDataTimezone. */

    public String getLatitude() {
        return getAttribute(KEY_ATTR_LAT);
    }/* End of function getLatitude. */

    public String getLongitude() {
        return getAttribute(KEY_ATTR_LON);
    }/* End of function getLongitude. */

    public String getOffset() {
        return getAttribute(KEY_ATTR_OFFSET);
    }/* End of function getOffset. */

    public String getState() {
        return getAttribute(KEY_ATTR_STATE);
    }/* End of function getState. */

    public List<SurfaceObsElement> getSurfaceObservations() {
        final List<IDataMember> elements = this.getAllElements();
        final List<SurfaceObsElement> result = new ArrayList<SurfaceObsElement>(elements.size());
        for (final Iterator<IDataMember> itor = elements.iterator(); itor.hasNext();) {
            final IDataMember dataMember = itor.next();
            if (dataMember instanceof SurfaceObsElement) {
                result.add((SurfaceObsElement) dataMember);
            }
        }
        return result;
    }/* End of function getSurfaceObservations. */

    public String getTimezone() {
        return getAttribute(KEY_ATTR_TIMEZONE);
    }/* End of function getTimezone. */

    public String getZipcode() {
        return getAttribute(KEY_ATTR_ZIPCODE);
    }/* End of function getZipcode. */

}/* End of class LocationElement. */
