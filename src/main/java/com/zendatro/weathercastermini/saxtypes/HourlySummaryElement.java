/*
 * Holds one hourly_summary record, with twenty-two child tags registered in the inherited
 * CHILD_ELEMENTS map: three temperature readings as TempElement and the rest as StringElement.
 * String getters read child text through getElementText, while the temperature getters fetch the
 * child object with getElement and cast it to TempElement. The constructor's class choice and
 * those casts must therefore stay in step. The name is fixed to hourly_summary by a no-op
 * setElementName.
 */
package com.zendatro.weathercastermini.saxtypes;

import com.zendatro.weathercastermini.feeds.BaseDataMember;
import com.zendatro.weathercastermini.feeds.IDataMember;

public class HourlySummaryElement extends BaseDataMember implements IDataMember {
  /**
   * Key values double as CHILD_ELEMENTS keys and getter lookup keys, so each must match its child
   * tag exactly. Local and UTC variants, such as time_local and time_utc, are separate children
   * read by separate getters.
   */
  public static final String KEY_TIME_LOCAL = "time_local";
  public static final String KEY_DAY_OF_WEEK_UTC = "day_of_week_utc";
  public static final String KEY_DAY_OF_WEEK_LOCAL = "day_of_week_local";
  public static final String KEY_TIME_UTC = "time_utc";
  public static final String KEY_TEMP_F = "temp_F";
  /**
   * The constant is named DEWPT, but the tag it matches is dewp_F, and getDewpPointF reads it.
   */
  public static final String KEY_DEWPT_F = "dewp_F";
  public static final String KEY_APP_TEMP_F = "app_temp_F";
  public static final String KEY_RH_PCT = "rh_pct";
  public static final String KEY_WX = "wx";
  public static final String KEY_WX_CODE = "wx_code";
  public static final String KEY_WX_ICON_URL = "wx_icon_url";
  public static final String KEY_WX_ICON_CODE = "wx_icon_code";
  public static final String KEY_DAY_NIGHT = "day_night";
  public static final String KEY_POP = "pop";
  public static final String KEY_SKY_COV_PCT = "sky_cov_pct";
  public static final String KEY_WND_DIR_DEGS = "wnd_dir_degs";
  public static final String KEY_WND_DIR = "wnd_dir";
  public static final String KEY_WND_SPD_MPH = "wnd_spd_mph";
  public static final String KEY_SUNRISE_LOCAL = "sunrise_local";
  public static final String KEY_SUNSET_LOCAL = "sunset_local";
  public static final String KEY_SUNRISE_UTC = "sunrise_utc";
  public static final String KEY_SUNSET_UTC = "sunset_utc";
  public static final String ELEMENT_TAG = "hourly_summary";
	private static final long serialVersionUID = -1431844331993442583L;

	public HourlySummaryElement() {
		super(ELEMENT_TAG);
		CHILD_ELEMENTS.put(KEY_TIME_LOCAL, StringElement.class);
		CHILD_ELEMENTS.put(KEY_DAY_OF_WEEK_UTC, StringElement.class);
		CHILD_ELEMENTS.put(KEY_DAY_OF_WEEK_LOCAL, StringElement.class);
		CHILD_ELEMENTS.put(KEY_TIME_UTC, StringElement.class);
		// These three keys register TempElement rather than StringElement, and the casts in
		// getTempF, getDewpPointF and getApparentTempF assume this class, so changing a
		// registration here means changing its getter too.
		CHILD_ELEMENTS.put(KEY_TEMP_F, TempElement.class);
		CHILD_ELEMENTS.put(KEY_DEWPT_F, TempElement.class);
		CHILD_ELEMENTS.put(KEY_APP_TEMP_F, TempElement.class);
		CHILD_ELEMENTS.put(KEY_RH_PCT, StringElement.class);
		CHILD_ELEMENTS.put(KEY_WX, StringElement.class);
		CHILD_ELEMENTS.put(KEY_WX_CODE, StringElement.class);
		CHILD_ELEMENTS.put(KEY_WX_ICON_URL, StringElement.class);
		CHILD_ELEMENTS.put(KEY_WX_ICON_CODE, StringElement.class);
		CHILD_ELEMENTS.put(KEY_DAY_NIGHT, StringElement.class);
		CHILD_ELEMENTS.put(KEY_POP, StringElement.class);
		CHILD_ELEMENTS.put(KEY_SKY_COV_PCT, StringElement.class);
		CHILD_ELEMENTS.put(KEY_WND_DIR_DEGS, StringElement.class);
		CHILD_ELEMENTS.put(KEY_WND_DIR, StringElement.class);
		CHILD_ELEMENTS.put(KEY_WND_SPD_MPH, StringElement.class);
		CHILD_ELEMENTS.put(KEY_SUNRISE_LOCAL, StringElement.class);
		CHILD_ELEMENTS.put(KEY_SUNSET_LOCAL, StringElement.class);
		CHILD_ELEMENTS.put(KEY_SUNRISE_UTC, StringElement.class);
		CHILD_ELEMENTS.put(KEY_SUNSET_UTC, StringElement.class);
	}

	/**
	 * No-op so the name given to the superclass stays hourly_summary.
	 */
	@Override
	public void setElementName(String pValue) {
		// ignore beause this should only be <hourly_summary> tag name
	}
	
	/**
	 * Returns the child object rather than its text; if getElement yields null for an absent
	 * child, the cast passes that null straight through to the caller.
	 */
	public TempElement getApparentTempF() {
		return (TempElement) getElement(KEY_APP_TEMP_F);
	}
	
	public String getDayOfWeekLocal() {
		return getElementText(KEY_DAY_OF_WEEK_LOCAL);
	}
	
	public String getDayOfWeekUtc() {
		return getElementText(KEY_DAY_OF_WEEK_UTC);
	}
	
	public String getDayOrNight() {
		return getElementText(KEY_DAY_NIGHT);
	}
	
	public TempElement getDewpPointF() {
		return (TempElement) getElement(KEY_DEWPT_F);
	}

	/**
	 * pop, rh_pct and sky_cov_pct all come back as raw text, so any percentage parsing is left to
	 * the caller.
	 */
	public String getProbOfPrecip() {
		return getElementText(KEY_POP);
	}

	public String getRelativeHumidityPct() {
		return getElementText(KEY_RH_PCT);
	}
	
	public String getSkyCoveragePct() {
		return getElementText(KEY_SKY_COV_PCT);
	}
	
	public String getSunriseLocal() {
		return getElementText(KEY_SUNRISE_LOCAL);
	}

	public String getSunriseUtc() {
		return getElementText(KEY_SUNRISE_UTC);
	}

	public String getSunsetLocal() {
		return getElementText(KEY_SUNSET_LOCAL);
	}

	public String getSunsetUtc() {
		return getElementText(KEY_SUNSET_UTC);
	}
	
	public TempElement getTempF() {
		return (TempElement) getElement(KEY_TEMP_F);
	}

	public String getTimeLocal() {
		return getElementText(KEY_TIME_LOCAL);
	}
	
	public String getTimeUtc() {
		return getElementText(KEY_TIME_UTC);
	}

	/**
	 * wnd_dir and wnd_dir_degs are separate children: this reads wnd_dir, while getWindDirDegrees
	 * reads the degrees value.
	 */
	public String getWindDir() {
		return getElementText(KEY_WND_DIR);
	}

	public String getWindDirDegrees() {
		return getElementText(KEY_WND_DIR_DEGS);
	}

	public String getWindSpeedMph() {
		return getElementText(KEY_WND_SPD_MPH);
	}
	
	public String getWx() {
		return getElementText(KEY_WX);
	}
	
	public String getWxCode() {
		return getElementText(KEY_WX_CODE);
	}
	
	/**
	 * Reads wx_icon_code, a separate child from wx_icon_url, which getWxIconUrl reads.
	 */
	public String getWxIconCode() {
		return getElementText(KEY_WX_ICON_CODE);
	}

	public String getWxIconUrl() {
		return getElementText(KEY_WX_ICON_URL);
	}
}
