/*
 * Models a visibility element whose value is its own text and whose units come from a units
 * attribute. The constructor registers that attribute, and getVisibility and getVisibilityUnits
 * read the two parts back.
 */
package com.zendatro.weathercastermini.saxtypes;

import com.zendatro.weathercastermini.feeds.BaseDataMember;
import com.zendatro.weathercastermini.feeds.IDataMember;

public class VisibilityElement extends BaseDataMember implements IDataMember {

    private static final long serialVersionUID = -6092368886973855811L;

    // ****** KEYS ******
    public static final String ELEMENT_TAG = "visibility";

    public static final String KEY_ATTR_UNITS = "units";


    // ****** CONSTRUCTOR ******
    public VisibilityElement() {
        super(ELEMENT_TAG);
        this.ATTRIBUTES.add(KEY_ATTR_UNITS);
    }


    // ****** GETTERS ******
    /** Gets the visibility value */
    public String getVisibility() {
        // Reads the inherited mElementText field directly rather than through getElementText(), so
        // the value is whatever that field holds at call time.
        return mElementText;
    }

    /** Gets the visibility units as a string */
    public String getVisibilityUnits() {
        return getAttribute(KEY_ATTR_UNITS);
    }

}
