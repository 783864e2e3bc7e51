package com.zendatro.weathercastermini.saxtypes;

import com.zendatro.weathercastermini.feeds.BaseDataMember;
import com.zendatro.weathercastermini.feeds.IDataMember;

/**
 * Contains positions calculated by NHC for the storm track as a series of two-hour interval forecasts. These historical
 * forecasts have been evaluated by traveling back in time and comparing the current observation to the NHC forecast at
 * that time.
 * 
 */
public class StormForecastTrackElement extends BaseDataMember implements IDataMember {

    private static final long serialVersionUID = 4946759630334506622L;

    public static final String ELEMENT_TAG = "fcst_track";

    public static final String KEY_ELEM_FORECAST_TRACK_POSITION = "position";

    public StormForecastTrackElement() {
        super(ELEMENT_TAG);

        CHILD_ELEMENTS.put(KEY_ELEM_FORECAST_TRACK_POSITION, StormTrackPositionElement.class);

    }/* End of function StormForecastTrackElement. */

}/* End of class StormForecastTrackElement. */
