package com.zendatro.weathercastermini.saxtypes;

import com.zendatro.weathercastermini.feeds.BaseDataMember;
import com.zendatro.weathercastermini.feeds.IDataMember;

/**
 * Barometric pressure in a unit either Millibars (units=mb) or inches of Mercury (units=in).
 * 
*/
public class PressureElement extends BaseDataMember implements IDataMember {

    private static final long serialVersionUID = -4762692509816819502L;

    public static final String TAG = PressureElement.class.getName();

    public static final String ELEMENT_TAG = "press";

    /**
     * The name of the unit of the pressure measured Millibars ("mb") or Inches Of Mercury("in").
     */
    public static final String KEY_UNITS = "units";

    public PressureElement() {
        super(ELEMENT_TAG);

        ATTRIBUTES.add(KEY_UNITS);

    }/* End of function PressureElement. */

    public String getPressure() {
        return mElementText;
    }/* End of function getPressure. */

    public String getUnits() {
        return getAttribute(KEY_UNITS);
    }/* End of function getUnits. */

}/* End of class PressureElement. */
