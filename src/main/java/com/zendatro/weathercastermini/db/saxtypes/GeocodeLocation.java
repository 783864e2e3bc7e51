package com.zendatro.weathercastermini.db.saxtypes;

/**
 * Holds a 'location' element of a geocode response.
 *
 */
public class GeocodeLocation {

    public final static String ELEMENT_TAG = "location";
    public final static String LATITUDE = "lat";
    public final static String LONGITUDE = "lng";

    public double mLatitude;
    public double mLongitude;
    public boolean mIsValid = true;
}
