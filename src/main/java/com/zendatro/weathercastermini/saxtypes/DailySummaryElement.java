/*
 * Holds one daily_summary record from a weather feed as a set of named children, each stored as
 * plain text. The constructor registers every KEY_ constant with StringElement in the inherited
 * CHILD_ELEMENTS map. Each getter reads a child's text back through the inherited getElementText
 * using the same constant, so a tag name, its registration and its getter all hang off one
 * constant.
 */
package com.zendatro.weathercastermini.saxtypes;

import com.zendatro.weathercastermini.feeds.BaseDataMember;
import com.zendatro.weathercastermini.feeds.IDataMember;

public class DailySummaryElement extends BaseDataMember implements IDataMember {
  /**
   * Each KEY_ value is used both as the CHILD_ELEMENTS key and as the lookup key in a getter, so
   * it must match the child tag exactly, case included; for example max_temp_F keeps its capital
   * F.
   */
  public static final String KEY_DAY_OF_WEEK = "day_of_week";
  public static final String KEY_HIGH = "high";
  public static final String KEY_LOW = "low";
  public static final String KEY_MAX_TEMP_F = "max_temp_F";
  public static final String KEY_MAX_WIND_SPEED_MPH = "max_wnd_spd_mph";
  public static final String KEY_MIN_TEMP_F = "min_temp_F";
  public static final String KEY_MIN_WIND_SPEED_MPH = "min_wnd_spd_mph";
  public static final String KEY_POP = "pop";
  public static final String KEY_SUMMARY_DATE = "summary_date";
  public static final String KEY_SUNRISE = "sunrise";
  public static final String KEY_SUNRISE_UTC = "sunrise_utc";
  public static final String KEY_SUNSET = "sunset";
  public static final String KEY_SUNSET_UTC = "sunset_utc";
  public static final String KEY_TEXT_DESCRIPTION = "text_description";
  public static final String KEY_WIND_DIR = "wnd_dir";
  public static final String KEY_WIND_GUST_MPH = "wnd_gust_mph";
  public static final String KEY_WIND_SPEED = "wnd_spd";
  public static final String KEY_WIND_SPEED_MPH = "wnd_spd_mph";
  public static final String KEY_WX = "wx";
  public static final String KEY_WX_CODE = "wx_code";
  public static final String KEY_WX_ICON = "wx_icon";
  public static final String KEY_WX_ICON_TEXT = "wx_icon_text";
  public static final String KEY_WX_ICON_URL = "wx_icon_url";
  /**
   * Name handed to the superclass constructor as this element's own tag.
   */
  public static final String ELEMENT_TAG = "daily_summary";
	private static final long serialVersionUID = 3802544273567143468L;

	public DailySummaryElement() {
		// Unlike the other element classes here, this one does not override setElementName, so the
		// inherited behaviour decides whether the name can change after construction.
		super(ELEMENT_TAG);
		// Every child is registered as StringElement, so temperatures, speeds and times all come
		// back as unparsed text and callers must convert numbers themselves.
		CHILD_ELEMENTS.put(KEY_SUMMARY_DATE, StringElement.class);
		CHILD_ELEMENTS.put(KEY_DAY_OF_WEEK, StringElement.class);
		CHILD_ELEMENTS.put(KEY_HIGH, StringElement.class);
		CHILD_ELEMENTS.put(KEY_LOW, StringElement.class);
		CHILD_ELEMENTS.put(KEY_WIND_SPEED, StringElement.class);
		CHILD_ELEMENTS.put(KEY_WIND_DIR, StringElement.class);
		CHILD_ELEMENTS.put(KEY_SUNRISE, StringElement.class);
		CHILD_ELEMENTS.put(KEY_SUNSET, StringElement.class);
		CHILD_ELEMENTS.put(KEY_MAX_TEMP_F, StringElement.class);
		CHILD_ELEMENTS.put(KEY_MIN_TEMP_F, StringElement.class);
		CHILD_ELEMENTS.put(KEY_WIND_SPEED_MPH, StringElement.class);
		CHILD_ELEMENTS.put(KEY_MIN_WIND_SPEED_MPH, StringElement.class);
		CHILD_ELEMENTS.put(KEY_MAX_WIND_SPEED_MPH, StringElement.class);
		CHILD_ELEMENTS.put(KEY_WIND_GUST_MPH, StringElement.class);
		CHILD_ELEMENTS.put(KEY_POP, StringElement.class);
		CHILD_ELEMENTS.put(KEY_WX, StringElement.class);
		CHILD_ELEMENTS.put(KEY_WX_CODE, StringElement.class);
		CHILD_ELEMENTS.put(KEY_WX_ICON, StringElement.class);
		CHILD_ELEMENTS.put(KEY_WX_ICON_TEXT, StringElement.class);
		CHILD_ELEMENTS.put(KEY_WX_ICON_URL, StringElement.class);
		CHILD_ELEMENTS.put(KEY_TEXT_DESCRIPTION, StringElement.class);
		CHILD_ELEMENTS.put(KEY_SUNRISE_UTC, StringElement.class);
		CHILD_ELEMENTS.put(KEY_SUNSET_UTC, StringElement.class);
	}

	/**
	 * Like every getter here, returns the text of the child stored under its key; what comes back
	 * for a child the feed did not send is decided by getElementText.
	 */
	public String getDayOfWeek() {
		return getElementText(KEY_DAY_OF_WEEK);
	}

	public String getHigh() {
		return getElementText(KEY_HIGH);
	}

	public String getLow() {
		return getElementText(KEY_LOW);
	}

	public String getMaxTempF() {
		return getElementText(KEY_MAX_TEMP_F);
	}

	/**
	 * The getter name is shortened differently from the key, but the lookup uses
	 * KEY_MAX_WIND_SPEED_MPH, the max_wnd_spd_mph child.
	 */
	public String getMaxWndSpeedMph() {
		return getElementText(KEY_MAX_WIND_SPEED_MPH);
	}

	public String getMinTempF() {
		return getElementText(KEY_MIN_TEMP_F);
	}

	public String getMinWindSpeedMph() {
		return getElementText(KEY_MIN_WIND_SPEED_MPH);
	}

	/**
	 * The pop child is returned as raw text; no conversion to a number or percentage happens here.
	 */
	public String getProbabilityOfPrecip() {
		return getElementText(KEY_POP);
	}

	public String getSummaryDate() {
		return getElementText(KEY_SUMMARY_DATE);
	}

	public String getSunrise() {
		return getElementText(KEY_SUNRISE);
	}

	/**
	 * sunrise and sunrise_utc are separate children: this reads the UTC one and getSunrise the
	 * other, and the sunset pair is split the same way.
	 */
	public String getSunriseUtc() {
		return getElementText(KEY_SUNRISE_UTC);
	}

	public String getSunset() {
		return getElementText(KEY_SUNSET);
	}

	public String getSunsetUtc() {
		return getElementText(KEY_SUNSET_UTC);
	}

	public String getTextDescription() {
		return getElementText(KEY_TEXT_DESCRIPTION);
	}

	public String getWindDir() {
		return getElementText(KEY_WIND_DIR);
	}

	/**
	 * wnd_spd and wnd_spd_mph are separate children: this reads wnd_spd, while getWindSpeedMPH
	 * reads wnd_spd_mph.
	 */
	public String getWindSpeed() {
		return getElementText(KEY_WIND_SPEED);
	}

	public String getWindSpeedMPH() {
		return getElementText(KEY_WIND_SPEED_MPH);
	}

	public String getWx() {
		return getElementText(KEY_WX);
	}

	public String getWxCode() {
		return getElementText(KEY_WX_CODE);
	}

	public String getWxIcon() {
		return getElementText(KEY_WX_ICON);
	}

	public String getWxIconUrl() {
		return getElementText(KEY_WX_ICON_URL);
	}
}
