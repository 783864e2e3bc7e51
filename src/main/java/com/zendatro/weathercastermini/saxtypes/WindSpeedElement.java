/*
 * Models a wnd_spd element. The speed is the element's own text, read straight from the inherited
 * mElementText field. The units are an attribute named units, registered in the constructor and
 * read with getAttribute.
 */
package com.zendatro.weathercastermini.saxtypes;

import com.zendatro.weathercastermini.feeds.BaseDataMember;
import com.zendatro.weathercastermini.feeds.IDataMember;

public class WindSpeedElement extends BaseDataMember implements IDataMember {

    private static final long serialVersionUID = -2403929842642835437L;

    /**
     * Holds the fully qualified class name.
     */
    public static final String TAG = WindSpeedElement.class.getName();

    // ****** KEYS ******
    public static final String ELEMENT_TAG = "wnd_spd";

    public static final String KEY_ATTR_UNITS = "units";


    // ****** CONSTRUCTOR ******
    public WindSpeedElement() {
        super(ELEMENT_TAG);
        // Adds units to the inherited ATTRIBUTES collection; getWindSpeedUnits looks it up with
        // the same KEY_ATTR_UNITS constant.
        this.ATTRIBUTES.add(KEY_ATTR_UNITS);
    }


    // ****** GETTERS ******
    /** Gets the wind speed value */
    public String getWindSpeed() {
        return mElementText;
    }

    /** Gets the wind speed units as a string */
    public String getWindSpeedUnits() {
        return getAttribute(KEY_ATTR_UNITS);
    }

}
