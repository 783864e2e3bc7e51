/*
 * Models a temp element. The temperature is the element's own text, and the units are an attribute
 * named units, which the constructor adds to the inherited ATTRIBUTES collection so that getUnits
 * can read it back.
 */
package com.zendatro.weathercastermini.saxtypes;

import com.zendatro.weathercastermini.feeds.BaseDataMember;
import com.zendatro.weathercastermini.feeds.IDataMember;

public class TempElement extends BaseDataMember implements IDataMember {

    private static final long serialVersionUID = 7009464266330420927L;

    // ****** KEYS ******
    public static final String ELEMENT_TAG = "temp";

    public static final String KEY_ATTR_UNITS = "units";

    // ****** CONSTRUCTOR ******
    public TempElement() {
        super(ELEMENT_TAG);
        this.ATTRIBUTES.add(KEY_ATTR_UNITS);
    }

    // ****** GETTERS ******
    /** Gets the temperature value */
    public String getTemp() {
        // Uses the no-argument getElementText because the value is this element's own text, not a
        // named child.
        return getElementText();
    }

    /** Gets the temperature units as a string */
    public String getUnits() {
        return getAttribute(KEY_ATTR_UNITS);
    }

}
