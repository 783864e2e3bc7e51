/*
 * Models one almanac "day" element: nineteen child tags hold the day's temperatures, normals,
 * records and their years, precipitation and snow totals, and local and UTC sunrise and sunset
 * times, and two attributes hold the date and weekday. The constructor registers every key with
 * the inherited CHILD_ELEMENTS map or ATTRIBUTES list. Each getter passes one of those same keys
 * to getElementText or getAttribute. A value comes back as the feed's text, with no numeric or
 * date conversion here. AlmanacLocationElement registers this class for its "day" children.
 */
package com.zendatro.weathercastermini.saxtypes;

import com.zendatro.weathercastermini.feeds.BaseDataMember;
import com.zendatro.weathercastermini.feeds.IDataMember;

/**
 * Element with the key "day"
 */
public class AlmanacDayElement extends BaseDataMember implements IDataMember
{
	private static final long serialVersionUID = -997509494733007266L;
	public static final String ELEMENT_TAG = "day";
	public static final String KEY_ELEM_TEMP_MAX = "temp_max";
	public static final String KEY_ELEM_NORMAL_MAX = "normal_max";
	public static final String KEY_ELEM_TEMP_MIN = "temp_min";
	public static final String KEY_ELEM_NORMAL_MIN = "normal_min";
	public static final String KEY_ELEM_AVG_PRECIP_DAY = "avg_precip_day";
	public static final String KEY_ELEM_RECORD_MAX_MAX = "record_max_max";
	public static final String KEY_ELEM_RECORD_MAX_MAX_YEAR = "record_max_max_year";
	public static final String KEY_ELEM_RECORD_MIN_MIN = "record_min_min";
	public static final String KEY_ELEM_RECORD_MIN_MIN_YEAR = "record_min_min_year";
	public static final String KEY_ELEM_PRECIP_IN = "precip_in";
	public static final String KEY_ELEM_PRECIP_MTD = "precip_mtd";
	public static final String KEY_ELEM_PRECIP_YTD = "precip_ytd";
	public static final String KEY_ELEM_SNOW_DAY = "snow_day";
	public static final String KEY_ELEM_SNOW_MTD = "snow_mtd";
	public static final String KEY_ELEM_SNOW_DEPTH = "snow_depth";
	public static final String KEY_ELEM_SUNRISE_LOCAL = "sunrise_time_local";
	public static final String KEY_ELEM_SUNRISE_UTC = "sunrise_time_utc";
	public static final String KEY_ELEM_SUNSET_LOCAL = "sunset_time_local";
	public static final String KEY_ELEM_SUNSET_UTC = "sunset_time_utc";
	public static final String KEY_ATTR_DATE = "date";
	public static final String KEY_ATTR_DAY_OF_WEEK = "day_of_week";
	
	public AlmanacDayElement()
	{
		super(ELEMENT_TAG);
		
		// Every child key maps to StringElement, so each child carries only text. A getter added
		// for a new key needs its put here as well, since the getter reads by the same constant.
		CHILD_ELEMENTS.put(KEY_ELEM_TEMP_MAX, StringElement.class);
		CHILD_ELEMENTS.put(KEY_ELEM_NORMAL_MAX, StringElement.class);
		CHILD_ELEMENTS.put(KEY_ELEM_TEMP_MIN, StringElement.class);
		CHILD_ELEMENTS.put(KEY_ELEM_NORMAL_MIN, StringElement.class);
		CHILD_ELEMENTS.put(KEY_ELEM_RECORD_MAX_MAX, StringElement.class);
		CHILD_ELEMENTS.put(KEY_ELEM_RECORD_MAX_MAX_YEAR, StringElement.class);
		CHILD_ELEMENTS.put(KEY_ELEM_RECORD_MIN_MIN, StringElement.class);
		CHILD_ELEMENTS.put(KEY_ELEM_RECORD_MIN_MIN_YEAR, StringElement.class);
		CHILD_ELEMENTS.put(KEY_ELEM_AVG_PRECIP_DAY, StringElement.class);
		CHILD_ELEMENTS.put(KEY_ELEM_PRECIP_IN, StringElement.class);
		CHILD_ELEMENTS.put(KEY_ELEM_PRECIP_MTD, StringElement.class);
		CHILD_ELEMENTS.put(KEY_ELEM_PRECIP_YTD, StringElement.class);
		CHILD_ELEMENTS.put(KEY_ELEM_SNOW_DAY, StringElement.class);
		CHILD_ELEMENTS.put(KEY_ELEM_SNOW_MTD, StringElement.class);
		CHILD_ELEMENTS.put(KEY_ELEM_SNOW_DEPTH, StringElement.class);
		CHILD_ELEMENTS.put(KEY_ELEM_SUNRISE_LOCAL, StringElement.class);
		CHILD_ELEMENTS.put(KEY_ELEM_SUNRISE_UTC, StringElement.class);
		CHILD_ELEMENTS.put(KEY_ELEM_SUNSET_LOCAL, StringElement.class);
		CHILD_ELEMENTS.put(KEY_ELEM_SUNSET_UTC, StringElement.class);
		
		// Date and weekday are registered as attributes of the day tag, not as child elements, so
		// their getters use getAttribute rather than getElementText.
		ATTRIBUTES.add(KEY_ATTR_DATE);
		ATTRIBUTES.add(KEY_ATTR_DAY_OF_WEEK);
	}
	
	/**
	 * Left empty so the "day" name given to the super constructor cannot be replaced.
	 */
	public void setElementName(String pValue)
	{
	    // derived elements can not change the element name, do nothing.	    
    }
	
	public String getAvgPrecip()
	{
		// The key is "avg_precip_day", which differs from the method name, so the constant is the
		// reference when matching against the feed.
		return getElementText(KEY_ELEM_AVG_PRECIP_DAY);
	}
	
	public String getDate()
	{
		// Returns the "date" attribute as a raw string; no date parsing takes place here.
		return getAttribute(KEY_ATTR_DATE);
	}
	
	public String getDayOfWeek()
	{
		return getAttribute(KEY_ATTR_DAY_OF_WEEK);
	}
	
	public String getNormalMax()
	{
		return getElementText(KEY_ELEM_NORMAL_MAX);
	}
	
	public String getNormalMin()
	{
		return getElementText(KEY_ELEM_NORMAL_MIN);
	}
	
	public String getPrecipIn()
	{
		return getElementText(KEY_ELEM_PRECIP_IN);
	}
	
	public String getPrecipMTD()
	{
		return getElementText(KEY_ELEM_PRECIP_MTD);
	}
	
	public String getPrecipYTD()
	{
		return getElementText(KEY_ELEM_PRECIP_YTD);
	}
	
	/**
	 * Returns the text of "record_max_max". Its year is held in a separate child, read by
	 * getRecordMaximumYear.
	 */
	public String getRecordMaximum()
	{
		return getElementText(KEY_ELEM_RECORD_MAX_MAX);
	}
	
	public String getRecordMaximumYear()
	{
		// The record year comes back as text like the other values, so a caller must parse it if
		// it needs a number.
		return getElementText(KEY_ELEM_RECORD_MAX_MAX_YEAR);
	}
	
	public String getRecordMinimum()
	{
		return getElementText(KEY_ELEM_RECORD_MIN_MIN);
	}
	
	public String getRecordMinimumYear()
	{
		return getElementText(KEY_ELEM_RECORD_MIN_MIN_YEAR);
	}
	
	public String getSnowDay()
	{
		return getElementText(KEY_ELEM_SNOW_DAY);
	}
	
	public String getSnowDepth()
	{
		return getElementText(KEY_ELEM_SNOW_DEPTH);
	}
	
	public String getSnowMTD()
	{
		return getElementText(KEY_ELEM_SNOW_MTD);
	}
	
	public String getSunriseLocal()
	{
		// The local and UTC sunrise and sunset times are four independent children. Nothing here
		// derives one from another.
		return getElementText(KEY_ELEM_SUNRISE_LOCAL);
	}
	
	public String getSunriseUtc()
	{
		return getElementText(KEY_ELEM_SUNRISE_UTC);
	}
	
	public String getSunsetLocal()
	{
		return getElementText(KEY_ELEM_SUNSET_LOCAL);
	}
	
	public String getSunsetUtc()
	{
		return getElementText(KEY_ELEM_SUNSET_UTC);
	}
	
	public String getTempMax()
	{
		return getElementText(KEY_ELEM_TEMP_MAX);
	}
	
	public String getTempMin()
	{
		return getElementText(KEY_ELEM_TEMP_MIN);
	}
}
