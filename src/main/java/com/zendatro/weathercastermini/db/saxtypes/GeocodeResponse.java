package com.zendatro.weathercastermini.db.saxtypes;

/**
 * Holds a 'GeocodeResponse' element: the status and the location.
 *
 */
public class GeocodeResponse {
    public final static String ELEMENT_NAME = "GeocodeResponse";

    public String mStatus;
    public GeocodeLocation mLocation;
}
