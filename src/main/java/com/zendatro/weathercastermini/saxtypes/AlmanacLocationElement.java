/*
 * Models an almanac "location" element whose attributes describe the request (latitude, longitude,
 * city, state, timezone) and the matched climate city and station. Its "day" children are built as
 * AlmanacDayElement instances. Each getter reads one registered attribute by its key constant.
 */
package com.zendatro.weathercastermini.saxtypes;

import com.zendatro.weathercastermini.feeds.BaseDataMember;
import com.zendatro.weathercastermini.feeds.IDataMember;

/**
 * Element with the key "location"
 */
public class AlmanacLocationElement extends BaseDataMember implements IDataMember
{
	private static final long serialVersionUID = 1762409660511787359L;
	public static final String ELEMENT_TAG = "location";
	public static final String KEY_ELEM_DAY = "day";
	public static final String KEY_ATTR_REQUEST_LAT = "request_lat";
	public static final String KEY_ATTR_REQUEST_LON = "request_lon";
	public static final String KEY_ATTR_REQUEST_CITY = "request_city";
	public static final String KEY_ATTR_REQUEST_STATE = "request_state";
	public static final String KEY_ATTR_REQUEST_TIMEZONE = "timezone";
	public static final String KEY_ATTR_CLIMATE_CITY = "climate_city";
	public static final String KEY_ATTR_STATION_ID = "climate_station_id";
	
	public AlmanacLocationElement()
	{
		super(ELEMENT_TAG);
		
		// The "day" tag is the only child registered, and it maps to AlmanacDayElement, so the
		// day-level fields hang below this element.
		CHILD_ELEMENTS.put(KEY_ELEM_DAY, AlmanacDayElement.class);
		
		// All seven location fields are attributes on the tag. None are child elements, so every
		// getter below uses getAttribute.
		ATTRIBUTES.add(KEY_ATTR_REQUEST_LAT);
		ATTRIBUTES.add(KEY_ATTR_REQUEST_LON);
		ATTRIBUTES.add(KEY_ATTR_REQUEST_CITY);
		ATTRIBUTES.add(KEY_ATTR_REQUEST_STATE);
		ATTRIBUTES.add(KEY_ATTR_REQUEST_TIMEZONE);
		ATTRIBUTES.add(KEY_ATTR_CLIMATE_CITY);
		ATTRIBUTES.add(KEY_ATTR_STATION_ID);
	}
	
	/**
	 * Left empty so the "location" name set in the constructor stays fixed.
	 */
	public void setElementName(String pValue)
	{
	    // derived elements can not change the element name, do nothing.	    
    }
	
	/**
	 * @return city
	 */
	public String getCity()
	{
		// Reads "request_city", the city as requested. The matched climate city is a separate
		// attribute, read by getClimateCity.
		return getAttribute(KEY_ATTR_REQUEST_CITY);
	}
	
	/**
	 * @return climate city
	 */
	public String getClimateCity()
	{
		return getAttribute(KEY_ATTR_CLIMATE_CITY);
	}
	
	/**
	 * @return lat
	 */
	public String getRequestLat()
	{
		return getAttribute(KEY_ATTR_REQUEST_LAT);
	}
	
	/**
	 * @return lon
	 */
	public String getRequestLon()
	{
		return getAttribute(KEY_ATTR_REQUEST_LON);
	}
	
	/**
	 * @return state
	 */
	public String getState()
	{
		return getAttribute(KEY_ATTR_REQUEST_STATE);
	}
	
	/**
	 * @return station id
	 */
	public String getStationId()
	{
		return getAttribute(KEY_ATTR_STATION_ID);
	}
	
	/**
	 * @return time zone
	 */
	public String getTimezone()
	{
		// The key for KEY_ATTR_REQUEST_TIMEZONE is "timezone", with no "request_" prefix, unlike
		// the other request attributes.
		return getAttribute(KEY_ATTR_REQUEST_TIMEZONE);
	}
}
