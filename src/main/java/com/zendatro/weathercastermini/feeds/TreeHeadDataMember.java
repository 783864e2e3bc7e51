/*
 * Describes the top-level "model_head" element of a feed tree and records which data class belongs
 * to each named child element. The constructor hands the fixed tag to the base class and then
 * fills the inherited CHILD_ELEMENTS table, pairing each key constant with its class. The keys are
 * the element names that appear under this head, such as surface observations, hourly locations,
 * forecast, almanac, alerts and storms. Attempts to set the element name are ignored, so the name
 * is never changed after construction.
 */
package com.zendatro.weathercastermini.feeds;

import com.zendatro.weathercastermini.swarm.SwarmInfo;

public class TreeHeadDataMember extends BaseDataMember
		implements IDataMember {

	private static final long serialVersionUID = 6975486118399770973L;

	/***********************************************************************************************
	 * Constants
	 **********************************************************************************************/
    public static final String ELEMENT_TAG              = "model_head";
    public static final String KEY_ELEM_DB_LOCATION_DATA = "db_location_data";
    public static final String KEY_ELEM_CMS_TILE_INFO = "tiles";
    public static final String KEY_ELEM_CMS_STN_INFO = "station_info";
    public static final String KEY_ELEM_ALERT_DATA       = "active_wwa";
    public static final String KEY_ELEM_DARKSKY_DATA       = "dark_sky";
    public static final String KEY_ELEM_CURRENT_DATA    = "sfc_ob";
    public static final String KEY_ELEM_HOURLY_DATA     = "locations";
    public static final String KEY_ELEM_SEVEN_DAY_DATA  = "forecast";
    public static final String KEY_ELEM_ALMANAC_DATA    = "almanac";
    public static final String KEY_ELEM_SWARM_DATA      = "product_info";
    public static final String KEY_ELEM_MEGA_DATA       = "mega";
    public static final String KEY_ELEM_STORMS_DATA       = "storms";

	/***********************************************************************************************
	 * Methods
	 **********************************************************************************************/
    public TreeHeadDataMember () {
        super(ELEMENT_TAG);

        // Each entry links one child element name to the class registered for it; a new child type
        // needs both a key constant and a matching entry here.
        CHILD_ELEMENTS.put(KEY_ELEM_DB_LOCATION_DATA, DBLocationData.class);
        CHILD_ELEMENTS.put(KEY_ELEM_CMS_TILE_INFO, CMSTileInfo.class);
        CHILD_ELEMENTS.put(KEY_ELEM_CMS_STN_INFO, CMSStationInfo.class);
        CHILD_ELEMENTS.put(KEY_ELEM_ALERT_DATA, AlertData.class);
        CHILD_ELEMENTS.put(KEY_ELEM_CURRENT_DATA, CurrentWeatherData.class);
        CHILD_ELEMENTS.put(KEY_ELEM_HOURLY_DATA, HourlyForecastData.class);
        CHILD_ELEMENTS.put(KEY_ELEM_SEVEN_DAY_DATA, SevenDayForecastData.class);
        CHILD_ELEMENTS.put(KEY_ELEM_DARKSKY_DATA, DarkskyWeatherData.class);
        CHILD_ELEMENTS.put(KEY_ELEM_ALMANAC_DATA, AlmanacData.class);
        CHILD_ELEMENTS.put(KEY_ELEM_SWARM_DATA, SwarmInfo.class);
        CHILD_ELEMENTS.put(KEY_ELEM_MEGA_DATA, MegaData.class);
        CHILD_ELEMENTS.put(KEY_ELEM_STORMS_DATA, StormsData.class);
    }

	/**
	 * Left empty on purpose, so calls that try to rename this element have no effect and whatever
	 * name the constructor passed on stays in place.
	 */
	@Override
	public void setElementName(String pValue) {
        //  Do Nothing
	}
}
