/*
 * Holds one snapshot of current weather values as public mutable fields with no methods, so code
 * that fills it writes fields directly and readers read them back. Nothing here checks values or
 * keeps fields consistent with each other. Unset strings read "{none}", the two timestamps read
 * -1, and most numbers read 0.0.
 */
package com.zendatro.weathercastermini.feeds;

import java.util.Date;

public class CurrentConditionsViewData
{
    public String                   mLocationName              = "{none}";
    /**
     * The -1 default stays distinct from any time at or after the epoch, so a reader can tell an
     * unset timestamp from a real one.
     */
    public long                     mUpdatedTimeUTC            = -1;
    public long                     mObservationTimeUTC        = -1;
    /**
     * A 0.0 default is also a valid reading, so an unfilled temperature cannot be told apart from
     * a real zero.
     */
    public double                   mCurrentTempF              = 0.0;
    /**
     * These three fields have no initializer, so Java sets them to 0.
     */
    public double                   mLatitude;
    public double                   mLongitude;
    public int                      mUtcOffset;
    public double                   mFeelsLike                 = 0.0;
    public double                   mHighTempF                 = 0.0;
    public double                   mLowTempF                  = 0.0;
    public double                   mDewPointF                 = 0.0;
    public double                   mRelativeHumidity          = 0.0;
    public double                   mWindspeedMph              = 0.0;
    public double                   mWindGusts                 = 0.0;
    public String                   mWindBearing               = "";
    public double                   mVisibility                = 0.0;
    public double                   mPressure                  = 0.0;
    
    /**
     * The strings start as "{none}" rather than null, so a reader can call string methods on them
     * until some writer assigns null.
     */
    public String                   mZipCode                   = "{none}";
    public String                   mCity                      = "{none}";
    public String                   mStationCode               = "{none}";
    public String                   mCountry                   = "{none}";
    public String                   mVisUnits                  = "{none}";
    public String                   mDayOfWeek                 = "{none}";
    public String                   mPressUnits                = "{none}";
    public String                   mMoonPhase                 = "{none}";
    public String                   mState                     = "{none}";
    
    public String                   mSummary                   = "{none}";
    public String                   mIcon                      = "{none}";
    public int                      mWxCode                    = 0;
    public String                   mDirectionCode             = "{none}";
    /**
     * Each Date defaults to the moment this object is constructed, not to a sentinel, so an unset
     * date looks like a real current time.
     */
    public Date                     mObsDateLocal              = new Date();
    public Date                     mObsDateUTC                = new Date();
    public Date                     mSunriseLocal              = new Date();
    public Date                     mSunsetLocal               = new Date();
    public String                   mDST                       = "{none}";
    public String                   mTimeZone                  = "{none}";
}
