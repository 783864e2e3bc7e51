/*
 * Represents the forecasts element, whose one registered child tag is hourly, stored as
 * HourlyElement; a no-op setElementName keeps its name fixed as forecasts.
 */
package com.zendatro.weathercastermini.saxtypes;

import com.zendatro.weathercastermini.feeds.BaseDataMember;
import com.zendatro.weathercastermini.feeds.IDataMember;

public class ForecastsElement extends BaseDataMember implements IDataMember {
  public static final String KEY_HOURLY = "hourly";
  public static final String ELEMENT_TAG = "forecasts";
	private static final long serialVersionUID = -8391821414448772358L;

	public ForecastsElement() {
		super(ELEMENT_TAG);
		CHILD_ELEMENTS.put(KEY_HOURLY, HourlyElement.class);
	}

	@Override
	public void setElementName(String pValue) {
		// ignore beause this should only be <forecasts> tag name
	}

}
