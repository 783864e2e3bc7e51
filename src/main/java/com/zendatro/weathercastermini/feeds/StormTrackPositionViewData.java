/*
 * Plain holder for one storm track point: forecast hour, position, stage, category, wind, gust,
 * motion, pressure and UTC time, defaulting to zero, empty or creation time.
 */
package com.zendatro.weathercastermini.feeds;

import java.util.Date;

public class StormTrackPositionViewData {
	public double mForecastHour = 0.0;
	public double mLongitude = 0.0;
	public double mLatitude = 0.0;
	public String mStage = "";
	public int mCategory = 0;
	public double	mWindSpeedKnots = 0;
	public double	mGustKnots = 0;
	public double	mSpeedKnots = 0;
	public int mHeading = 0;
	public int mPressure = 0;
	public Date mDateTimeUTC = new Date();

}
